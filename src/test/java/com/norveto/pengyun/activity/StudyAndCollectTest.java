/*
 * Tests the My Study screen and the collections screen from end to end. Course state is first
 * built up through the DetailActivityTest helpers, and then each list screen is opened and its
 * rows are read back. Both tests share three static helpers: rows waits until a list's adapter is
 * filled, cell renders one adapter position to read a TextView, and size discounts header and
 * footer views. Each DetailActivity is torn down with done before the next screen is built.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norveto.pengyun.Backend;
import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.CourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My study (two tabs) and my collections: what the user did on the course page, listed from the server. */
@RunWith(RobolectricTestRunner.class)
public class StudyAndCollectTest {

    /**
     * Unwraps the plain ListView inside the PullToRefreshListView. It fails the test if the
     * adapter count never rises above one. The threshold is one rather than zero because position
     * 0 is not a course here: every cell call below reads the first course at position 1.
     */
    static ListView rows(View root) {
        ListView lv = ((PullToRefreshListView) root.findViewById(R.id.fragment_list)).getRefreshableView();
        assertTrue(Wait.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1));
        return lv;
    }

    /**
     * Asks the adapter for a new view at that position, passing no recycled view, and reads one
     * child's text. Positions include the header, so 1 is the first course.
     */
    static String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Counts data rows only. For example, an adapter count of 3 with one header and one footer
     * gives 1.
     */
    static int size(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Runs the remaining lifecycle steps so that one DetailActivity is fully closed before the
     * next one opens.
     */
    static void done(ActivityController<DetailActivity> c) {
        c.pause().stop().destroy();
    }

    @Test
    public void myStudyListsUnfinishedAndFinishedCoursesWithLessonsWatched() throws Exception {
        // Sets up the split the asserts rely on: three lessons of the course at list row 0 and one
        // lesson of the course at row 1. The first course is expected under finished with 3
        // learned, and the second under unfinished with 1 of 4.
        DetailActivityTest.vipUser();
        ActivityController<DetailActivity> c = DetailActivityTest.openFromList(0);
        for (int i = 0; i < 3; i++) DetailActivityTest.finishLesson(c.get(), i);
        done(c);
        c = DetailActivityTest.openFromList(1);
        DetailActivityTest.finishLesson(c.get(), 0);
        done(c);

        // setup() runs create, start and resume, so the pager and its fragments exist before they
        // are queried.
        ActivityController<MyStudyActivity> sc = Robolectric.buildActivity(MyStudyActivity.class).setup();
        MyStudyActivity study = sc.get();
        ViewPager pager = study.findViewById(R.id.myStudyPager);
        // instantiateItem hands back the page fragment already made for that position. Page 0
        // holds the unfinished list and page 1 the finished list, as the asserts below show.
        ListView unfinished = rows(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView());
        ListView finished = rows(((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView());
        assertEquals(1, size(unfinished));
        assertEquals(1, size(finished));
        assertEquals("小学数学：四则运算", cell(unfinished, 1, R.id.courseTitle));
        assertEquals("共4节", cell(unfinished, 1, R.id.courseNum));
        assertEquals("已学完1节", cell(unfinished, 1, R.id.courseStudiedNum));
        assertEquals("小学语文：古诗词诵读", cell(finished, 1, R.id.courseTitle));
        assertEquals("已学完3节", cell(finished, 1, R.id.courseStudiedNum));

        // after a pull-up, coming back to the screen reloads each list in place
        View unfinishedPage = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // A pull-up asks for a further page. The lifecycle round trip that follows must then
        // replace the rows rather than append to them, so the count stays at 1.
        BrowseCoursesTest.pull(unfinishedPage.findViewById(R.id.fragment_list)).onPullUpToRefresh(null);
        sc.pause().stop().restart().start().resume();
        // There is nothing to poll for, so this waits a fixed 1.5 seconds of wall-clock time for
        // any late load to land. The boolean from Wait.until is ignored.
        long settled = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > settled);
        assertEquals(1, size(unfinished));

        finished.performItemClick(null, 1, 0);
        // The click must start an activity whose courseBean extra is the clicked course, c101.
        Intent next = shadowOf(study).getNextStartedActivity();
        assertEquals("c101", ((CourseBean) next.getSerializableExtra("courseBean")).getCourseId());
        DetailActivity again = DetailActivityTest.open(next).get();
        // Each of the three lessons finished earlier reads back with learn state 1.
        for (int i = 0; i < 3; i++) assertEquals(1, again.beanList.get(i).getLearnState());

        // re-created as after a rotation, each page keeps its own list; a pull-up offline ends
        ViewPager turned = sc.recreate().get().findViewById(R.id.myStudyPager);
        // The recreated activity has a new pager, so the page is looked up again instead of
        // reusing the old views.
        View page = ((Fragment) turned.getAdapter().instantiateItem(turned, 1)).getView();
        assertEquals("小学语文：古诗词诵读", cell(rows(page), 1, R.id.courseTitle));
        assertFalse(BrowseCoursesTest.spinsOffline(page, R.id.fragment_list));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myCollectionsListTheCollectedCoursesNewestFirst() throws Exception {
        // Uses a newly registered user, and the asserts expect the list to hold just the two
        // courses collected below.
        DetailActivityTest.login(Backend.register(Backend.newPhone(), "abc123"));
        // Collects rows 0 and 2 in that order. With newest first, row 2's course (初中数学) must be
        // listed above row 0's (小学语文).
        for (int row : new int[] {0, 2}) {
            ActivityController<DetailActivity> c = DetailActivityTest.openFromList(row);
            c.get().findViewById(R.id.detailCollectBtn).performClick();
            // Waits until mIsCollect turns 1, so the collect request has been answered before the
            // activity is destroyed.
            assertTrue(Wait.until(() -> c.get().mIsCollect == 1));
            done(c);
        }
        // the Me tab opens it with currentView 5
        SearchOrCollectActivity a = Robolectric.buildActivity(SearchOrCollectActivity.class,
                new Intent().putExtra("currentView", 5)).setup().get();
        // This screen has no pager, so the list is searched for from the window's decor view.
        ListView lv = rows(a.getWindow().getDecorView());
        assertEquals(2, size(lv));
        assertEquals("初中数学：一次函数", cell(lv, 1, R.id.courseTitle));
        assertEquals("小学语文：古诗词诵读", cell(lv, 2, R.id.courseTitle));
        // a pull-up past the last page says all is loaded
        PullToRefreshListView list = a.findViewById(R.id.fragment_list);
        BrowseCoursesTest.pull(list).onPullUpToRefresh(list);
        // Advances the main looper clock by two seconds so the load and its toast can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已经全部加载完毕", ShadowToast.getTextOfLatestToast());

        // Position 1 is the newest collection, c201, and its detail page must show it as already
        // collected.
        lv.performItemClick(null, 1, 0);
        DetailActivity d = DetailActivityTest.open(shadowOf(a).getNextStartedActivity()).get();
        assertEquals("c201", d.bean.getCourseId());
        assertEquals("已收藏", Wait.text(d, R.id.detailCollectBtn));
    }
}
