/*
 * Sends the JPush notification-opened broadcast into the app and checks which activities follow.
 * This is done first with no running task, then with a task whose base is MainActivity listed by
 * the shadowed ActivityManager. The task list set in the first test stays for the rest of that
 * test, so the later taps all count as a running app. A second test checks that a MessageReceiver
 * is registered for in-app messages while MainActivity lives and is gone after it is destroyed.
 */
package com.norveto.pengyun.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.DetailActivity;
import com.norveto.pengyun.activity.MainActivity;
import com.norveto.pengyun.activity.WebActivity;
import com.norveto.pengyun.base.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** A tapped push reaches NotificationReceiver (as the manifest registers it) and opens the page its code names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(String code) {
        // The action, the category and the package name are set so that the broadcast matches the
        // manifest registration and reaches the receiver declared there. Every tap carries the
        // same url and title.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("url", "http://course-service.example/page/summer.html")
                .putExtra("title", "暑期学习计划");
        // With a null code the extra is left out entirely, the case expected to fall back to
        // MainActivity.
        if (code != null) push.putExtra("code", code);
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so it is idled before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recently started intent and removes it from the queue, so a second read
        // gets the one started before it.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationOpensThePageOfItsCode() {
        assertSame(app, MyApplication.getInstance());
        // App not running: the page, with MainActivity started beneath it (the latest start comes first).
        Intent page = tap("web");
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Started intents come out newest first, so this second read finds MainActivity, which was
        // started before the page.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("暑期学习计划", ((TextView) web.findViewById(R.id.menubarCenter)).getText().toString());
        assertEquals("http://course-service.example/page/summer.html",
                shadowOf((WebView) web.findViewById(R.id.register_content)).getLastLoadedUrl());

        // App running (its task is listed): the page alone, in a new task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // A single listed task based on MainActivity is what makes the app count as running for
        // the rest of this test.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent detail = tap("detail");
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The activity is started from a receiver rather than an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Nothing else was started, so no MainActivity sits under the page this time.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Even with the task listed, a push without a code opens MainActivity.
        assertEquals(MainActivity.class.getName(), tap(null).getComponent().getClassName());
    }

    @Test
    public void inAppMessageReachesTheOpenScreensReceiver() {
        Intent message = new Intent(BaseFragmentActivity.MESSAGE_RECEIVED_ACTION).putExtra(BaseFragmentActivity.KEY_MESSAGE, "hi");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        // getReceiversForIntent lists the receivers registered for the message action, so creating
        // MainActivity must have registered a MessageReceiver.
        assertTrue(shadowApp.getReceiversForIntent(message).stream().anyMatch(r -> r instanceof BaseFragmentActivity.MessageReceiver));
        // Only the destroy step is run here; the assert that follows requires the receiver to be
        // unregistered by then.
        main.destroy();
        assertTrue(shadowApp.getReceiversForIntent(message).stream().noneMatch(r -> r instanceof BaseFragmentActivity.MessageReceiver));
    }
}
