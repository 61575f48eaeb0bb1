/*
 * Plays the lessons of one course on a two-tab page and keeps the watch statistics in step with
 * playback. A directory fragment hands over a lesson through onItemListener, which builds the
 * quality list and calls playVideo; the Vitamio player then reports back through onPrepared,
 * onCompletion and onError. The inherited fields (bean, isStudy, isQieHuan, nowVideoLong and the
 * rest) are shared by all these callbacks. isStudy gates endWatch so that each play session
 * submits its record once. isQieHuan marks a quality switch, which resumes at nowVideoLong without
 * counting a new play. The lifecycle hooks pause on stop, refresh after a login change and resume
 * on restart.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.norveto.pengyun.R;
import com.norveto.pengyun.adapter.DefinitionAdapter;
import com.norveto.pengyun.adapter.selectionListAdapter;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.bean.DefinitionBean;
import com.norveto.pengyun.bean.VideoBean;
import com.norveto.pengyun.fragment.DetailDirectoryFragment;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.manage.MyRecordVideoConfigManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.util.BitmapCache;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.SeekBarControllView;

import cn.sharesdk.framework.ShareSDK;
import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 功能描述:课程详情页，目录/详情两页，播放所选课件
 */
public class DetailActivity extends BaseDetailActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DetailDirectoryFragment.OnGetDirectoryListener,
        SeekBarControllView.OnNextListener, SeekBarControllView.OnReturnListener,
        SeekBarControllView.OnBarClickListener, SeekBarControllView.CurrentPosition,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Shared singleton that records progress. Each playback start calls setSubmitKey and
     * myScheduledThread(0), and each stop, pause or end calls removeHandler first.
     */
    private MyRecordVideoConfigManager recordManager = MyRecordVideoConfigManager.getInstance();
    /** 进入页面(或上次刷新)时的用户，登录状态变了就刷新两页 */
    private String loadUserId;
    /** 离开页面时正在播放，回来后继续 */
    private boolean wasPlaying = false;

    /**
     * The four hooks run in a fixed order: initParams fills the ids that setContent and the
     * fragments need, init creates the views and the player, setContent reads them, and
     * setListener wires the views last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 分享前初始化
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_detail);
        // Must run before setContent, which reads bean for the title.
        initParams();
        init();
        setContent();
        setListener();
    }

    @Override
    protected void initParams() {
        // 推送打开时没有courseBean，页面只显示空目录
        bean = (CourseBean) getIntent().getSerializableExtra("courseBean");
        // With no bean, courseId, siteId and organId keep their inherited defaults until a lesson
        // intent carries them.
        if (bean != null) {
            courseId = bean.getCourseId();
            siteId = bean.getSiteId();
            organId = bean.getOrganId();
        }
    }

    /**
     * Binds the views and builds both list adapters. It also creates the single MediaPlayer that
     * every later playVideo call resets and reuses.
     */
    @Override
    protected void init() {
        detailTop = (RelativeLayout) findViewById(R.id.detailTop);
        surface_view = (SurfaceView) findViewById(R.id.detailPlay);
        controll_view = (SeekBarControllView) findViewById(R.id.playControll);
        detailUnPlayRl = (RelativeLayout) findViewById(R.id.detailUnPlayRl);
        detailPlayBacImg = (ImageView) findViewById(R.id.detailPlayBacImg);
        detailPlayImg = (ImageView) findViewById(R.id.detailPlayImg);
        // group and detailBtnGroup point to the same RadioGroup.
        detailBtnGroup = group = (RadioGroup) findViewById(R.id.detailBtnGroup);
        pager = (ViewPager) findViewById(R.id.detailPager);
        detailBottomBtnGroup = (RadioGroup) findViewById(R.id.detailBottomBtnGroup);
        detailOpenBtn = (RadioButton) findViewById(R.id.detailOpenBtn);
        detailShareBtn = (RadioButton) findViewById(R.id.detailShareBtn);
        detailCollectBtn = (RadioButton) findViewById(R.id.detailCollectBtn);
        detailLoveBtn = (RadioButton) findViewById(R.id.detailLoveBtn);
        controllPlayScreen = (ImageView) findViewById(R.id.controllPlayScreen);
        controllNextScreen = (ImageView) findViewById(R.id.controllNextScreen);
        controllExpandScreen = (ImageView) findViewById(R.id.controllExpandScreen);
        controllCycleScreen = (ImageView) findViewById(R.id.controllCycleScreen);
        selectionListView = (ListView) findViewById(R.id.selection_list);
        listView = (ListView) findViewById(R.id.pop_list);
        pop = (Button) findViewById(R.id.popBtn);
        selection = (Button) findViewById(R.id.selectionBtn);

        beanList = new ArrayList<VideoBean>();
        selectAdapter = new selectionListAdapter(this, beanList);
        selectionListView.setAdapter(selectAdapter);
        // list is the inherited quality list that onItemListener clears and refills in place.
        adapter = new DefinitionAdapter(list, this);
        listView.setAdapter(adapter);

        // The holder is attached to the player in playVideo through setDisplay.
        holder = surface_view.getHolder();
        mMediaPlayer = new MediaPlayer(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        controll_view.setcPosition(this);
        // Posters go through the shared Volley queue with an in-memory BitmapCache.
        imageLoader = new ImageLoader(NetRequest.getInstance(this), new BitmapCache());
    }

    @Override
    protected void setContent() {
        setTop(R.drawable.menubar_return, -1, bean == null ? null : bean.getTitle());
        // Stores the user at load time so that onRestart can detect a login or logout.
        loadUserId = SharedData.readString(this, "userId");
        loadViewPager();
        // Starts on the directory tab.
        group.check(R.id.directoryBtn);
        // 未播放：显示封面和播放按钮
        setControllVisible(View.INVISIBLE, View.VISIBLE);
    }

    @Override
    protected void setListener() {
        group.setOnCheckedChangeListener(changeListener);
        pager.setOnPageChangeListener(pagerListener);
        // One listener serves all of these views, and onClick dispatches on the view id.
        View[] views = {menubarLeft, detailPlayImg, detailOpenBtn, detailShareBtn, detailCollectBtn,
                detailLoveBtn, controllExpandScreen, pop, selection};
        for (View v : views) {
            v.setOnClickListener(this);
        }
        listView.setOnItemClickListener(this);
        selectionListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menubarLeft:
                onBackPressed();
                break;
            case R.id.detailPlayImg:
                playClick();
                break;
            case R.id.detailOpenBtn:
                openVip();
                break;
            case R.id.detailShareBtn:
                shareClick();
                break;
            case R.id.detailCollectBtn:
                // Collect and like need a course bean, so they do nothing when the page was opened
                // without one.
                if (bean != null) {
                    collectClick();
                }
                break;
            case R.id.detailLoveBtn:
                if (bean != null) {
                    supportClick();
                }
                break;
            case R.id.controllExpandScreen:
                setScreen();
                break;
            case R.id.popBtn:
                toggle(listView, selectionListView);
                break;
            case R.id.selectionBtn:
                toggle(selectionListView, listView);
                break;
        }
    }

    /**
     * Shows at most one of the two lists. Pressing the button for the visible list hides it, and
     * pressing it for a hidden list also closes the other list.
     */
    private void toggle(View show, View other) {
        other.setVisibility(View.GONE);
        show.setVisibility(show.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** 清晰度列表和选集列表 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists close after any pick, including a repeat pick of the current quality.
        parent.setVisibility(View.GONE);
        // An episode pick goes back through the directory fragment, which then calls
        // onItemListener.
        if (parent == selectionListView) {
            detDirFg.itemClick(position, true);
            return;
        }
        DefinitionBean d = adapter.getItem(position);
        // Comparison is by reference, so choosing the quality already in use restarts nothing.
        if (d == null || d == currentBean) {
            return;
        }
        currentBean = d;
        defiStr = d.getName();
        pop.setText(defiStr);
        // 切换清晰度，从当前位置继续
        isQieHuan = true;
        playVideo(d.getUrl());
    }

    /**
     * Refills beanList in place, the same list object that was given to selectAdapter in init.
     */
    @Override
    public void onDirectoryInfo(List<VideoBean> list) {
        beanList.clear();
        beanList.addAll(list);
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Called when a new lesson is picked. It closes the previous session, reads the lesson's URLs
     * and ids from the intent, then plays the chosen quality.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemListener(Intent intent) {
        // 上一节未看完
        endWatch(0);
        videoName = intent.getStringExtra("VIDEO_NAME");
        videoUrl = intent.getStringExtra("videoUrl");
        videoHdUrl = intent.getStringExtra("videoHdUrl");
        videoSdUrl = intent.getStringExtra("videoSdUrl");
        videoLdUrl = intent.getStringExtra("videoLdUrl");
        videoId = intent.getStringExtra("videoId");
        totalLength = intent.getLongExtra("totalLength", 0);
        // Lesson ids in the intent override those taken from the course bean, and organId keeps
        // its old value if that extra is absent.
        if (intent.hasExtra("courseId")) {
            courseId = intent.getStringExtra("courseId");
            siteId = intent.getStringExtra("siteId");
            organId = intent.getIntExtra("organId", organId);
        }
        isLoginAndVip = intent.getBooleanExtra("isLoginAndVip", false);
        // vipBeans and vipPosition drive onNextListener.
        vipBeans = (List<VideoBean>) intent.getSerializableExtra("vipBean");
        vipPosition = intent.getIntExtra("position", 0);

        hdBean = new DefinitionBean("超清", videoHdUrl);
        sdBean = new DefinitionBean("高清", videoSdUrl);
        ldBean = new DefinitionBean("标清", videoLdUrl);
        list.clear();
        currentBean = null;
        // Only qualities with a URL are listed, in the order 超清, 高清, 标清. Example: with the HD URL
        // empty and defiStr "标清", the list becomes [高清, 标清]; 高清 is taken first and then replaced
        // by the matching 标清.
        for (DefinitionBean d : new DefinitionBean[]{hdBean, sdBean, ldBean}) {
            if (!ValidateUtils.isNullStr(d.getUrl())) {
                list.add(d);
                // 默认第一个，用户选过的清晰度优先
                if (currentBean == null || d.getName().equals(defiStr)) {
                    currentBean = d;
                }
            }
        }
        adapter.notifyDataSetChanged();
        pop.setText(currentBean == null ? "" : currentBean.getName());
        // A new lesson starts from zero and counts as a fresh play, unlike a quality switch.
        isQieHuan = false;
        nowVideoLong = 0;
        // If no quality URL exists, the plain videoUrl is used. If that is empty too, playVideo
        // shows a toast.
        playVideo(currentBean == null ? videoUrl : currentBean.getUrl());
    }

    @Override
    public void onDialogListener(boolean isSuccess) {
        // 登录/激活对话框弹出时暂停
        pauseVideo();
    }

    /**
     * Shows the controls and a progress dialog, then prepares the player asynchronously.
     * onPrepared or onError closes the dialog.
     */
    private void playVideo(String url) {
        if (ValidateUtils.isNullStr(url)) {
            util.showToast(mMain, "暂无视频");
            return;
        }
        // Stops the progress recording of the previous source before the player is reset.
        recordManager.removeHandler();
        setControllVisible(View.VISIBLE, View.GONE);
        controll_view.setVideoName(videoName);
        controll_view.setTotalLength(totalLength);
        progressSPDialog = util.startProgressDialog(progressSPDialog, mMain);
        try {
            // reset is needed before setDataSource can be called on a player that has already been
            // used.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any setup exception takes the same path as a player error, which closes the dialog
            // and ends the session.
            onError(mMediaPlayer, 0, 0);
        }
    }

    /**
     * Starts playback. It seeks only on a quality switch that has a saved position, then binds the
     * controls and starts the recording schedule.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        isPlayError = false;
        mp.start();
        if (isQieHuan && nowVideoLong > 0) {
            mp.seekTo(nowVideoLong);
        }
        controll_view.setMediaPlayer(mp);
        controll_view.playStatus();
        controll_view.initProgressWidget();
        // The record manager is reconfigured on every prepare, because courseId and videoId change
        // with each lesson.
        recordManager.setContext(getApplicationContext());
        recordManager.setCourseId(courseId);
        recordManager.setVideoId(videoId);
        recordManager.setSubmitKey();
        recordManager.myScheduledThread(0);
        // A quality switch is neither a new watch nor a new play, so playNum counts only lesson
        // starts; onDestroy reads it.
        if (!isQieHuan) {
            startWatchCourse();
            playNum++;
        }
        // isStudy is set here and cleared only by endWatch, which makes the next endWatch submit
        // exactly once.
        isStudy = true;
        isAlreadyPlay = true;
        isStop = false;
        isQieHuan = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sets the reported position to the full duration, so the submitted record covers the
        // whole lesson.
        nowVideoLong = mp.getDuration();
        endWatch(1);
        // 播放按钮重播本节
        isStop = true;
        setControllVisible();
    }

    /**
     * Closes the dialog, submits the session as unfinished and returns to the cover. Returning
     * true tells the player that the error was handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        isPlayError = true;
        endWatch(0);
        util.showToast(mMain, "视频播放出错");
        setControllVisible(View.INVISIBLE, View.VISIBLE);
        return true;
    }

    /** 结束观看：停止统计并提交观看记录 */
    private void endWatch(int isFinish) {
        // The handler is always stopped, even when there is no session to submit.
        recordManager.removeHandler();
        // Example: onCompletion calls endWatch(1) and sets isStudy to false, so the endWatch(0) in
        // onDestroy submits nothing more.
        if (isStudy) {
            isStudy = false;
            recordManager.recordVideoHistory();
            afterWatchCourse(nowVideoLong, isFinish);
        }
    }

    private void pauseVideo() {
        // isAlreadyPlay guards against calling pause before any source was ever prepared.
        if (isAlreadyPlay && mMediaPlayer.isPlaying()) {
            controll_view.pause();
            recordManager.removeHandler();
            recordManager.recordVideoHistory();
        }
    }

    /**
     * Restarts the recording schedule before resuming, to mirror the steps onPrepared takes.
     */
    private void resumeVideo() {
        recordManager.setSubmitKey();
        recordManager.myScheduledThread(0);
        controll_view.play();
    }

    /**
     * The controller pushes the current position here, and that value is what quality switches and
     * endWatch use.
     */
    @Override
    public void getCurrPosi(int time) {
        nowVideoLong = time;
    }

    @Override
    public void onNextListener() {
        // Example: with three vip lessons and vipPosition 2, next is 3, which is not less than the
        // size, so the toast is shown.
        int next = vipPosition + 1;
        if (vipBeans == null || next >= vipBeans.size()) {
            util.showToast(mMain, "已经是最后一节了");
        } else {
            detDirFg.itemClick(next, true);
        }
    }

    @Override
    public void onReturnListener() {
        onBackPressed();
    }

    /**
     * A tap on the video hides both lists and toggles the progress bar, using the bottom bar's
     * visibility as the state.
     */
    @Override
    public void onBarClickListener() {
        listView.setVisibility(View.GONE);
        selectionListView.setVisibility(View.GONE);
        if (findViewById(R.id.controll_bottom_screen).getVisibility() == View.VISIBLE) {
            controll_view.hiddenProgressWidget();
        } else {
            controll_view.showProgressWidget();
        }
    }

    @Override
    public void onBackPressed() {
        // 全屏时先回到竖屏
        if (isLand) {
            setScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * detail_bac is both the placeholder and the error image. An empty URL leaves the current
     * image unchanged.
     */
    @Override
    public void loadingImgUrl(String url) {
        if (!ValidateUtils.isNullStr(url)) {
            imageLoader.get(url, ImageLoader.getImageListener(detailPlayBacImg, R.drawable.detail_bac,
                    R.drawable.detail_bac));
        }
    }

    /**
     * Handles the reply of the account status check. Only code "2002" is acted on: data "1"
     * resumes, "2" opens the login-elsewhere dialog and "0" shows a toast. Anything else does
     * nothing, so the video stays paused.
     */
    @Override
    protected void parseStatus(String json) {
        if (ValidateUtils.isNullStr(json)) {
            return;
        }
        Map<String, Object> contentMap = JsonParse.getJsonNoClass(json, "status");
        Object data = contentMap.get("data");
        if ("2002".equals(contentMap.get("code"))) {
            if ("1".equals(data)) {// 状态正常，继续播放
                resumeVideo();
            } else if ("2".equals(data)) {// 异地登录
                String str = "您的账号已在其他设备上登录，请重新登录后观看。如果不是您本人操作，请尽快登录后修改密码。";
                DialogManager.getInstance().setOpenDialog(mMain, str, DialogManager.WHAT_STATUS);
            } else if ("0".equals(data)) {// 用户已被删除
                util.showToast(mMain, "用户不存在");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must be read before pauseVideo, because after the pause isPlaying reports false.
        wasPlaying = isAlreadyPlay && mMediaPlayer.isPlaying();
        pauseVideo();
    }

    /**
     * Refreshes both pages when the stored user differs from the one loaded, then resumes a video
     * that was playing when the page stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // TextUtils.equals treats two nulls as equal, so staying logged out causes no refresh.
        String userId = SharedData.readString(this, "userId");
        // 登录或退出后刷新收藏、点赞和学习状态
        if (bean != null && !TextUtils.equals(userId, loadUserId)) {
            loadUserId = userId;
            detailFragment.update();
            detDirFg.update();
        }
        if (wasPlaying) {
            // Cleared first, so that a later restart cannot resume the same video twice.
            wasPlaying = false;
            // vip课件先检查账号状态
            if (isLoginAndVip) {
                // A vip lesson does not resume here; it resumes only when parseStatus receives
                // data "1".
                request();
            } else {
                resumeVideo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels this page's pending requests before the final submit and cleanup.
        NetRequest.cancelAll(portMap, this);
        endWatch(0);
        // vipCount runs only if at least one lesson really started playing.
        if (playNum > 0) {
            vipCount();
        }
        controll_view.removeMessage();
        // Releases the native player last, after the controller has stopped its messages.
        mMediaPlayer.release();
        super.onDestroy();
    }
}
