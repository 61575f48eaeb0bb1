/*
 * Shows the video directory of one course and decides what happens when a row is tapped. When the
 * constructor is given a course, update requests the video list, and the reply fills beanList,
 * refreshes the adapter and is reported to the host. Without a course, update fills the list with
 * 100 empty placeholder beans. Row taps are debounced through a handler; itemClick then plays free
 * videos at once, checks the account status with the server for paid videos of a VIP user, or else
 * opens a login or VIP dialog. The host activity must implement OnGetDirectoryListener, which
 * receives the list, the playback intent and the dialog results.
 */
package com.norveto.pengyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.videoListAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.VideoBean;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名：DetailDirectoryFragment.java
 * @作用：视频目录列表
 * 
 */
public class DetailDirectoryFragment extends BaseFragment {

    /** 意图请求码 */
    public static final int REQUEST_CODE = 1;

    /** 下拉刷新列表（隐藏） */
    private PullToRefreshListView listView;
    /** 显示列表 */
    private ListView listViewVisible;

    private Context context;// 上下文

    private videoListAdapter adapter;// adapter

    private MyUtil util = new MyUtil();// util初始化

    /** 请求的what */
    private final int WHAT_LIST = 1;
    private final int WHAT_STATUS = 2;
    private List<VideoBean> beanList = new ArrayList<VideoBean>();
    private CourseBean courseBean = null;

    /**
     * Set from the host activity in onAttach; every result of this fragment leaves through it.
     */
    private OnGetDirectoryListener listener;

    private CustomProgressDialog progressSPDialog;// 进度条
    /**
     * The bean last resolved by itemClick; parseStatus plays it once the status check comes back.
     */
    private VideoBean bean = null;// item的bean
    /**
     * Index of the last row handled by itemClick; a free video is not replayed when the same index
     * arrives again with isClick false.
     */
    private int mPosition = -1;// 上一次点击的位置
    
    /** 如果用户已经登录，且是vip。此值为true */
    private boolean isLoginAndVip = false;

    public DetailDirectoryFragment() {
        super();
    }

    /**
     * The course is kept only in a field, so a copy re-created with the empty constructor has no
     * course and update shows placeholders.
     */
    public DetailDirectoryFragment(CourseBean courseBean) {
        super();
        this.courseBean = courseBean;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so requests and toasts have a Context; request fetches it again if it is still
        // null.
        context = getActivity();
        listener = (OnGetDirectoryListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取到页面控制器
        View view = inflater.inflate(R.layout.fragment_list, null);
        init(view);
        setContent();
        setListener();
        return view;
    }

    @Override
    protected void getParams() {
    }

    @Override
    protected void init(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.fragment_list);
        listViewVisible = (ListView) view.findViewById(R.id.fragment_listview);
        if (adapter != null) {// a re-created view shows the list it had
            listViewVisible.setAdapter(adapter);
        }
        listView.setVisibility(View.GONE);
        listViewVisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setContent() {
        update();
    }

    /** 接口传递过来的数据刷新页面 */
    public void update(){
        if (ValidateUtils.isNullStr(courseBean)) {//没有课程时直接模拟生成数据100条
            beanList.clear();
            for (int i = 0; i < 100; i++) {
                beanList.add(new VideoBean());
            }
            // On a repeat call the placeholder branch only notifies the existing adapter; an
            // adapter is created only on the first call.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                return;
            }
            adapter = new videoListAdapter(context, beanList);
            listViewVisible.setAdapter(adapter);
        } else {
            // 请求网络获取视频列表
            request(courseBean.getCourseId(), mResponse, WHAT_LIST);
        }       
    }

    @Override
    protected void setListener() {
        listViewVisible.setOnItemClickListener(clickListener);
    }

    /**
     * @方法名 request
     * @param response response对象
     * @param courseId 课程id
     * @作用 请求视频列表
     * 
     */
    private void request(String courseId, NetRequest.ResponseBack response, int what) {
        if (ValidateUtils.isNullStr(context)) {
            context = getActivity();
        }
        // With no network the user sees only a toast and no dialog is opened, so nothing needs
        // closing.
        if (util.checkNet(context)) {
            progressSPDialog = util.startProgressDialog(progressSPDialog, context);
            String userId = SharedData.readString(context, "userId");
            RequestData.requestCourseVideoList(context, courseId, userId, response, what);
        } else {
            util.showToast(context, getResources().getString(R.string.notNet));
        }
    }

    /**
     * 请求成功返回值
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        
         
        @Override
        public void onResponseSuccess(JSONObject jsonObject, int what) {
            
            // Both requests share mResponse, so the what code picks the parser: WHAT_LIST for the
            // video list, WHAT_STATUS for the account check.
            switch (what) {
                case WHAT_LIST:
                    parseJson(jsonObject.toString());
                    break;

                case WHAT_STATUS:
                    parseStatus(jsonObject.toString());
                    break;
                    
                default:
                    break;
            }
        }

        @Override
        public void onResponseError(Object object) {
            progressSPDialog = util.stopProgressDialog(progressSPDialog);
            util.showToast(context, context.getResources().getString(R.string.requestError));
        }
    };
    
    /**
     * 解析请求返回结果
     * @param response json字符串
     */
    private void parseJson(String response) {
        if (!ValidateUtils.isNullStr(response)) {
            Object data = JsonParse.getJsonList(response, VideoBean.class).get("data");
            if (!ValidateUtils.isNullStr(data)) {
                List<VideoBean> resList = (List<VideoBean>) data;
                
                // The host gets the new list before the local list is replaced.
                listener.onDirectoryInfo(resList);// 接口
                
                // adapter复用
                if (!ValidateUtils.isNullStr(beanList)) {
                    // beanList is emptied and refilled in place rather than reassigned, so the
                    // same list object the adapter was built with holds the new items before
                    // notifyDataSetChanged.
                    beanList.removeAll(beanList);
                }
                beanList.addAll(resList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new videoListAdapter(context, beanList);
                    listViewVisible.setAdapter(adapter);
                }
            }
        }
        // Closed after either branch, including an empty reply or one without data.
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
    }

    /***
     * 解析status
     * 
     * @param response
     */
    private void parseStatus(String response) {
        if (!ValidateUtils.isNullStr(response)) {
            Map<String, Object> contentMap = JsonParse.getJsonNoClass(response, "status");
            Object data = contentMap.get("data");
            Object code = contentMap.get("code");
            // Only code 2002 carries a status; with any other code nothing happens beyond closing
            // the dialog.
            if ("2002".equals(code)) {
                if (!ValidateUtils.isNullStr(data)) {
                    if ("1".equals(data)) {// 状态正常，直接播放
                        // bean and mPosition were set by the itemClick that sent this check, so
                        // the tapped row is the one that plays.
                        play(bean, mPosition);
                    } else if ("2".equals(data)) {// 异地登录
                        String str = "您的账号已在其他设备上登录，请重新登录后观看。如果不是您本人操作，请尽快登录后修改密码。";
                        DialogManager.getInstance().setOpenDialog(getActivity(), str, DialogManager.WHAT_STATUS);
                    } else if ("0".equals(data)) {// 用户已被删除
                        util.showToast(context, "用户不存在");
                    }
                }
            }
        }
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
    }
    
    /**
     * 转变状态
     *
     * @param position the position
     */
    public void notifyPlay(int position) {
        // adapter is used without a null check, so this may only be called after the list has been
        // shown.
        adapter.notify(position);
    }

    public void setMposition() {
        // Moves the remembered position forward by one, for example from 4 to 5, so a following
        // itemClick(5, false) on a free video does not call play again.
        ++mPosition;
    }

    /**
     * 处理条目点击，免费视频或已登录的vip可以播放
     * 
     * @param position
     * @return 是否可以播放
     */
    public synchronized boolean itemClick(int position, boolean isClick) {
        // Login is judged by a stored userId and VIP status by the stored isVip flag; both are
        // read again on every call.
        String userId = SharedData.readString(context, "userId");
        boolean isPlay = false;
        if (adapter != null) {
            // Without an adapter, bean keeps its value from the previous call.
            bean = adapter.getItem(position);
        }
        if (!ValidateUtils.isNullStr(bean)) {
            int type = bean.getVideoType();//视频类型
            boolean isVip = SharedData.readBoolean(context, "isVip");
            // Type 1 plays for anyone, and it sets isLoginAndVip only when the user is also a
            // logged-in VIP.
            if (1 == type) {
                if (!ValidateUtils.isNullStr(userId) && isVip) {
                    isLoginAndVip = true;
                }
                isPlay = true;
                // Plays when the row differs from the last one or the tap is explicit: with
                // mPosition 3, a debounced tap on row 3 returns true without playing.
                if (mPosition != position || isClick) {
                    play(bean, position);
                }
            } else {
                DialogManager dialogManager = DialogManager.getInstance();
                if (!ValidateUtils.isNullStr(userId)) {
                    if(isVip){//已登陆,是收费视频并且是vip
                        isPlay = true;
                        isLoginAndVip = true;
                        // For a paid video and a logged-in VIP, playback waits for the status
                        // check, so isPlay is true although nothing starts here.
                        request();
                    }else{//已登陆,是收费视频但不是vip
                        isPlay = false;
                        String str = "请激活<font color=#fd9544>VIP会员</font>后观看";
                        boolean isSuccess = dialogManager.setOpenDialog(getActivity(), str, DialogManager.WHAT_VIP_PLAY);
                        // The host learns whether the VIP dialog was opened.
                        listener.onDialogListener(isSuccess);
                    }
                }else{//没登陆
                    isPlay = false;
                    String str = "请<font color=#fd9544>登录</font>后观看";
                    boolean isSuccess = dialogManager.setOpenDialog(getActivity(), str, DialogManager.WHAT_LOGIN);
                    listener.onDialogListener(isSuccess);
                }
            }
        }
        // Updated on every path, including dialogs and a null bean, so it holds the last index
        // passed in.
        mPosition = position;
        return isPlay;
    }

    /**
     * @方法名：request
     * @作用：判断用户登陆状态
     * 
     */
    private void request() {
        String token = SharedData.readString(context, "token");
        String userId = SharedData.readString(context, "userId");
        // The reply comes back to mResponse under WHAT_STATUS and is handled in parseStatus.
        RequestData.checkUserStatus(context, mResponse, WHAT_STATUS, userId, token);
    }
    
    /** @作用 点击直接播放，共用逻辑 */
    private void play(VideoBean bean, int position) {
        // A null bean still yields an intent, carrying only the course, flag, list and position
        // extras.
        Intent intent = new Intent();
        if (!ValidateUtils.isNullStr(bean)) {
            intent.putExtra("VIDEO_NAME", bean.getVideoName());
            intent.putExtra("videoUrl", bean.getFhdUrl());
            intent.putExtra("videoHdUrl", bean.getHdUrl());
            intent.putExtra("videoSdUrl", bean.getSdUrl());
            intent.putExtra("videoLdUrl", bean.getLdUrl());
            intent.putExtra("videoId", bean.getVideoId());
            // For example, a length of 90 becomes 90000.
            intent.putExtra("totalLength", bean.getTotalLength() * 1000);//转换毫秒
        }
        if (!ValidateUtils.isNullStr(courseBean)) {
            intent.putExtra("courseId", courseBean.getCourseId());
            intent.putExtra("siteId", courseBean.getSiteId());
            intent.putExtra("organId", courseBean.getOrganId());
        }
        intent.putExtra("isLoginAndVip", isLoginAndVip);
        // The whole directory and the tapped index travel together.
        intent.putExtra("vipBean", (Serializable) beanList);
        intent.putExtra("position", position);
        // The intent is not started here; the host decides how to launch playback.
        listener.onItemListener(intent);
    }

    /**
     * 转变状态
     *
     * @param position the position
     */
    public void setPlayStatus(int position) {
        if (!ValidateUtils.isNullStr(adapter)) {
            adapter.setWatch(position);
        }
    }

    /**
     * @类名：OnGetDirectoryListener
     * @类作用：接口
     * 
     */
    public interface OnGetDirectoryListener {
        /** 接口传递过来的数据 */
        void onDirectoryInfo(List<VideoBean> beanList);

        /** 播放开始意图 */
        void onItemListener(Intent intent);

        /**
         * 对话框弹出
         * 
         * @param isSuccess
         */
        void onDialogListener(boolean isSuccess);
    }

    /** item开始点击事件 */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 延时之前，remove，保证只发一个message
            handler.removeMessages(HANDLER_ITEM_CLICK);
            Message msg = new Message();
            msg.what = HANDLER_ITEM_CLICK;
            msg.obj = position;
            // Only the last tap within 200 ms reaches itemClick: taps on row 2 and then row 5
            // inside that window handle row 5 alone, always with isClick false.
            handler.sendMessageDelayed(msg, 200L);
        }
    };

    /** handler的what----click */
    private final int HANDLER_ITEM_CLICK = 1;
    /** @用途 避免快速点击导致多次请求状态 */
    private Handler handler = new Handler() {
        // The handler is bound to the looper of the thread that constructed the fragment, so
        // itemClick runs there and not inside the click callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_ITEM_CLICK:
                    // The click listener boxed the row index into msg.obj.
                    int position = (Integer) msg.obj;
                    itemClick(position, false);
                    break;
                default:
                    break;
            }
        }
    };
}
