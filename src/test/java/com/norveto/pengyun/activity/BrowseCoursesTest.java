/*
 * Drives browsing from MainActivity against stub replies: the home tab's banner, category grid,
 * course blocks and quality-course pager, the courses tab, CourseListActivity's filters, sorting
 * and paging, and the search dialog with SearchOrCollectActivity. Each screen is built with
 * Robolectric. A tap records the next started intent, and next() parcels it before the following
 * screen is built from it, so extras arrive the way a device delivers them. Replies arrive
 * asynchronously and are polled for through Wait.until. titles() reads course titles out of the
 * list adapter, and pull() reaches the pull-to-refresh listener by reflection, so pulls are
 * simulated without touch gestures.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Browsing from the main screen: home tab, courses tab, course list filters and paging, search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCoursesTest {

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the screen is
        // laid out and has sent its first requests when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static MainActivity main() {
        return start(MainActivity.class, null);
    }

    /** The next screen the activity started, checked by class, with its extras parcelled as a device delivers them. */
    private static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each next() consumes one start;
        // a second call without a new tap gets null and fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // A write to and a read from a Parcel copies the extras as a device would, so Serializable
        // extras such as courseBean come back as new objects rather than the sender's instances.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to the start is needed, or createFromParcel would begin reading after the data
        // just written.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return delivered;
    }

    private static String courseId(Intent intent) {
        return ((CourseBean) intent.getSerializableExtra("courseBean")).getCourseId();
    }

    private static AdapterView<?> grid(View root, int id) {
        return (AdapterView<?>) root.findViewById(id);
    }

    private static void click(AdapterView<?> list, int position) {
        // With a null view, the position also serves as the row id, so the click listeners must
        // work from the position alone.
        list.performItemClick(null, position, position);
    }

    /** Titles in a list screen's course list, once its reply came. */
    private static List<String> titles(Activity a) {
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.fragment_list);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        List<String> titles = new ArrayList<String>();
        // No adapter yet means no reply has been bound; this yields an empty list, so waits keep
        // polling instead of throwing.
        if (adapter == null) return titles;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items of other types are skipped, so the count is of course rows only.
            if (item instanceof CourseBean) titles.add(((CourseBean) item).getTitle());
        }
        return titles;
    }

    private static List<String> awaitTitles(Activity a, int count) {
        // The failure message lists the titles seen at that moment, to show how far loading got
        // before the wait gave up.
        assertTrue("rows: " + titles(a), Wait.until(() -> titles(a).size() == count));
        return titles(a);
    }

    private static boolean noContentShown(Activity a) {
        return a.findViewById(R.id.errorNoContent).getVisibility() == View.VISIBLE;
    }

    /** What the list hears when the user pulls it down or up. */
    private static PullToRefreshBase.OnRefreshListener2<ListView> pull(Activity a) {
        return pull(a.findViewById(R.id.fragment_list));
    }

    static PullToRefreshBase.OnRefreshListener2<ListView> pull(View list) {
        // Reads the listener the screen registered from the library's private field, which ties
        // this helper to that field name inside PullToRefreshBase.
        return ReflectionHelpers.getField(list, "mOnRefreshListener2");
    }

    /** Pulls the list up with no network; true when its spinner still turns two seconds later. */
    static boolean spinsOffline(View root, int id) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network for the rest of the test, the tests call this helper last.
        shadowOf(cm).setActiveNetworkInfo(null);
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(id);
        // as a released pull leaves it: refreshing, then the listener hears the pull-up
        list.setRefreshing(false);
        pull(list).onPullUpToRefresh(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tests expect false: with no network, a pull-up has to stop its spinner within two
        // seconds rather than spin forever.
        return list.isRefreshing();
    }

    @Test
    public void homeTabOpensBannerCategoryCourseAndMore() {
        // The controller is kept so the activity can be re-created at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        View root = a.findViewById(R.id.mainContent);
        ViewPager classifyPager = (ViewPager) root.findViewById(R.id.mainClassifyPager);
        ViewGroup blocks = (ViewGroup) root.findViewById(R.id.mainClassifyCourseRl);
        ViewPager recommendPager = (ViewPager) root.findViewById(R.id.mainRecommendedPager);
        // The home fragment's private views list is read once and then polled, which works only if
        // the fragment fills this same list rather than replacing it.
        List<ImageView> banner = ReflectionHelpers.getField(
                a.getSupportFragmentManager().findFragmentById(R.id.mainContent), "views");
        // Waits for all four home parts together: five banner views, three course blocks, the
        // first category page and the quality pager's adapter.
        assertTrue(Wait.until(() -> banner.size() == 5 && blocks.getChildCount() == 3
                && classifyPager.findViewById(R.id.mainClassify) != null && recommendPager.getAdapter() != null));

        // banner: [last, c201, summer page, c301, first]
        banner.get(1).performClick();
        assertEquals("c201", courseId(next(a, DetailActivity.class)));
        banner.get(2).performClick();
        Intent web = next(a, WebActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("/page/summer.html"));
        assertEquals("暑期学习计划", web.getStringExtra("title"));

        // categories: 小学 and 初中 open their own course lists
        AdapterView<?> categories = grid(classifyPager, R.id.mainClassify);
        assertNull(categories.getItemAtPosition(categories.getCount() - 1)); // the 全部 tile holds no category
        click(categories, 0);
        Intent primary = next(a, CourseListActivity.class);
        click(categories, 1);
        Intent junior = next(a, CourseListActivity.class);
        // -9 as the default tells a missing extra apart from -1, which the category tiles send
        // when no subject is chosen.
        assertEquals(1, junior.getIntExtra("classifyPosition", -9));
        assertEquals(-1, junior.getIntExtra("subjectPosition", -9));
        // Each list screen built from its intent loads its own reply; the first category lists
        // three courses.
        assertEquals(3, awaitTitles(start(CourseListActivity.class, primary), 3).size());
        assertTrue(awaitTitles(start(CourseListActivity.class, junior), 3).contains("初中物理：力与运动"));

        // course blocks: title and image, a tap opens the course
        View block = blocks.getChildAt(1);
        assertEquals("初中", ((TextView) block.findViewById(R.id.mainClassifyCourseTxt)).getText().toString());
        AdapterView<?> courses = grid(block, R.id.mainClassifyCourseContent);
        // Inflates row 0 straight from the adapter with no recycled view, without laying out the
        // grid.
        View row = courses.getAdapter().getView(0, null, courses);
        assertEquals("初中数学：一次函数", ((TextView) row.findViewById(R.id.mainCourseName)).getText().toString());
        // Checks only that some drawable is set; a placeholder also passes.
        assertTrue(((ImageView) row.findViewById(R.id.mainCourseImg)).getDrawable() != null);
        click(courses, 1);
        assertEquals("c202", courseId(next(a, DetailActivity.class)));

        // quality courses, two a page after a blank one: c101 c102 | c201 c202 | c301
        Fragment second = ((FragmentPagerAdapter) recommendPager.getAdapter()).getItem(2);
        // The pager adapter can hand back the fragment before its view exists, so the grid is read
        // only once the view is there.
        assertTrue(Wait.until(() -> second.getView() != null));
        click(grid(second.getView(), R.id.mainClassify), 1);
        assertEquals("c202", courseId(next(a, DetailActivity.class)));

        // "more" lists the quality courses
        root.findViewById(R.id.mainRecommendedMore).performClick();
        Intent more = next(a, SearchOrCollectActivity.class);
        assertEquals(6, more.getIntExtra("currentView", -1));
        assertEquals(5, awaitTitles(start(SearchOrCollectActivity.class, more), 5).size());

        // re-created as after a rotation, the category and quality-course pages the system
        // made anew keep their items
        android.support.v4.app.FragmentManager fm = controller.recreate().get().getSupportFragmentManager();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so the restored page 0 and page 2 are found without going through the adapter.
        Fragment categories2 = fm.findFragmentByTag("android:switcher:" + R.id.mainClassifyPager + ":0");
        Fragment quality = fm.findFragmentByTag("android:switcher:" + R.id.mainRecommendedPager + ":2");
        // Non-zero counts show that the re-made fragments bound their items again; 2 matches the
        // c201 c202 page.
        assertEquals(4, grid(categories2.getView(), R.id.mainClassify).getCount());
        assertEquals(2, grid(quality.getView(), R.id.mainClassify).getCount());
    }

    /** Courses tab, block of one category: its name view and its subject grid. */
    private static View courseBlock(MainActivity a, int index) {
        // Clicks the courses tab on every call, so the helper works again after other screens were
        // opened; it returns once the three category blocks exist.
        a.findViewById(R.id.courseBtn).performClick();
        assertTrue(Wait.until(() -> a.findViewById(R.id.fragmentAllCourseRl) != null
                && ((ViewGroup) a.findViewById(R.id.fragmentAllCourseRl)).getChildCount() == 3));
        return ((ViewGroup) a.findViewById(R.id.fragmentAllCourseRl)).getChildAt(index);
    }

    @Test
    public void coursesTabOpensASubjectOrAWholeCategory() {
        MainActivity a = main();
        View primary = courseBlock(a, 0);
        assertEquals("小学 Primary", ((TextView) primary.findViewById(R.id.fragmentClassifyName)).getText().toString());
        // Position 1 of the first category's subject grid sends subjectPosition 1, and the list
        // then shows one course with the subject button reading 数学. Clicking a category name
        // instead sends -1 and shows the category's name on that button.
        click(grid(primary, R.id.fragmentClassifyGrid), 1);
        Intent maths = next(a, CourseListActivity.class);
        assertEquals(1, maths.getIntExtra("subjectPosition", -9));
        CourseListActivity list = start(CourseListActivity.class, maths);
        assertEquals("[小学数学：四则运算]", awaitTitles(list, 1).toString());
        assertEquals("数学", ((TextView) list.findViewById(R.id.courseListSubjectBtn)).getText().toString());

        View junior = courseBlock(a, 1);
        junior.findViewById(R.id.fragmentClassifyName).performClick();
        Intent all = next(a, CourseListActivity.class);
        assertEquals(-1, all.getIntExtra("subjectPosition", -9));
        list = start(CourseListActivity.class, all);
        assertEquals(3, awaitTitles(list, 3).size());
        assertEquals("初中", ((TextView) list.findViewById(R.id.courseListSubjectBtn)).getText().toString());
    }

    private static ListView popList(CourseListActivity a, int button, int list) {
        a.findViewById(button).performClick();
        // The popup is taken from the application's shadow, and asserting isShowing confirms that
        // this click opened it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return (ListView) pop.getContentView().findViewById(list);
    }

    @Test
    public void courseListFiltersSortsAndPagesThroughTheServer() {
        MainActivity main = main();
        courseBlock(main, 2).findViewById(R.id.fragmentClassifyName).performClick();
        CourseListActivity a = start(CourseListActivity.class, next(main, CourseListActivity.class));
        // The first reply fills one page of 15 rows.
        assertEquals(15, awaitTitles(a, 15).size());

        // pull-up loads page two up to the total, then only says all is loaded
        pull(a).onPullUpToRefresh(null);
        // Page two adds 2 rows, so 15 + 2 = 17 reaches the total, and the next pull-up only
        // toasts.
        assertEquals(17, awaitTitles(a, 17).size());
        pull(a).onPullUpToRefresh(null);
        // Idles two seconds so the all-loaded toast, which may be posted with a delay, has shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(17, titles(a).size());
        // pull-down reloads the first page
        pull(a).onPullDownToRefresh(null);
        assertEquals(15, awaitTitles(a, 15).size());
        // a pull-up that failed is asked for again by the next one
        pull(a).onPullUpToRefresh(null);
        // The pending pull-up request is made to fail, so 15 rows stay until the next pull-up asks
        // for page two again.
        Wait.failRequests(a);
        pull(a).onPullUpToRefresh(null);
        assertEquals(17, awaitTitles(a, 17).size());

        // Sort option 1 and then option 2 each reorder the list; the waits poll until the expected
        // title is first.
        click(popList(a, R.id.courseListSortingBtn, R.id.popRightSorftingList), 1);
        assertTrue(Wait.until(() -> titles(a).indexOf("Python编程练习15") == 0));
        click(popList(a, R.id.courseListSortingBtn, R.id.popRightSorftingList), 2);
        assertTrue(Wait.until(() -> titles(a).indexOf("Python编程零基础") == 0));

        // 技能 / 摄影 has no course: the old rows go at once, then the no-content view
        click(popList(a, R.id.courseListSubjectBtn, R.id.popRightList), 3);
        ListView rows = ((PullToRefreshListView) a.findViewById(R.id.fragment_list)).getRefreshableView();
        // Right after the click, the ListView's count equals its adapter's count, meaning the
        // adapter change was already announced; a mismatch would mean stale rows left on screen.
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
        assertTrue(Wait.until(() -> noContentShown(a) && titles(a).isEmpty()));
        // another category and subject: 小学 / 数学
        ListView subjects = popList(a, R.id.courseListSubjectBtn, R.id.popRightList);
        // The category list sits beside the subject list in the same popup, so it is found through
        // their shared parent; category 0 with subject 2 gives the single 小学数学 course.
        click((ListView) ((View) subjects.getParent()).findViewById(R.id.popLeftList), 0);
        click(subjects, 2);
        assertEquals("[小学数学：四则运算]", awaitTitles(a, 1).toString());
        // The menu bar's centre shows the chosen category's name.
        assertEquals("小学", ((TextView) a.findViewById(R.id.menubarCenter)).getText().toString());

        // With a single course listed, position 1 opens it (c102), so the first course sits at
        // position 1 of the refreshable view.
        click(((PullToRefreshListView) a.findViewById(R.id.fragment_list)).getRefreshableView(), 1);
        assertEquals("c102", courseId(next(a, DetailActivity.class)));
        // The offline check runs last because it removes the network.
        assertFalse(spinsOffline(a.getWindow().getDecorView(), R.id.fragment_list));
    }

    /** Opens the search dialog from the main screen once its hot words came. */
    private static Dialog search(MainActivity a) {
        a.findViewById(R.id.menubarRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> hot = grid(dialog.getWindow().getDecorView(), R.id.popSearchHotContent);
        // the four hot words, padded to full rows of three
        assertTrue(Wait.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 6));
        // Position 3, the first tile of the second row, holds the hot word Python.
        assertEquals("Python", hot.getAdapter().getItem(3));
        return dialog;
    }

    private static SearchOrCollectActivity searchFor(MainActivity a, String keyword) {
        Dialog dialog = search(a);
        ((EditText) dialog.findViewById(R.id.searchMenubarCenter)).setText(keyword);
        dialog.findViewById(R.id.searchMenubarRight).performClick();
        Intent intent = next(a, SearchOrCollectActivity.class);
        assertEquals(4, intent.getIntExtra("currentView", -1));
        assertEquals(keyword, intent.getStringExtra("keyword"));
        return start(SearchOrCollectActivity.class, intent);
    }

    @Test
    public void searchByHotWordOrKeyword() {
        MainActivity a = main();
        Dialog dialog = search(a);
        // Hot-word tile 1 is 英语, whose search lists the two English courses.
        click(grid(dialog.getWindow().getDecorView(), R.id.popSearchHotContent), 1);
        Intent hot = next(a, SearchOrCollectActivity.class);
        assertEquals("英语", hot.getStringExtra("keyword"));
        assertEquals("[小学英语：自然拼读, 初中英语：时态精讲]",
                awaitTitles(start(SearchOrCollectActivity.class, hot), 2).toString());

        SearchOrCollectActivity python = searchFor(a, "Python");
        assertEquals(15, awaitTitles(python, 15).size());
        pull(python).onPullUpToRefresh(null);
        // As in the course list, a failed pull-up is retried by the next one, taking the rows from
        // 15 to 16.
        Wait.failRequests(python);
        pull(python).onPullUpToRefresh(null);
        assertEquals(16, awaitTitles(python, 16).size());
        // a row re-used while the cover of its former course is on the way keeps the new course's
        ListView lv = ((PullToRefreshListView) python.findViewById(R.id.fragment_list)).getRefreshableView();
        // Builds the last course row fresh and waits until its cover has replaced the default
        // drawable.
        View row = lv.getAdapter().getView(16, null, lv);
        ImageView cover = row.findViewById(R.id.courseImg);
        assertTrue(Wait.until(() -> { // ImageLoader hands replies over after a 100 ms delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.main_course_def;
        }));
        Bitmap last = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // The row is re-bound to position 10 and back to 16, so a cover request for position 10
        // may still be in flight; the same Bitmap object must remain after the replies settle.
        lv.getAdapter().getView(10, row, lv);
        lv.getAdapter().getView(16, row, lv);
        // A wall-clock deadline of 1.5 s bounds this loop, which only idles the looper in 100 ms
        // steps; its result is ignored.
        long settled = System.currentTimeMillis() + 1500;
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return System.currentTimeMillis() > settled;
        });
        assertSame(last, ((BitmapDrawable) cover.getDrawable()).getBitmap());

        // 化学 matches no course, so the screen shows the no-content view with no rows.
        SearchOrCollectActivity none = searchFor(a, "化学");
        assertTrue(Wait.until(() -> noContentShown(none)));
        assertTrue(titles(none).isEmpty());

        dialog = search(a);
        // Submitting an empty keyword gives a toast and starts no screen.
        dialog.findViewById(R.id.searchMenubarRight).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Reuses the Python results screen for the offline pull-up check.
        assertFalse(spinsOffline(python.getWindow().getDecorView(), R.id.fragment_list));
    }
}
