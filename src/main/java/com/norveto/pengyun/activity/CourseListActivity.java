/*
 * Shows a paged list of courses, filtered by a classify id and a subject id and ordered by a sort
 * type, starting from the lists and positions passed in the launching Intent. Each fetch goes
 * through RequestData with mResponse as the callback, and parseJson either replaces beanList or
 * appends to it depending on isDown. A popup lets the user either browse classifies and pick a
 * subject, or pick one of three sort orders. Only a subject or sort pick commits and reloads
 * through request(). classifyOldPosi and subjectOldPosi hold the committed selection, which the
 * dismiss listener restores so that an abandoned classify browse is undone. Pull-down reloads the
 * first page, and pull-up asks for the next page at offset page * limit until the list holds cnt
 * rows.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.ClassfySearchAdapter;
import com.norveto.pengyun.adapter.LearnAdapter;
import com.norveto.pengyun.adapter.SubjcetSearchAdapter;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.bean.ClassifyBean;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.SubjectBean;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 *课程分类类目
 */
public class CourseListActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton courseListSubjectBtn,courseListSortingBtn;
    private List<SubjectBean> subjectList,sortingList;
    private List<ClassifyBean> classifyList;
    private ClassfySearchAdapter classifyAdapter;
    private SubjcetSearchAdapter subjectAdapter,sortingAdapter;
    /**
     * Display names of the committed classify and subject, used for the title bar and the subject
     * button text.
     */
    private String classifyStr = null,subjectStr = null;
    /**
     * Indexes into classifyList, subjectList and sortingList. Because subjectList has a "全部" entry
     * at index 0, subjectPosition is one more than the caller's index.
     */
    private int classifyPosition = 0,subjectPosition = 0,sorftingPosition = 0;//默认选中
    private PopupWindow popupWindow;
    private ImageView alphaImg;
    private ListView popLeftList,popRightList,popRightSorftingList;
    private MyUtil util = new MyUtil();
    private PullToRefreshListView fragment_list;
    private LearnAdapter adapter;
    private CustomProgressDialog progressSPDialog;
    /**
     * index is the offset of a fresh first-page request, and limit is the page size. page counts
     * the pages loaded after the first one. mPullRefreshListViewSelected is the row to scroll to
     * after a pull-up append.
     */
    private int index = 0,limit = 15,page = 0,mPullRefreshListViewSelected = 0;
    private TextView errorNoNet,errorNoContent;
    /**
     * Total number of matching courses taken from the last reply. Pull-up stops asking for more
     * once beanList holds this many.
     */
    private int cnt;
    /**
     * When true, parseJson appends the reply to beanList; when false, the reply replaces it.
     */
    private boolean isDown = false;
    private List<CourseBean> beanList = new ArrayList<CourseBean>();

    /**
     * Request code sent with each course request and matched in onResponseSuccess.
     */
    private final int WHAT_COURSE = 1;
    private String subject = null;
    private int classify  = -1;
    private int sortType = 1;//排序
    /**
     * -1 until initParams records the selection passed in.
     */
    private int classifyOldPosi = -1,subjectOldPosi = -1;

    /**
     * initParams must run first because setContent reads the names it sets and request() sends its
     * subject and classify. init must come before setContent, which writes to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initParams(); //获得传过来的参数
        init();
        setContent();
        setListener();
    }

    @Override
    protected void initParams() {
        // Example: the caller sends subjectPosition 2. After "全部" is inserted at index 0 it
        // becomes 3, which still points to the same subject, while -1 maps to 0, meaning "全部". The
        // insertion changes the list object read from the Intent.
        Intent mIntent = getIntent();
        subjectList = (List<SubjectBean>) mIntent.getSerializableExtra("subjectList");
        classifyList = (List<ClassifyBean>) mIntent.getSerializableExtra("classifyList");
        classifyPosition = mIntent.getIntExtra("classifyPosition",0);
        subjectPosition = mIntent.getIntExtra("subjectPosition",0);

        if(!ValidateUtils.isNullStr(subjectList)){
            subjectList.add(0,new SubjectBean("全部",-1,null));
            if(subjectPosition != -1){
                subjectPosition++;
            } else {
                subjectPosition = 0;
            }
            SubjectBean subjectBean = subjectList.get(subjectPosition);
            if(!ValidateUtils.isNullStr(subjectBean)){
                subject = subjectBean.getSubjectId();
                subjectStr = subjectBean.getSubjectName();
            }
        }
        // classifyPosition defaults to 0 when the Intent has no value, so the first classify is
        // used.
        if(!ValidateUtils.isNullStr(classifyList)){
            ClassifyBean classifyBean = classifyList.get(classifyPosition);
            if(!ValidateUtils.isNullStr(classifyBean)){
                classify = classifyBean.getClassifyId();
                classifyStr = classifyBean.getName();
            }
        }

        // Stores the starting selection as committed, so a popup closed without a subject pick
        // falls back to it.
        classifyOldPosi = classifyPosition;
        subjectOldPosi = subjectPosition;
    }

    @Override
    protected void init() {
        courseListSubjectBtn = (RadioButton) findViewById(R.id.courseListSubjectBtn);
        courseListSortingBtn = (RadioButton) findViewById(R.id.courseListSortingBtn);
        fragment_list = (PullToRefreshListView) findViewById(R.id.fragment_list);
        errorNoNet = (TextView) findViewById(R.id.errorNoNet);
        errorNoContent = (TextView) findViewById(R.id.errorNoContent);
        alphaImg = (ImageView) findViewById(R.id.alphaImg);
        sortingList = new ArrayList<SubjectBean>();
        // BOTH enables pull-down and pull-up, which are handled by refreshListener.
        fragment_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void setContent() {
        // The title falls back to "科目分类" when there is no classify name.
        if(!ValidateUtils.isNullStr(classifyStr)){
            setTop(R.drawable.menubar_return,-1,classifyStr);
        } else {
            setTop(R.drawable.menubar_return,-1,"科目分类");
        }
        // For the "全部" subject the button shows the classify name instead. With no subject name it
        // gets a full-width space so it is not empty.
        if("全部".equals(subjectStr)){
            courseListSubjectBtn.setText(new StringBuilder().append(classifyStr).toString());
        } else if(!ValidateUtils.isNullStr(subjectStr)){
            courseListSubjectBtn.setText(new StringBuilder().append(subjectStr).toString());
        } else {
            courseListSubjectBtn.setText("　");
        }

        // Loads the first page for the starting selection.
        request();
    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
        courseListSubjectBtn.setOnClickListener(this);
        courseListSortingBtn.setOnClickListener(this);
        fragment_list.setOnItemClickListener(clickListener);
        fragment_list.setOnRefreshListener(refreshListener);
    }

    /**
     * A new filter or sort always restarts at the first page. Existing rows are cleared, index
     * and page are reset to 0, and the reply replaces the list.
     */
    private void request(){
        if(beanList != null && beanList.size() > 0){
            beanList.removeAll(beanList);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        index = 0;
        page = 0;
        isDown = false;
        updateData(index, limit, subject, classify);
    }

    /**
     * With no network, neither the progress dialog nor a request is started. Only the no-network
     * message is shown.
     */
    private void updateData(int index,int limit,String subject,int classify){
        if(util.checkNet(this)){
            errorNoContent.setVisibility(View.GONE);
            errorNoNet.setVisibility(View.GONE);
            request(index, limit, subject, classify, mResponse, WHAT_COURSE);
        } else {
            errorNoContent.setVisibility(View.GONE);
            errorNoNet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog reference is stored back from MyUtil, and parseJson or onResponseError stops it
     * when the reply arrives.
     */
    private void request(int index, int limit, String subject, int classify,NetRequest.ResponseBack mResponse, int what){
        progressSPDialog = util.startProgressDialog(progressSPDialog, this);
        RequestData.requestVipNetCourse(this,sortType,"","","",subject,classify,-1,index,limit,mResponse,what);
    }

    /**
     * JsonParse returns a map whose "data" holds the parsed CourseBean list and whose "cnt" holds
     * the total count. Each path, including a null response, ends by stopping the dialog and the
     * refresh spinner.
     */
    private void parseJson(String response) {
        Log.d("AA",response);
        if (!ValidateUtils.isNullStr(response)) {
            Map<String,Object> contentMap = JsonParse.getJsonList(response, CourseBean.class);
            Object data = contentMap.get("data");
            if(!ValidateUtils.isNullStr(data)){
                // A fresh or pull-down load replaces the rows, while a pull-up keeps them and
                // appends.
                if (!isDown) {
                    beanList.clear();
                    beanList.removeAll(beanList);
                }

                List<CourseBean> resList = (List<CourseBean>) data;
                cnt = (Integer) contentMap.get("cnt");
                beanList.addAll(resList);
                // The adapter is built once over beanList itself, so later replies only need
                // notifyDataSetChanged.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                    if(isDown) {
                        // Example: with 15 rows shown, pull-up saved 15. After 15 more are
                        // appended, row 15 (the first new one) is scrolled to the top.
                        fragment_list.getRefreshableView().setSelectionFromTop(mPullRefreshListViewSelected,0);
                    }
                } else {
                    adapter = new LearnAdapter(CourseListActivity.this,beanList, NetRequest.getInstance(this),-1,null);
                    fragment_list.setAdapter(adapter);
                }
            } else {
                // An empty first page shows the no-content message. An empty later page means
                // there is nothing more to load, so only a toast is shown.
                if (page == 0 ) {
                    if(beanList != null){
                        beanList.removeAll(beanList);
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        errorNoContent.setVisibility(View.VISIBLE);
                        errorNoNet.setVisibility(View.GONE);
                    }
                } else {
                    util.showToast(CourseListActivity.this,"已经全部加载完毕");
                }
            }
        }
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        fragment_list.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.courseListSubjectBtn:
                // The arrow flips to pull_up while the popup is open. poponDismissListener sets it
                // back to pull_down.
                courseListSubjectBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_up), null); //调整按钮图片位置大小
                showPop(1);
                break;
            case R.id.courseListSortingBtn: //默认排序，最新发布，最高人气
                courseListSortingBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_up), null); //调整按钮图片位置大小
                showPop(2);
                break;
            case R.id.menubarLeft:
                finish();
                break;
        }
    }

    private  void showPop(int current) {//current -- 1 查找； 2 排序
        View view = LayoutInflater.from(this).inflate(
              R.layout.pop_sorting, null);
        popLeftList = (ListView) view.findViewById(R.id.popLeftList);
        popRightList = (ListView) view.findViewById(R.id.popRightList);
        popRightSorftingList = (ListView) view.findViewById(R.id.popRightSorftingList);
        if(classifyAdapter != null){
            classifyAdapter = null;
        }
        if(subjectAdapter != null) {
            subjectAdapter = null;
        }
        if(sortingAdapter != null) {
            sortingAdapter = null;
        }
        if(current == 1){
            courseListSubjectBtn.setTextColor(getResources().getColor(R.color.base_orange));
            popRightSorftingList.setVisibility(View.GONE);
            popLeftList.setVisibility(View.VISIBLE);
            popRightList.setVisibility(View.VISIBLE);
            classifyAdapter = new ClassfySearchAdapter(this,classifyList,NetRequest.getInstance(this));
            classifyAdapter.notify(classifyPosition);
            popLeftList.setAdapter(classifyAdapter);

            // The popup height is capped at 10 rows of 41dp. Example: at density 2 each row is 82
            // px, so 8 classifies give 656 px and 12 are capped at 820 px.
            int size = classifyAdapter.getCount();
            if(size > 10){
                size = 10;
            }
            int height = (int) ( 41.0 * util.getScreenDensity(this));
            // subjectList is refilled in place from the current classify's subjects, plus "全部" at
            // index 0, so it matches the highlighted classify.
            if(!ValidateUtils.isNullStr(subjectList)){
                subjectList.removeAll(subjectList);
            }
            if(!ValidateUtils.isNullStr(classifyList) && classifyList.size() > classifyPosition){
                ClassifyBean bean = classifyList.get(classifyPosition);
                if(!ValidateUtils.isNullStr(bean)) {
                    List<SubjectBean> mSb = bean.getSubjectInfo();
                    subjectList.addAll(mSb);
                }
            }
            subjectList.add(0,new SubjectBean("全部",-1,null));
            if(ValidateUtils.isNullStr(subjectAdapter)){
                subjectAdapter = new SubjcetSearchAdapter(this,subjectList);
                popRightList.setAdapter(subjectAdapter);
            }
            subjectAdapter.notify(subjectPosition);
            subjectAdapter.notifyDataSetChanged();
            popupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,size*height,true);
        } else {
            courseListSortingBtn.setTextColor(getResources().getColor(R.color.base_orange));
            popRightSorftingList.setVisibility(View.VISIBLE);
            popLeftList.setVisibility(View.VISIBLE);
            popRightList.setVisibility(View.GONE);
            // The three sort entries are rebuilt from scratch each time the popup opens, so they
            // never pile up.
            sortingList.removeAll(sortingList);
            sortingList.add(new SubjectBean("默认排序",1,null));
            sortingList.add(new SubjectBean("最新发布",2,null));
            sortingList.add(new SubjectBean("最高人气",3,null));
            sortingAdapter = new SubjcetSearchAdapter(this,sortingList);
            sortingAdapter.notify(sorftingPosition);
            popRightSorftingList.setAdapter(sortingAdapter);

            popupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
        }

        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        // Picking a classify only previews its subjects and does not reload. The stored subject is
        // highlighted only when the committed classify is reopened; otherwise -1 is passed, so no
        // subject is marked. classifyPosition and classify change here, but onDismiss restores
        // them unless a subject is then picked.
        popLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classifyAdapter.notify(position);
                if(!ValidateUtils.isNullStr(subjectList)){
                    subjectList.removeAll(subjectList);
                }
                List<SubjectBean> mSb = classifyList.get(position).getSubjectInfo();
                subjectList.addAll(mSb);
                subjectList.add(0,new SubjectBean("全部",-1,null));
                if(ValidateUtils.isNullStr(subjectAdapter)){
                    subjectAdapter = new SubjcetSearchAdapter(CourseListActivity.this,subjectList);
                    popRightList.setAdapter(subjectAdapter);
                }

                if(classifyOldPosi == position){
                    subjectAdapter.notify(subjectOldPosi);
                } else {
                    subjectAdapter.notify(-1);
                }

                subjectAdapter.notifyDataSetChanged();

                classifyPosition = position;
                classify = classifyAdapter.getItem(position).getClassifyId();
            }
        });

        // Picking a subject commits the selection: it reads both names, updates the button and
        // title, and reloads from the first page. Index 0 is "全部", so the button then shows the
        // classify name.
        popRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subjectPosition = position;
                subjectAdapter.notify(position);
                subjectAdapter.notifyDataSetChanged();

                ClassifyBean classifyBean = classifyAdapter.getItem(classifyPosition);
                if(!ValidateUtils.isNullStr(classifyBean)){
                    classifyStr = classifyBean.getName();
                }

                SubjectBean subjectBean = subjectAdapter.getItem(subjectPosition);
                if(!ValidateUtils.isNullStr(subjectBean)){
                    subjectStr = subjectBean.getSubjectName();
                    subject = subjectBean.getSubjectId();
                }

                if(position == 0 ){
                    courseListSubjectBtn.setText(new StringBuilder().append(classifyStr).toString());
                } else {
                    courseListSubjectBtn.setText(new StringBuilder().append(subjectStr).toString());
                }

                if(!ValidateUtils.isNullStr(classifyStr)){
                    setTop(R.drawable.menubar_return,-1,classifyStr);
                }

                // The committed positions must be updated before dismiss(), because onDismiss
                // copies them back into classifyPosition and subjectPosition.
                classifyOldPosi = classifyPosition;
                subjectOldPosi = subjectPosition;

                request();
                popupWindow.dismiss();
                setBtnStyle();
            }
        });

        // A sort pick changes only sortType and keeps the classify and subject filter. It reloads
        // only when an entry was found, and sorftingPosition is kept so the next popup highlights
        // it.
        popRightSorftingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sorftingPosition = position;
                SubjectBean bean = sortingAdapter.getItem(position);
                if(!ValidateUtils.isNullStr(bean)){
                    courseListSortingBtn.setText(bean.getSubjectName());
                    sortType = bean.getSortId();
                    request();
                }
                popupWindow.dismiss();
                setBtnStyle();
            }
        });

        // Both popup modes are anchored below the subject button.
        popupWindow.setFocusable(true);
        // Shows the dimming overlay while the popup is open. onDismiss hides it with View.GONE.
        setAlphaImgVisibility(View.VISIBLE);

        popupWindow.setOnDismissListener(new poponDismissListener());

        popupWindow.showAsDropDown(courseListSubjectBtn);
    }

    /**
     * Takes a View visibility constant for the dimming image behind the popup.
     */
    public void setAlphaImgVisibility(int visibility) {
        alphaImg.setVisibility(visibility);
    }

    public  void setBtnStyle() {
        courseListSortingBtn.setTextColor(getResources().getColor(android.R.color.black));
        courseListSubjectBtn.setTextColor(getResources().getColor(android.R.color.black));
    }

    //pop dismiss监听器
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setAlphaImgVisibility(View.GONE);
            //氣泡Spinner圖片 down
            courseListSortingBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_down), null); //调整按钮图片位置大小
            courseListSubjectBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_down), null); //调整按钮图片位置大小
            setBtnStyle();

            classifyPosition = classifyOldPosi;
            subjectPosition = subjectOldPosi;

            if(!ValidateUtils.isNullStr(classifyAdapter)){
                ClassifyBean bean = classifyAdapter.getItem(classifyPosition);
                if(!ValidateUtils.isNullStr(bean)){
                    classify = bean.getClassifyId();
                }
            }
        }
    }

    /**
     * Clicks on course rows open the detail screen through startActivity(int).
     */
    private AdapterView.OnItemClickListener clickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(position);
        }
    };


    /**
     * Subtracts 1 from the clicked position to get the index in beanList, so position 1 opens the
     * first course. The chosen CourseBean is passed to DetailActivity as the "courseBean" extra.
     */
    private  void startActivity(int position){
        if(beanList != null && beanList.size() > (position - 1)){
            Intent intent = new Intent();
            CourseBean bean = beanList.get(position - 1);
            if(!ValidateUtils.isNullStr(bean)){
                intent.putExtra("courseBean",bean);
                intent.setClass(this,DetailActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Only WHAT_COURSE replies are handled. Any other request code is ignored.
     */
    private NetRequest.ResponseBack mResponse  = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(JSONObject jsonObject, int what) {
            switch (what){
                case WHAT_COURSE:
                    parseJson(jsonObject.toString());
                    break;
            }
        }

        @Override
        public void onResponseError(Object object) {
            // The error path must also end the dialog and spinner, or they would stay on screen.
            // A failed pull-up gives its page back, so the next pull-up asks for it again.
            if(isDown){
                page--;
            }
            progressSPDialog = util.stopProgressDialog(progressSPDialog);
            fragment_list.onRefreshComplete();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Set in onPullUpToRefresh and read by its delayed runnable, which shows the "all loaded"
        // toast when it is true.
        boolean isMore = false;
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // Reloads at offset index, which request() resets to 0. Rows are not cleared first,
            // and parseJson replaces them because isDown is false. page is reset so the next
            // pull-up asks for page 1.
            if(util.checkNet(CourseListActivity.this)){
                isDown = false;
                updateData(index,limit,subject,classify);
                page = 0;
            } else {
                errorNoContent.setVisibility(View.GONE);
                errorNoNet.setVisibility(View.VISIBLE);
            }

            // The spinner is ended after one second even if the reply has not arrived yet.
            fragment_list.postDelayed(new Runnable() {

                @Override
                public void run() {
                    fragment_list.onRefreshComplete();
                }
            }, 1000);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            if(util.checkNet(CourseListActivity.this)){
                isDown = true;
                // Example: cnt is 40 and 30 rows are loaded. page goes from 1 to 2, the request
                // asks for offset 30 with limit 15, and the scroll target is set to 30. With 40 or
                // more rows loaded, nothing is requested and the toast is shown instead.
                if(beanList.size() >= cnt){
                    isMore = true;
                } else {
                    isMore = false;
                    page++;
                    updateData(page * limit,limit,subject,classify);
                    mPullRefreshListViewSelected = beanList.size();
                }
            }

            // Ends the spinner after one second, also when there is no network.
            fragment_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment_list.onRefreshComplete();
                    if(isMore) {
                        util.showToast(CourseListActivity.this,"已经全部加载完毕");
                    }
                }
            }, 1000);
        }
    };
}
