/*
 * Base screen for course detail views: it holds the player widgets, course and episode state, and
 * a bottom bar whose open-VIP, share, collect and support actions check the login, then post JSON
 * requests. Every reply comes back through the single mResponse callback, which uses the request
 * code to pick parseStatus, collectParse or supportParse. The collect and support flags are set
 * either by DetailFragment callbacks or by successful replies, and setCollect/setSupport keep the
 * buttons in step with them. Orientation changes resize the SurfaceView between full screen and a
 * 200dp strip. loadViewPager creates the fragments that shareClick, startWatchCourse and the tab
 * listeners dereference.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.DefinitionAdapter;
import com.norveto.pengyun.adapter.MyPagerAdapter;
import com.norveto.pengyun.adapter.selectionListAdapter;
import com.norveto.pengyun.base.BaseFragment;
import com.norveto.pengyun.base.BaseFragmentActivity;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.DefinitionBean;
import com.norveto.pengyun.bean.VideoBean;
import com.norveto.pengyun.fragment.DetailDirectoryFragment;
import com.norveto.pengyun.fragment.DetailFragment;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.manage.SharedManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.URLTest;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;
import com.norveto.pengyun.view.SeekBarControllView;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 功能描述:详情公共基类
 */

public abstract class BaseDetailActivity extends BaseFragmentActivity implements DetailFragment.LodingCollectFlag {

    protected ListView selectionListView;
    /**
     * Episode selection list adapter; startWatchCourse and afterWatchCourse mark vipPosition on
     * it, alongside the directory fragment.
     */
    protected selectionListAdapter selectAdapter;
    protected RelativeLayout detailTop;
    /**
     * Reference to the activity itself, used as Context and dialog owner, so the anonymous
     * listeners below can reach it without a qualified this.
     */
    protected BaseDetailActivity mMain = this;
    protected VideoBean videoBean;
    protected List<VideoBean> beanList;
    protected List<VideoBean> vipBeans;
    protected String videoName;
    /**
     * When true, playClick starts from vipPosition instead of the first item.
     */
    protected boolean isStop = false;
    protected boolean isPlay = false;
    protected boolean isFirstItem = true;
    /**
     * Index of the episode that is highlighted in both lists and reported by the watch requests.
     */
    protected int vipPosition;

    protected RadioGroup group = null;
    protected ViewPager pager = null;
    protected ListView listView;
    protected Button pop;
    protected Button selection;
    protected final int WHAT_LEFT = 0;
    protected final int WHAT_RIGHT = 1;
    /**
     * Sent as organId with the vipCount request.
     */
    protected int organId;
    /**
     * 底部按钮
     */
    protected RadioButton detailOpenBtn;
    protected RadioButton detailShareBtn;
    protected RadioButton detailCollectBtn;
    protected RadioButton detailLoveBtn;
    protected CourseBean bean;
    protected boolean isShow;
    protected ImageLoader imageLoader = null;

    /**
     * 1:已收藏，0:未收藏   标记收藏，点赞
     */
    protected int mIsCollect = 0;
    /**
     * Same encoding as mIsCollect; written only through setSupport, so the flag and the button
     * change together.
     */
    protected int mIsSupport = 0;
    /**
     * Request codes passed to jsonPost and echoed back as the second argument of
     * onResponseSuccess; they must differ from each other and from WHAT_STATUS for the switch
     * there to route replies.
     */
    protected final int COLLECT_WHAT = 6, SUPPORT_WHAT = 7;
    protected RadioGroup detailBtnGroup;
    /**
     * Turned into 1 or 0 for isVipUser in the watch reports and for isAll in vipCount.
     */
    protected boolean isLoginAndVip;
    protected RadioGroup detailBottomBtnGroup;
    /**
     * 原先控件的宽高,布局参数
     */
    protected int width;
    /**
     * Saved from the surface's layout params on entering landscape, before they are replaced with
     * MATCH_PARENT; setPortrait reads them back.
     */
    protected int height;
    protected RelativeLayout.LayoutParams params;
    /**
     * Shared helper used here for network checks, toasts, screen density and dismissing the
     * progress dialog.
     */
    protected MyUtil util = MyUtil.getInstance();

    /**
     * Subclass hook that receives the raw JSON of the user-status reply which request() asks for;
     * mResponse delivers it under WHAT_STATUS.
     */
    protected abstract void parseStatus(String json);


    /**
     * A non-empty stored userId counts as logged in and opens ActiveActivity. Otherwise
     * DialogManager shows a login dialog with WHAT_LOGIN, using HTML font markup to colour the
     * word.
     */
    protected void openVip() {
        //去激活界面
        String userId = SharedData.readString(mMain, "userId");
        if (!ValidateUtils.isNullStr(userId)) {
            startActivity(new Intent(mMain, ActiveActivity.class));
        } else {
            String str = "请<font color=#fd9544>登录</font>后购买";
            DialogManager.getInstance().setOpenDialog(mMain, str, DialogManager.WHAT_LOGIN);
        }
    }

    /**
     * Plays through the directory fragment's itemClick with true as its second argument: item 0
     * normally, or vipPosition when isStop is set (isStop true and vipPosition 3 plays item 3).
     * Nothing happens if loadViewPager has not created detDirFg yet.
     */
    protected void playClick() {
        int position = 0;
        if (isStop) {
            position = vipPosition;
        }
        if (!ValidateUtils.isNullStr(detDirFg)) {
            detDirFg.itemClick(position, true);
        }
    }

    protected void shareClick() {
        // pause() is called only when the controller's isPlay flag is false.
        if (!ValidateUtils.isNullStr(controll_view) && !controll_view.isPlay) {
            controll_view.pause();
        }
        // Shares the title, share URL, summary and detail image of the detail fragment's current
        // course; when there is no current bean, a toast is shown instead.
        CourseBean beans = detailFragment.getCurrentBean();
        if (!ValidateUtils.isNullStr(beans)) {
            String summary = beans.getSummary();
            String courseName = beans.getTitle();
            String courseUrl = beans.getShareUrl();
            String courseImg = beans.getImgDetailUrl();
            sharedManager.showShare(this, courseName, courseUrl, summary, courseImg);
        } else {
            Toast.makeText(mMain, "暂无分享内容", 300).show();
        }
    }

    /**
     * Uses the same login test as openVip. A course already marked collected (mIsCollect 1) only
     * gets a toast, so no second request is sent.
     */
    protected void collectClick() {
        //收藏课程
        String userId = SharedData.readString(mMain, "userId");
        if (!ValidateUtils.isNullStr(userId)) {
            if (mIsCollect == 1) {
                util.showToast(mMain, "该课程已收藏");
            } else {
                requestCollect(userId);
            }
        } else {
            String str = "请<font color=#fd9544>登录</font>后收藏";
            DialogManager.getInstance().setOpenDialog(mMain, str, DialogManager.WHAT_LOGIN);
        }
    }

    /**
     * Counterpart of collectClick for likes, guarded by mIsSupport.
     */
    protected void supportClick() {
        //点赞课程
        String userId = SharedData.readString(mMain, "userId");
        if (!ValidateUtils.isNullStr(userId)) {
            if (mIsSupport == 1) {
                util.showToast(mMain, "该课程已点赞");
            } else {
                requestSupport(userId);
            }
        } else {
            String str = "请<font color=#fd9544>登录</font>后点赞";
            DialogManager.getInstance().setOpenDialog(mMain, str, DialogManager.WHAT_LOGIN);
        }
    }

    /**
     * Does nothing offline. Needs bean to be set. Sends userId, courseId, courseType 4 and siteId,
     * with a fixed site id used when the bean's is empty. The reply reaches mResponse under
     * COLLECT_WHAT.
     */
    protected void requestCollect(String userId) {
        if (util.checkNet(mMain)) {
            // The return value is unused; every request method here calls getInstance before the
            // static jsonPost.
            NetRequest.getInstance(mMain);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userId);
            map.put("courseId", bean.getCourseId());
            map.put("courseType", 4);
            String siteId = bean.getSiteId();
            if (ValidateUtils.isNullStr(siteId)) {
                siteId = "HSNSW003";
            }
            map.put("siteId", siteId);
            NetRequest.jsonPost(mResponse, "http://course-service.example/interface/EduInterface.php", map, COLLECT_WHAT,
                    "addCourseCollect", "Course", mMain);
        }
    }

    /**
     * Sends only userId and courseId, without siteId or courseType; the reply is routed by
     * SUPPORT_WHAT.
     */
    protected void requestSupport(String userId) {
        //点赞接口
        if (util.checkNet(mMain)) {
            NetRequest.getInstance(mMain);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userId);
            map.put("courseId", bean.getCourseId());
            NetRequest.jsonPost(mResponse, "http://course-service.example/interface/EduInterface.php", map, SUPPORT_WHAT,
                    "addCourseSupport", "Course", mMain);
        }
    }

    /**
     * Reads the top-level "msg" value; only the exact string "success" marks the course collected.
     * A missing msg, any other msg and an empty reply all show the same failure toast and leave
     * mIsCollect as it was, so the user can tap again.
     */
    protected void collectParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            String msg = (String) JsonParse.getJsonNoList(res, null).get("msg");
            if ("success".equals(msg)) {
                util.showToast(mMain, "收藏成功");
                setCollect(1);
            } else {
                util.showToast(mMain, "收藏失败,请您再次尝试");
            }
        } else {
            util.showToast(mMain, "收藏失败,请您再次尝试");
        }
    }

    /**
     * Maps only 1 to the collected look (blue text); 0, -1 or any other value shows the grey
     * uncollected state and is stored as given.
     */
    protected void setCollect(int isCollect) {
        mIsCollect = isCollect;
        if (isCollect == 1) {
            detailCollectBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_collect, 0, 0);
            detailCollectBtn.setText("已收藏");
            detailCollectBtn.setTextColor(getResources().getColor(R.color.detail_blue));
        } else {
            detailCollectBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_collect_no, 0, 0);
            detailCollectBtn.setText("收藏");
            detailCollectBtn.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * On success the detail fragment is told through setSupport() before this screen's own button
     * is updated.
     */
    protected void supportParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            String msg = (String) JsonParse.getJsonNoList(res, null).get("msg");
            if ("success".equals(msg)) {
                util.showToast(mMain, "点赞成功");
                detailFragment.setSupport();
                setSupport(1);
            } else {
                util.showToast(mMain, "点赞失败,请您再次尝试");
            }
        } else {
            util.showToast(mMain, "点赞失败,请您再次尝试");
        }
    }

    /**
     * Same mapping as setCollect: 1 shows the supported look in red, and any other value shows
     * grey.
     */
    protected void setSupport(int isSupport) {
        mIsSupport = isSupport;
        if (isSupport == 1) {
            detailLoveBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_love, 0, 0);
            detailLoveBtn.setText("已点赞");
            detailLoveBtn.setTextColor(getResources().getColor(R.color.detail_red));
        } else {
            detailLoveBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_love_no, 0, 0);
            detailLoveBtn.setText("点赞");
            detailLoveBtn.setTextColor(getResources().getColor(R.color.grey));
        }
    }


    /**
     * DetailFragment中收藏和点赞状态的回调
     */
    @Override
    public void lodingCollect(int isCollect) {
        // Goes through setCollect so the stored flag and the button's look change together.
        setCollect(isCollect);
    }

    /**
     * Callback from DetailFragment with the support state; handled the same way as lodingCollect.
     */
    @Override
    public void lodingSupport(int isSupport) {
        setSupport(isSupport);
    }


    /**
     * 横竖屏切换时接受事件
     *
     * @param newConfig the new config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the current resources, not from newConfig. A change that is
        // neither landscape nor portrait only dismisses the progress dialog.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setWindowBar(false);
            // One params object is shared by surface_view and detailUnPlayRl, so both take the
            // size set here. Its old size is saved first, then -1 (MATCH_PARENT) makes both fill
            // the screen.
            params = (RelativeLayout.LayoutParams) surface_view.getLayoutParams();
            width = params.width;
            height = params.height;
            params.height = -1;
            params.width = -1;
            surface_view.setLayoutParams(params);
            detailUnPlayRl.setLayoutParams(params);
            isLand = true;
            // The icon follows controll_view.isPlay: when it is false the play icon is shown, when
            // it is true the pause icon.
            if (!controll_view.isPlay) {
                controllPlayScreen.setImageResource(R.drawable.play_screen);
            } else {
                controllPlayScreen.setImageResource(R.drawable.play_pause_screen);
            }
            controllNextScreen.setImageResource(R.drawable.play_next_screen);
            controllExpandScreen.setImageResource(R.drawable.play_expand_screen);
            controllCycleScreen.setVisibility(View.VISIBLE);
            controll_view.initProgressWidget();
            // Landscape hides the header, tab group, pager and bottom bar, leaving only the
            // player.
            detailTop.setVisibility(View.GONE);
            detailBtnGroup.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            detailBottomBtnGroup.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            setPortrait();
        }
        // Runs on every configuration change, including the ones triggered by setScreen.
        util.stopProgressDialog(progressSPDialog);
    }

    /**
     * 设置手机窗口属性，全屏或者非全屏
     *
     * @param isPort 是否为竖屏（非全屏）
     */
    public void setWindowBar(boolean isPort) {
        // Sets or clears FLAG_FULLSCREEN by bit operations on the current attributes, leaving the
        // other flags alone. FLAG_LAYOUT_NO_LIMITS is then cleared in both cases.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if (isPort) {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Restores the portrait layout: leaves full screen, shrinks the surface and its placeholder to
     * full width and a fixed height, switches to the small icons and hides the cycle button.
     */
    public void setPortrait() {
        setWindowBar(true);
        params = (RelativeLayout.LayoutParams) surface_view.getLayoutParams();
        if (width < height) {
            // 200 is scaled by screen density: density 2.0 gives 400 px and 3.0 gives 600 px. A
            // width of -1 is MATCH_PARENT.
            params.height = (int) (util.getScreenDensity(mMain) * 200);
            params.width = -1;
        } else {
            params.height = (int) (util.getScreenDensity(mMain) * 200);
            params.width = -1;
        }
        surface_view.setLayoutParams(params);
        detailUnPlayRl.setLayoutParams(params);
        isLand = false;
        if (!controll_view.isPlay) {
            controllPlayScreen.setImageResource(R.drawable.play);
        } else {
            controllPlayScreen.setImageResource(R.drawable.play_pause);
        }
        controllNextScreen.setImageResource(R.drawable.play_next);
        controllExpandScreen.setImageResource(R.drawable.play_expand);
        controllCycleScreen.setVisibility(View.GONE);
        controll_view.initProgressWidget();
        detailTop.setVisibility(View.VISIBLE);
        detailBtnGroup.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        // Portrait also hides both episode lists, which the landscape branch leaves as they are.
        selectionListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        detailBottomBtnGroup.setVisibility(View.VISIBLE);
    }

    /**
     * 获取网络请求数据
     */
    protected NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

        // Routes on the request code given to jsonPost. The watch requests post with code 1, which
        // falls to default, so their replies are ignored. The case labels compile because these
        // codes are constant final ints, including WHAT_STATUS, which is declared below.
        @Override
        public void onResponseSuccess(JSONObject jsonObject, int i) {
            switch (i) {
                case WHAT_STATUS:
                    parseStatus(jsonObject.toString());
                    break;

                case COLLECT_WHAT:
                    collectParse(jsonObject.toString());
                    break;

                case SUPPORT_WHAT:
                    supportParse(jsonObject.toString());
                    break;


                default:
                    break;
            }
        }

        // Any failed request shows the same generic error toast. No parser runs, so the collect
        // and support flags stay unchanged.
        @Override
        public void onResponseError(Object o) {
            util.showToast(mMain, getString(R.string.requestError));
        }
    };
    protected final int WHAT_STATUS = 2;

    /**
     * Stored token and userId are passed as read, even when empty; the reply goes to parseStatus
     * under WHAT_STATUS.
     */
    protected void request() {
        String token = SharedData.readString(this, "token");
        String userId = SharedData.readString(this, "userId");
        RequestData.checkUserStatus(this, mResponse, WHAT_STATUS, userId, token);
    }


    /**
     * Builds both pages for the current bean: the directory at index 0 and the detail page at 1.
     * This order is what changeListener and pagerListener map to the two tab buttons. It replaces
     * the detDirFg and detailFragment references that other methods use. An offscreen limit of 2
     * keeps both pages alive.
     */
    protected void loadViewPager() {
        if (pager != null) {
            pager.removeAllViews();
        }
        ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
        detDirFg = new DetailDirectoryFragment(bean);
        detailFragment = new DetailFragment(bean);
        mFragments.add(detDirFg);
        mFragments.add(detailFragment);
        MyPagerAdapter adapter = new MyPagerAdapter(manager, mFragments);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(2);
    }

    /**
     * Only requests the opposite orientation; the layout work happens when the resulting change
     * reaches onConfigurationChanged.
     */
    protected void setScreen() {
        //切换横竖屏
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * vipPosition is marked in both lists and copied to mPosition before the network check, so the
     * highlight updates even offline. The request needs courseId, videoId and bean to be set, and
     * records its name in portMap.
     */
    protected void startWatchCourse() {
        detDirFg.notifyPlay(vipPosition);
        selectAdapter.notify(vipPosition);
        mPosition = vipPosition;
                /*
				 * 开始看课程
				 */
        if (util.checkNet(mMain)) {
            NetRequest.getInstance(mMain);
            Map<String, Object> params = new HashMap<String, Object>();
            String userId = SharedData.readString(mMain, "userId");
            params.put("userId", userId);
            params.put("courseId", courseId);
            params.put("videoId", videoId);
            String siteId = bean.getSiteId();
            if (ValidateUtils.isNullStr(siteId)) {
                siteId = "HSNSW003";
            }
            params.put("siteId", siteId);
            params.put("courseType", 4);
            int isVipUser = 0;
            if (isLoginAndVip) {
                isVipUser = 1;
            }
            params.put("isVipUser", isVipUser);
            portMap.put("startWatchCourse", "startWatchCourse");
            NetRequest.jsonPost(mResponse, "http://course-service.example/interface/EduInterface.php", params, 1,
                    "startWatchCourse", "Course", mMain);
        }
    }

    /**
     * With isFinish 1 the episode is first marked watched in the directory and the selection list.
     * currentP is sent unchanged as node, and isFinish as given.
     */
    protected void afterWatchCourse(long currentP, int isFinish) {
        if (isFinish == 1) {
            detDirFg.setPlayStatus(vipPosition);
            selectAdapter.setWatch(vipPosition);
        }
        /*
         * 结束看课程
         */
        if (util.checkNet(mMain)) {
            NetRequest.getInstance(mMain);
            String userId = SharedData.readString(mMain, "userId");
            portMap.put("afterWatchCourse", "afterWatchCourse");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("node", currentP);
            params.put("userId", userId);
            params.put("courseId", courseId);
            params.put("videoId", videoId);
            String siteId = bean.getSiteId();
            if (ValidateUtils.isNullStr(siteId)) {
                siteId = "HSNSW003";
            }
            params.put("siteId", siteId);
            params.put("isFinish", isFinish);
            params.put("courseType", 4);
            int isVipUser = 0;
            if (isLoginAndVip) {
                isVipUser = 1;
            }
            params.put("isVipUser", isVipUser);
            NetRequest.jsonPost(mResponse, "http://course-service.example/interface/EduInterface.php", params, 1,
                    "afterWatchCourse", "Course", mMain);
        }
    }

    /**
     * isAll is 1 for a logged-in VIP and 0 otherwise; playNum goes out as num along with organId
     * and courseId.
     */
    protected void vipCount() {
        int isAll = 0;
        if (isLoginAndVip) {
            isAll = 1;
        }
        if (util.checkNet(mMain)) {
            NetRequest.getInstance(mMain);
            String userId = SharedData.readString(mMain, "userId");
            Map<String, Object> params = new HashMap<String, Object>();
            String siteId = bean.getSiteId();
            if (ValidateUtils.isNullStr(siteId)) {
                siteId = "HSNSW003";
            }
            params.put("siteId", siteId);
            params.put("organId", organId);
            params.put("userId", userId);
            params.put("courseId", courseId);
            params.put("num", playNum);
            params.put("isAll", isAll);
            portMap.put("getWatchCntByDateTime", "getWatchCntByDateTime");
            NetRequest.jsonPost(mResponse, "http://course-service.example/interface/EduInterface.php", params, 1,
                    "getWatchCntByDateTime", "Course", mMain);
        }
    }

    /**
     * @param controllVisible 无播放器界面，有播放器界面
     * @param playRlVisible   无播放器界面，有播放器界面
     */
    protected void setControllVisible(int controllVisible, int playRlVisible) {
        // Hiding the controller while in landscape first requests portrait and resets the seek
        // bar. Then the cover views take playRlVisible and the controller and surface take
        // controllVisible, so (VISIBLE, GONE) shows the player and hides the cover.
        if (controllVisible == View.INVISIBLE && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            controll_view.initSeekBar();
        }
        detailPlayImg.setVisibility(playRlVisible);
        detailPlayBacImg.setVisibility(playRlVisible);
        detailUnPlayRl.setVisibility(playRlVisible);
        controll_view.setVisibility(controllVisible);
        surface_view.setVisibility(controllVisible);
    }

    /**
     * Cover state before playback: placeholder and play image visible, background image and
     * controller invisible, surface left visible.
     */
    protected void setControllVisible() {
        detailUnPlayRl.setVisibility(View.VISIBLE);
        detailPlayImg.setVisibility(View.VISIBLE);
        detailPlayBacImg.setVisibility(View.INVISIBLE);
        controll_view.setVisibility(View.INVISIBLE);
        surface_view.setVisibility(View.VISIBLE);
    }

    protected URLTest urlTest = null;
    /*
     * 视频路径
     */
    protected String videoUrl = null;
    protected String videoHdUrl = null;
    protected String videoSdUrl = null;
    protected String videoLdUrl = null;
    protected DefinitionBean ldBean;
    protected DefinitionBean sdBean;
    protected DefinitionBean hdBean;
    protected int number = 0;
    protected int flag = 0;
    // 若状态为false，代表首次播放
    protected boolean isAlreadyPlay = false;

    protected boolean isLand;

    /**
     * Same value as the literal 1 that the watch requests post with.
     */
    protected final int COMMIT_WHAT = 1;

    /**
     * Each watch request records its own method name here as both key and value.
     */
    protected Map<String, String> portMap = new HashMap<String, String>();

    protected CustomProgressDialog progressSPDialog = null;

    protected RelativeLayout detailUnPlayRl;
    protected DefinitionBean currentBean;
    protected DefinitionAdapter adapter;

    protected SurfaceView surface_view = null;

    protected SurfaceHolder holder = null;

    protected MediaPlayer mMediaPlayer;
    protected ImageView detailPlayImg;
    protected long totalLength = 0;
    protected boolean isStudy = false;

    protected long nowVideoLong = 0;
    protected long allVideoLong = 0;
    /**
     * Sent as num by vipCount.
     */
    protected int playNum = 0;

    /**
     * 记录返回标记
     */
    protected boolean isBack = false;

    protected String siteId;
    protected String defiStr;
    protected String courseId, videoId;


    /**
     * 碎片前置
     */
    protected DetailFragment detailFragment;

    protected DetailDirectoryFragment detDirFg;


    /**
     * 手势监听
     */
    protected GestureDetector mGestureDetector = null;


    /**
     * control控制
     */
    protected SeekBarControllView controll_view;

    protected ImageView controllPlayScreen, controllNextScreen, controllExpandScreen
            , controllCycleScreen, detailPlayBacImg;

    protected TextView controllTransparent;

    protected final int HANDLER_FINISH = 2;
    protected final int HANDLER_CATON = 6;
    protected final int HANDLER_PLAY = 7;

    protected final int HANDLER_NEXT = 8;
    protected final int HANDLER_HD = 3;
    protected final int HANDLER_SD = 4;
    protected final int HANDLER_LD = 5;
    protected boolean isFirst = true;

    protected List<DefinitionBean> list = new ArrayList<>();

    // 卡顿计数
    protected int caton_count = 0;
    // 卡顿标记
    protected boolean mCaton = false;

    protected long enter_time = 0, out_time = 0;
    protected float stay_time = 0;

    protected boolean isQieHuan = false;

    /*
     * 播放出错标记
     */
    protected boolean isPlayError = false;
    /**
     * Singleton that shareClick uses to open the share UI.
     */
    private SharedManager sharedManager = SharedManager.getInstance();

    /**
     * 当前选集标记
     */
    protected int mPosition = -1;
    /**
     * Maps a tab button to a page; an unknown id leaves cur at 0. Calling setCurrentItem only when
     * the page differs ends the loop with pagerListener, which checks the button again after each
     * page change.
     */
    protected RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int cur = 0;
            switch (i) {
                case R.id.directoryBtn:
                    cur = 0;
                    break;

                case R.id.detailBtn:
                    cur = 1;
                    break;
            }
            if (pager.getCurrentItem() != cur) {
                pager.setCurrentItem(cur);
            }
        }
    };
    protected ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Uses the pager's current item rather than the position argument; pages other than 0
            // and 1 leave the tabs as they are.
            int vpItem = pager.getCurrentItem();
            switch (vpItem) {
                case 0:
                    group.check(R.id.directoryBtn);
                    break;
                case 1:
                    group.check(R.id.detailBtn);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Empty defaults for the base activity hooks; subclasses override them to bind views,
     * listeners and content.
     */
    @Override
    protected void initParams() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setContent() {

    }

    @Override
    protected void setListener() {

    }
}
