/*
 * Robolectric tests that run the app from its splash screen. start() builds the launcher
 * AnimActivity and checks its version label against the manifest. It then advances the main looper
 * past the splash animation and builds the MainActivity the splash started. One test compares the
 * home tab's category blocks with what data.json marks for the home page. The other switches tabs
 * and walks the back key's exit dialog through both its cancel and confirm buttons. Results are
 * also printed to stdout.
 */
package com.norveto.pengyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norveto.pengyun.activity.AnimActivity;
import com.norveto.pengyun.activity.MainActivity;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.fragment.AllCourseFragment;
import com.norveto.pengyun.fragment.MeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start, as README's "Start the app" runs it: the launcher activity's splash, then the main screen and
 * what its home tab lists from the course server replacement (printed to stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Reads a whole file as UTF-8, with the path relative to the directory the tests run in.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Starts the launcher activity, lets its splash animation end, and returns the main screen it opened. */
    static MainActivity start() throws Exception {
        AnimActivity splash = Robolectric.buildActivity(AnimActivity.class).setup().get();
        // The label must be "V" followed by the first versionName attribute in the manifest.
        Matcher m = Pattern.compile("versionName=\"([^\"]+)\"").matcher(read("src/main/AndroidManifest.xml"));
        assertTrue(m.find());
        TextView version = splash.findViewById(R.id.animVersionTxt);
        assertEquals("V" + m.group(1), version.getText().toString());
        System.out.println("splash: " + version.getText());

        // Robolectric draws a frame per vsync and moves its clock with it, so the shown splash animates;
        // the clock is then past app_anim's duration, and only the animation's end finishes the splash.
        long duration = AnimationUtils.loadAnimation(splash, R.anim.app_anim).getDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
        // By now the splash must be finishing and must have started MainActivity.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building with the captured intent gives MainActivity the same extras the splash sent.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.menubarCenter)).getText().toString();
    }

    @Test
    public void startsOnTheHomeTabWithTheServersCourses() throws Exception {
        MainActivity main = start();
        RadioGroup tabs = main.findViewById(R.id.bottomBtnGroup);
        RadioButton checked = main.findViewById(tabs.getCheckedRadioButtonId());
        System.out.println("main screen: " + title(main) + ", tab: " + checked.getText());
        // At start the checked tab is mainBtn, and the title bar shows the app name.
        assertEquals(R.id.mainBtn, checked.getId());
        assertEquals("鹏云课堂", title(main));

        // What the server serves for the home page: per category, its courses marked homePage.
        JSONObject data = new JSONObject(read("stubs/server/data.json"));
        StringBuilder expected = new StringBuilder();
        JSONArray classifies = data.getJSONArray("classifies"), courses = data.getJSONArray("courses");
        // The expected text has one line per category, in data.json order, in the form "name:
        // title, title". It lists only courses with homePage true and the category's classifyId,
        // and leaves out categories with none. Two flagged courses in category A and none in B
        // give just "A: t1, t2".
        for (int i = 0; i < classifies.length(); i++) {
            StringBuilder titles = new StringBuilder();
            for (int j = 0; j < courses.length(); j++) {
                JSONObject c = courses.getJSONObject(j);
                if (c.getBoolean("homePage") && c.getInt("classifyId") == classifies.getJSONObject(i).getInt("classifyId"))
                    titles.append(titles.length() == 0 ? "" : ", ").append(c.getString("title"));
            }
            if (titles.length() > 0) expected.append(classifies.getJSONObject(i).getString("name")).append(": ").append(titles).append('\n');
        }

        ViewGroup blocks = main.findViewById(R.id.mainClassifyCourseRl);
        // The blocks are filled after the network reply, so the looper runs until at least one
        // exists, for up to 10 s.
        assertTrue(Wait.until(() -> blocks.getChildCount() > 0));
        StringBuilder shown = new StringBuilder();
        // Builds the same format from the screen: each block's label, then its grid adapter's
        // course titles in adapter order. For equality, both the block order and the title order
        // must match data.json.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View block = blocks.getChildAt(i);
            AdapterView<?> grid = block.findViewById(R.id.mainClassifyCourseContent);
            shown.append(((TextView) block.findViewById(R.id.mainClassifyCourseTxt)).getText()).append(": ");
            for (int j = 0; j < grid.getAdapter().getCount(); j++)
                shown.append(j == 0 ? "" : ", ").append(((CourseBean) grid.getAdapter().getItem(j)).getTitle());
            shown.append('\n');
        }
        System.out.print("home tab lists:\n" + shown);
        assertEquals(expected.toString(), shown.toString());
    }

    @Test
    public void tabsShowTheirPagesAndBackAsksBeforeLeaving() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.courseBtn).performClick();
        // Idling runs the posted fragment change, so the new fragment and title are in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("科目", title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof AllCourseFragment);
        main.findViewById(R.id.meBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("个人中心", title(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof MeFragment);

        System.out.println("tabs: 科目 and 个人中心 shown");
        // Back opens the exit dialog. Its cancel button must leave the activity running; on a
        // second back, the dialog_status_login button must finish it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View exit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_status_content);
        assertEquals("您要退出鹏云课堂吗", ((TextView) exit).getText().toString());
        System.out.println("Back asks: " + ((TextView) exit).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_status_cancel).performClick();
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_status_login).performClick();
        assertTrue(main.isFinishing());
    }
}
