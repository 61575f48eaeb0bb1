package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.CourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Browsing from the main screen: home tab, courses tab, course list filters and paging, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCoursesTest {

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static MainActivity main() {
        return start(MainActivity.class, null);
    }

    /** Follows the next screen the activity started, checking its class. */
    private static Intent next(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String courseId(Intent intent) {
        return ((CourseBean) intent.getSerializableExtra("courseBean")).getCourseId();
    }

    private static AdapterView<?> grid(View root, int id) {
        return (AdapterView<?>) root.findViewById(id);
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    /** Titles in a list screen's course list, once its reply came. */
    private static List<String> titles(Activity a) {
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.fragment_list);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<String>();
        if (adapter == null) return titles;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CourseBean) titles.add(((CourseBean) item).getTitle());
        }
        return titles;
    }

    private static List<String> awaitTitles(Activity a, int count) {
        assertTrue("rows: " + titles(a), Wait.until(() -> titles(a).size() == count));
        return titles(a);
    }

    private static boolean noContentShown(Activity a) {
        return a.findViewById(R.id.errorNoContent).getVisibility() == View.VISIBLE;
    }

    private static PullToRefreshBase.OnRefreshListener2<ListView> pull(Activity a) {
        return ReflectionHelpers.getField(a.findViewById(R.id.fragment_list), "mOnRefreshListener2");
    }

    @Test
    public void homeTabOpensBannerCategoryCourseAndMore() {
        MainActivity a = main();
        View root = a.findViewById(R.id.mainContent);
        ViewPager classifyPager = (ViewPager) root.findViewById(R.id.mainClassifyPager);
        ViewGroup blocks = (ViewGroup) root.findViewById(R.id.mainClassifyCourseRl);
        List<ImageView> banner = ReflectionHelpers.getField(
                a.getSupportFragmentManager().findFragmentById(R.id.mainContent), "views");
        assertTrue(Wait.until(() -> banner.size() == 5 && blocks.getChildCount() == 3
                && classifyPager.findViewById(R.id.mainClassify) != null));

        // banner: [last, c201, summer page, c301, first]
        banner.get(1).performClick();
        assertEquals("c201", courseId(next(a, DetailActivity.class)));
        banner.get(2).performClick();
        Intent web = next(a, WebActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("/page/summer.html"));
        assertEquals("暑期学习计划", web.getStringExtra("title"));

        // categories: 小学 and 初中 open their own course lists
        AdapterView<?> categories = grid(classifyPager, R.id.mainClassify);
        click(categories, 0);
        Intent primary = next(a, CourseListActivity.class);
        click(categories, 1);
        Intent junior = next(a, CourseListActivity.class);
        assertEquals(1, junior.getIntExtra("classifyPosition", -9));
        assertEquals(-1, junior.getIntExtra("subjectPosition", -9));
        assertEquals(3, awaitTitles(start(CourseListActivity.class, primary), 3).size());
        assertTrue(awaitTitles(start(CourseListActivity.class, junior), 3).contains("初中物理：力与运动"));

        // course blocks: title and image, a tap opens the course
        View block = blocks.getChildAt(1);
        assertEquals("初中", ((TextView) block.findViewById(R.id.mainClassifyCourseTxt)).getText().toString());
        AdapterView<?> courses = grid(block, R.id.mainClassifyCourseContent);
        View row = courses.getAdapter().getView(0, null, courses);
        assertEquals("初中数学：一次函数", ((TextView) row.findViewById(R.id.mainCourseName)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.mainCourseImg)).getDrawable() != null);
        click(courses, 1);
        assertEquals("c202", courseId(next(a, DetailActivity.class)));

        // "more" lists the quality courses
        root.findViewById(R.id.mainRecommendedMore).performClick();
        Intent more = next(a, SearchOrCollectActivity.class);
        assertEquals(6, more.getIntExtra("currentView", -1));
        assertEquals(5, awaitTitles(start(SearchOrCollectActivity.class, more), 5).size());
    }
}
