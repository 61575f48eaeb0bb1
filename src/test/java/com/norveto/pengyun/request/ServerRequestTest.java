package com.norveto.pengyun.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.CourseBean;
import com.norveto.pengyun.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The app's request code (RequestData, NetRequest, JsonParse, LoginManager) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginStoresTheTokenAndASecondLoginMakesTheFirstStale() {
        Wait.logIn("13800000002", "654321");
        assertEquals("13800000002", SharedData.readString(app, "userId"));
        String first = SharedData.readString(app, "token");
        assertTrue(first.length() > 0);

        Wait.logIn("13800000002", "654321");
        String second = SharedData.readString(app, "token");
        assertNotEquals(first, second);

        Wait.Reply stale = new Wait.Reply();
        RequestData.checkUserStatus(app, stale, 2, "13800000002", first);
        Wait.Reply current = new Wait.Reply();
        RequestData.checkUserStatus(app, current, 2, "13800000002", second);
        // read as DetailDirectoryFragment.parseStatus reads it: "1" plays, "2" is "logged in elsewhere"
        assertEquals("1", JsonParse.getJsonNoClass(current.await(), "status").get("data"));
        assertEquals("2", JsonParse.getJsonNoClass(stale.await(), "status").get("data"));
    }

    @Test
    public void wrongPasswordAndUnknownUserGetTheirMessages() {
        Wait.logIn("13800000002", "wrong-pwd");
        assertEquals("密码错误，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedData.readString(app, "userId"));
        Wait.logIn("13900000000", "123456");
        assertEquals("此账号未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void courseListPagesCarryTheTotalCount() {
        Wait.Reply page1 = new Wait.Reply();
        RequestData.requestVipNetCourse(app, -1, null, null, null, null, -1, -1, 0, 3, page1, 1);
        Map<String, Object> first = JsonParse.getJsonList(page1.await(), CourseBean.class);
        Wait.Reply page2 = new Wait.Reply();
        RequestData.requestVipNetCourse(app, -1, null, null, null, null, -1, -1, 3, 3, page2, 1);
        Map<String, Object> second = JsonParse.getJsonList(page2.await(), CourseBean.class);

        int total = (Integer) first.get("cnt");
        assertEquals(total, second.get("cnt"));
        List<?> a = (List<?>) first.get("data"), b = (List<?>) second.get("data");
        assertEquals(3, a.size());
        assertTrue(total > 3);
        assertNotEquals(((CourseBean) a.get(0)).getCourseId(), ((CourseBean) b.get(0)).getCourseId());
    }
}
