/*
 * Feeds raw JSON login replies to LoginManager.parseJson and reads back SharedData and the latest
 * toast. Every reply is preceded by setLoginInfo on the LoginManager singleton, because the stored
 * password comes from there rather than from the reply. The refusal test reseeds a user and token
 * before each case so that clearing is visible for every one. The cases include a reply with no
 * code and a success code whose data is an empty string.
 */
package com.norveto.pengyun.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveto.pengyun.R;
import com.norveto.pengyun.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoginManager.parseJson over JsonParse: what a login reply stores, and what each refusal clears and says. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void login(String reply) {
        LoginManager manager = LoginManager.getInstance();
        manager.setLoginInfo(app, "13800000001", "123456", null, 0);
        manager.parseJson(app, reply, false);
    }

    @Test
    public void successStoresTheUserAndVipState() {
        login("{\"code\":\"2002\",\"data\":{\"userId\":\"13800000001\",\"mobile\":\"13800000001\","
                + "\"token\":\"t1\",\"isVip\":\"1\",\"vipDays\":30,\"nickName\":\"Ann\",\"sex\":2}}");
        // userId comes from the reply's data, but userPwd is the password given to setLoginInfo.
        assertEquals("13800000001", SharedData.readString(app, "userId"));
        assertEquals("123456", SharedData.readString(app, "userPwd"));
        assertEquals("t1", SharedData.readString(app, "token"));
        // isVip arrives as the string "1" and must be stored as boolean true, while vipDays
        // arrives and is stored as a number.
        assertTrue(SharedData.readBoolean(app, "isVip"));
        assertEquals(30, SharedData.readInt(app, "vipDays"));
        assertEquals(app.getString(R.string.loginSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsClearTheStoredUserWithTheirOwnMessage() {
        String[][] cases = {
                {"{\"code\":\"3010\"}", "密码错误，请重新登录"},
                {"{\"code\":\"3009\"}", "此账号未注册"},
                {"{\"code\":\"2005\"}", app.getString(R.string.loginStop)},
                {"{\"code\":\"9999\"}", app.getString(R.string.loginError)},
                {"{\"msg\":\"no code\"}", app.getString(R.string.serviceError)},
                {"{\"code\":\"2002\",\"data\":\"\"}", app.getString(R.string.serviceError)}};
        for (String[] c : cases) {
            // Reseeded for every case, so each clearing is shown on its own and is not left over
            // from the case before.
            SharedData.addString(app, "userId", "someone");
            SharedData.addString(app, "token", "old");
            login(c[0]);
            // The reply JSON is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0], "", SharedData.readString(app, "userId"));
            assertFalse(c[0], SharedData.readBoolean(app, "isVip"));
        }
    }
}
