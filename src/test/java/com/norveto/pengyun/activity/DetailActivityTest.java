/*
 * Robolectric tests drive DetailActivity against a backend that the app reaches through its own
 * RequestData calls, and Wait helpers poll until the asynchronous replies arrive. The static
 * helpers build state in a set order. login stores a token and userId in SharedData, and vipUser
 * pays for a card by swapping PayTask.cashier. openFromList reaches the course page by tapping the
 * course list, and open waits until the detail fragment and the lesson list are filled. course and
 * finishLesson read server state back, so the tests compare the screen with what the server holds.
 * Every test starts as a guest because the @Before clears stored user info.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norveto.pengyun.Wait.text;
import static com.norveto.pengyun.Wait.dialogText;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.Backend;
import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.jpush.NotificationReceiver;
import com.norveto.pengyun.manage.LoginManager;
import com.norveto.pengyun.manage.PayManager;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The course page: opening a course from a list, playing, collecting, sharing, a login elsewhere, a push with no course. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Shared by the test methods to read strings, the current configuration and SharedData values.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void guest() {
        // Runs before every test so each one starts without a logged-in user, whatever an earlier
        // test stored. Tests that need an account log in themselves.
        LoginManager.getInstance().clearUserInfo(app);
    }

    /** Logs in through the app's login request; returns the stored token. */
    static String login(String phone) {
        // The helper is static, so it fetches the application itself instead of using the instance
        // field.
        Application app = RuntimeEnvironment.getApplication();
        Wait.logIn(phone, "abc123");
        // The login counts as done only when the stored userId equals the phone number it logged
        // in with.
        assertEquals(phone, SharedData.readString(app, "userId"));
        // The token is returned so that a caller can later write it back and simulate a stale
        // session.
        return SharedData.readString(app, "token");
    }

    /** A fresh account with a month of VIP paid through the Alipay stand-in, which this test sets to paid; logged in. */
    static String vipUser() throws Exception {
        // register returns the phone number it registered, which is then used as the login name
        // and the userId.
        String phone = Backend.register(Backend.newPhone(), "abc123");
        login(phone);
        VipCardBean card = new VipCardBean();
        card.setValue("30");
        Wait.Reply r = new Wait.Reply();
        // The order needs only the card's value, "30". The purchaseId in the reply's data object
        // names the order for the cashier and for PayManager.
        RequestData.addPurchaseOrder(RuntimeEnvironment.getApplication(), r, 1, card, 1);
        String id = new JSONObject(r.await()).getJSONObject("data").getString("purchaseId");
        // PayTask.cashier is static, so this lambda applies to every payment until it is reset. It
        // confirms this order at the backend and then answers "9000", the same answer the paying
        // cashier in PayActivityTest gives.
        PayTask.cashier = orderInfo -> {
            Backend.confirmPayment(id, "alipay");
            return "9000";
        };
        // The handler stores whatever msg.obj PayManager posts, so the wait ends on any reported
        // outcome. The isVip check after the second login is what proves the payment.
        AtomicReference<Object> paid = new AtomicReference<>();
        try {
            // A built but not set-up Activity is enough to serve as the context for PayManager.
            PayManager.pay(Robolectric.buildActivity(Activity.class).get(), id, phone, "30", "VIP月卡",
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            paid.set(msg.obj);
                        }
                    });
            assertTrue(Wait.until(() -> paid.get() != null));
        } finally {
            // Restored in finally so that a failed wait still leaves later payments unpaid.
            PayTask.cashier = PayTask.UNPAID;
        }
        // The second login stores the profile again after the payment, which is why isVip is read
        // only after it.
        login(phone);
        assertTrue(SharedData.readBoolean(RuntimeEnvironment.getApplication(), "isVip"));
        return phone;
    }

    /** Opens the course in row {@code row} of the quality course list, as a list row click does. */
    static ActivityController<DetailActivity> openFromList(int row) {
        // Extra 6 opens the list that the comment above calls the quality course list.
        SearchOrCollectActivity list = Robolectric.buildActivity(SearchOrCollectActivity.class,
                new Intent().putExtra("currentView", 6)).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.fragment_list)).getRefreshableView();
        // The adapter holds one leading entry before the courses, so row r sits at position r + 1.
        // For example, row 0 is position 1, and the wait needs at least row + 2 entries.
        assertTrue(Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row + 1));
        lv.performItemClick(null, row + 1, 0);
        // The started intent is only captured here. open builds DetailActivity from it, so the
        // extras are exactly the ones the list put in.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    static ActivityController<DetailActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume before the wait.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = c.get();
        // The detail and the lesson list load asynchronously. Returning only when both are present
        // lets callers read beanList and the fragments at once.
        assertTrue(Wait.until(() -> a.detailFragment.getCurrentBean() != null && a.beanList.size() > 0));
        return c;
    }

    /** The course as the server gives it now. */
    static JSONObject course(String id) {
        Wait.Reply r = new Wait.Reply();
        // The reply's data object is returned as is, and optJSONObject yields null if the reply
        // has none.
        RequestData.requestCourseDetail(RuntimeEnvironment.getApplication(), null, id, r, 1);
        r.await();
        return r.response.optJSONObject("data");
    }

    /** Plays lesson {@code pos} to its end and waits for the server to take the finished report. */
    static void finishLesson(DetailActivity a, int pos) {
        // The second argument of true makes this act as a row tap on lesson pos.
        a.detDirFg.itemClick(pos, true);
        // Checking vipPosition makes sure the lesson now playing is the tapped one and not the one
        // playing before.
        assertTrue(Wait.until(() -> a.mMediaPlayer.isPlaying() && a.vipPosition == pos));
        // Seeking to 500 ms before totalLength and then idling one second of the main looper lets
        // playback end and the completion handling set isStop.
        a.mMediaPlayer.seekTo(a.totalLength - 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isStop);
        // The finished report is sent asynchronously, so the lesson list is requested again until
        // entry pos shows learnState 1.
        assertTrue(Wait.until(() -> { // the server has the finished report
            Wait.Reply r = new Wait.Reply();
            RequestData.requestCourseVideoList(a, a.courseId, SharedData.readString(a, "userId"), r, 1);
            r.await();
            return r.response.optJSONArray("data").optJSONObject(pos).optInt("learnState") == 1;
        }));
    }

    @Test
    public void courseFromListShowsTheServersDetailAndLessons() throws Exception {
        ActivityController<DetailActivity> c = openFromList(0);
        DetailActivity a = c.get();
        // The counts come from the server rather than being fixed, because other tests raise them.
        JSONObject c101 = course("c101");
        View d = a.detailFragment.getView();
        assertEquals("小学语文：古诗词诵读", ((TextView) d.findViewById(R.id.detailTitle)).getText().toString());
        assertEquals("李老师", ((TextView) d.findViewById(R.id.detailTeacher)).getText().toString());
        assertEquals("观看：" + c101.getInt("playNum") + "次", ((TextView) d.findViewById(R.id.detailWatch)).getText().toString());
        assertEquals("点赞：" + c101.getInt("supportCnt") + "次", ((TextView) d.findViewById(R.id.detailLove)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.detail_content)).getText().toString().contains("二十首经典古诗"));
        ListView lessons = a.detDirFg.getView().findViewById(R.id.fragment_listview);
        // Course c101 has three lessons. Row 0 is free and shows the play icon, while row 1 is a
        // VIP lesson without it.
        assertEquals(3, lessons.getAdapter().getCount());
        View free = lessons.getAdapter().getView(0, null, lessons), vip = lessons.getAdapter().getView(1, null, lessons);
        assertEquals("第1讲 静夜思", ((TextView) free.findViewById(R.id.directoryTxt)).getText().toString());
        assertEquals(View.VISIBLE, free.findViewById(R.id.directoryPlayImg).getVisibility());
        assertEquals("第2讲 春晓", ((TextView) vip.findViewById(R.id.directoryTxt)).getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.directoryPlayImg).getVisibility());
        ImageView header = a.findViewById(R.id.detailPlayBacImg);
        // The header starts with the detail_bac placeholder. Each poll idles 100 ms so the delayed
        // image handover can run, and the wait ends once the drawable no longer comes from that
        // resource.
        assertTrue(Wait.until(() -> { // ImageLoader hands replies over after a 100 ms delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.detail_bac;
        }));
        // tabs and pager follow each other
        a.findViewById(R.id.detailBtn).performClick();
        // The detail tab selects page 1. Setting page 0 directly must check the directory button,
        // so tabs and pager are synced in both directions.
        assertEquals(1, a.pager.getCurrentItem());
        a.pager.setCurrentItem(0);
        // Idling lets the pager's page-change callback run before the radio group is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.directoryBtn, a.group.getCheckedRadioButtonId());

        // the screen is left before a detail request fails: the failure is only told
        a.detailFragment.update();
        c.pause().stop().destroy();
        Wait.failRequests(a.detailFragment);
        assertEquals(app.getString(R.string.requestError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestPlaysAFreeLessonWithTheControlsAndGetsTheLoginPromptForAVipLesson() {
        ActivityController<DetailActivity> c = openFromList(0);
        DetailActivity a = c.get();
        // As a guest, the header play button starts the free first lesson.
        a.findViewById(R.id.detailPlayImg).performClick();
        assertTrue(Wait.until(() -> a.mMediaPlayer.isPlaying()));
        assertEquals(View.VISIBLE, a.controll_view.getVisibility());
        // Idling 3.6 s of main-looper time advances the time label to 00:03 of the 09:00 lesson.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals("00:03 / 09:00", text(a, R.id.controllTimeScreen));
        // pause and resume
        a.findViewById(R.id.controllPlayScreen).performClick();
        assertFalse(a.mMediaPlayer.isPlaying());
        a.findViewById(R.id.controllPlayScreen).performClick();
        assertTrue(a.mMediaPlayer.isPlaying());
        // seek by the bar
        SeekBar bar = a.findViewById(R.id.playBar);
        // Progress is in milliseconds, so 300000 is 05:00. The seek is applied only when tracking
        // stops, which is why the listener's onStopTrackingTouch is called by hand.
        bar.setProgress(300000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The 1.5 s idle gives the seek time to land before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(a.mMediaPlayer.getCurrentPosition() >= 300000);
        // definitions: 超清 by default, 标清 picked from the list goes on from the same place
        assertEquals(3, a.listView.getAdapter().getCount());
        assertEquals("超清", ((TextView) a.findViewById(R.id.popBtn)).getText().toString());
        a.findViewById(R.id.popBtn).performClick();
        // Position 2 of the three definitions is 标清. Its URL ends in _ld.mp4, and playback resumes
        // at or after the 300000 ms reached before.
        a.listView.performItemClick(null, 2, 0);
        assertTrue(Wait.until(() -> a.mMediaPlayer.isPlaying()));
        assertEquals("标清", ((TextView) a.findViewById(R.id.popBtn)).getText().toString());
        assertTrue(a.currentBean.getUrl().endsWith("v1011_ld.mp4"));
        assertTrue(a.mMediaPlayer.getCurrentPosition() >= 300000);
        // full screen and back
        a.findViewById(R.id.controllExpandScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Robolectric does not rotate by itself, so the landscape qualifier and a configuration
        // change are applied by hand before the top bar is checked.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(app.getResources().getConfiguration());
        assertEquals(View.GONE, a.findViewById(R.id.detailTop).getVisibility());
        a.findViewById(R.id.controllCycleScreen).performClick();
        assertTrue(a.mMediaPlayer.isLooping());
        assertEquals("开启课件循环播放", text(a, R.id.noticeTxt));
        // In full screen, back returns to portrait instead of leaving the page.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange(app.getResources().getConfiguration());
        assertEquals(View.VISIBLE, a.findViewById(R.id.detailTop).getVisibility());
        // next lesson is a VIP lesson: a guest is asked to log in, and the lesson pauses
        a.findViewById(R.id.controllNextScreen).performClick();
        assertEquals("请登录后观看", dialogText());
        assertFalse(a.mMediaPlayer.isPlaying());
    }

    @Test
    public void watchingIsReportedAndAFinishedLessonShowsWatched() throws Exception {
        // A freshly registered account has no VIP, so lesson 0 plays but lesson 2 is refused.
        String phone = Backend.register(Backend.newPhone(), "abc123");
        login(phone);
        // The counts are read before opening the page so the increases can be measured.
        JSONObject before = course("c102");
        // Row 1 of the list is course c102.
        ActivityController<DetailActivity> c = openFromList(1);
        DetailActivity a = c.get();
        finishLesson(a, 0);
        // the non-VIP user is asked to activate VIP for a VIP lesson
        a.detDirFg.itemClick(2, true);
        assertEquals("请激活VIP会员后观看", dialogText());
        // Leaving the page sends the watch report. The waits below poll because that report
        // arrives asynchronously.
        c.pause().stop().destroy();
        // one play started, one watch counted on leaving
        assertTrue(Wait.until(() -> course("c102").optInt("watchCnt") > before.optInt("watchCnt")));
        assertTrue(course("c102").getInt("playNum") > before.getInt("playNum"));
        // Reopening takes the learnState values from the server: lesson 0 is finished and lesson 1
        // is untouched.
        DetailActivity again = openFromList(1).get();
        assertEquals(1, again.beanList.get(0).getLearnState());
        assertEquals(0, again.beanList.get(1).getLearnState());
        Wait.Reply r = new Wait.Reply();
        // The user's own course list has c102 first, with one studied lesson.
        RequestData.requestMyCourse(app, 4, phone, 0, 15, -1, r, 1);
        JSONObject course = new JSONObject(r.await()).getJSONArray("data").getJSONObject(0);
        assertEquals("c102", course.getString("courseId"));
        assertEquals(1, course.getInt("videoStudiedNum"));
    }

    @Test
    public void userCollectsAndLikesOnceAndSharesTheCourse() {
        login(Backend.register(Backend.newPhone(), "abc123"));
        // Row 2 of the list is course c201.
        DetailActivity a = openFromList(2).get();
        a.findViewById(R.id.detailCollectBtn).performClick();
        // The collect button's label changes only after the server accepts the request, so the
        // test waits for it. A second tap then only shows the already-collected toast.
        assertTrue(Wait.until(() -> "已收藏".equals(text(a, R.id.detailCollectBtn))));
        a.findViewById(R.id.detailCollectBtn).performClick();
        assertEquals("该课程已收藏", ShadowToast.getTextOfLatestToast());
        TextView love = a.detailFragment.getView().findViewById(R.id.detailLove);
        // Stripping every non-digit from the like label leaves the count. For example, 点赞：12次
        // gives 12.
        int likes = Integer.parseInt(love.getText().toString().replaceAll("\\D", ""));
        a.findViewById(R.id.detailLoveBtn).performClick();
        assertTrue(Wait.until(() -> "已点赞".equals(text(a, R.id.detailLoveBtn))));
        // The label shows exactly one more like, and the second tap must not add another.
        assertEquals("点赞：" + (likes + 1) + "次", love.getText().toString());
        a.findViewById(R.id.detailLoveBtn).performClick();
        assertEquals("该课程已点赞", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.detailShareBtn).performClick();
        // Share starts a chooser. The ACTION_SEND intent travels inside its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("初中数学：一次函数", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("函数概念"));
        // The shared text carries the course introduction and a link path built from the course
        // id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/course/c201.html"));
        // the same course, opened again, knows it is collected; a guest is asked to log in
        assertEquals("已收藏", text(openFromList(2).get(), R.id.detailCollectBtn));
        // Clearing the stored user turns the next page into a guest view.
        LoginManager.getInstance().clearUserInfo(app);
        DetailActivity g = openFromList(2).get();
        g.findViewById(R.id.detailCollectBtn).performClick();
        assertEquals("请登录后收藏", dialogText());
    }

    @Test
    public void vipUserPlaysVipLessonUntilTheAccountLogsInElsewhere() throws Exception {
        String phone = vipUser();
        // This token was issued before the second login.
        String first = SharedData.readString(app, "token");
        DetailActivity a = openFromList(0).get();
        a.detDirFg.itemClick(1, true);
        assertTrue(Wait.until(() -> a.mMediaPlayer.isPlaying()));
        assertTrue(a.currentBean.getUrl().contains("v1012_"));
        // the same account logs in on another device: this one keeps the old token
        login(phone);
        SharedData.addString(app, "token", first);
        a.detDirFg.itemClick(2, true);
        // The rejection comes back asynchronously, so the test waits until the status dialog's
        // content view exists.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_status_content) != null));
        assertEquals("您的账号已在其他设备上登录，请重新登录后观看。如果不是您本人操作，请尽快登录后修改密码。", dialogText());
    }

    @Test
    public void pushWithNoCourseOpensAnEmptyPage() {
        // A push with code "detail" and no course id starts DetailActivity from the application
        // context, so the started intent is read from the application's shadow.
        new NotificationReceiver().onReceive(app, new Intent().putExtra("code", "detail"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a course, the lesson list adapter still reports 100 entries.
        assertEquals(100, ((ListView) a.detDirFg.getView().findViewById(R.id.fragment_listview)).getAdapter().getCount());
        a.findViewById(R.id.detailShareBtn).performClick();
        // Sharing without a course shows a toast instead of opening a chooser.
        assertEquals("暂无分享内容", ShadowToast.getTextOfLatestToast());
    }
}
