/*
 * Robolectric tests of the account features, driven through the app's activities against the
 * course server. They cover login and its error toasts, automatic re-login at start, logout,
 * registration through the WebView, password reset with a texted code, password change, sex and
 * nickname, avatar cropping and upload, and choosing a city from the list or by location. Each
 * test makes its own account with a random phone. Results are checked on screen and in the
 * server's own login reply through serverUser. Replies arrive through Volley on the main looper,
 * so the helpers wait for toasts and dialogs.
 */
package com.norveto.pengyun.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norveto.pengyun.Wait.text;
import static com.norveto.pengyun.Wait.dialogText;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.pengyun.Backend;
import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.activity.AddressActivity;
import com.norveto.pengyun.activity.ChangePwdActivity;
import com.norveto.pengyun.activity.ClipImageActivity;
import com.norveto.pengyun.activity.ForgetPwdActivity;
import com.norveto.pengyun.activity.LoginActivity;
import com.norveto.pengyun.activity.MainActivity;
import com.norveto.pengyun.activity.ModifyNameActivity;
import com.norveto.pengyun.activity.PersonActivity;
import com.norveto.pengyun.activity.RegisterActivity;
import com.norveto.pengyun.bean.CityBean;
import com.norveto.pengyun.config.NetConstant;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The account jobs of the Me tab, run through the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application, used for resources and for reading SharedData.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the text directly; TextWatchers on the field still fire as they would for typing.
     */
    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Taps the view and returns the toast it leads to. */
    private static String toastAfterClick(View v) {
        // Toasts are counted before the click so the wait ends on a new toast, not an earlier one
        // with the same text. If none comes within 10 s, the latest toast so far, or null, is
        // returned and the caller's assert fails.
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        Wait.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and waits for DialogManager's notice with this text. */
    private static void clickForDialog(View v, String expected) {
        v.performClick();
        // The wait's result is ignored, so the assertEquals below reports the text actually shown.
        Wait.until(() -> expected.equals(dialogText()));
        assertEquals(expected, dialogText());
    }

    /** Logs in through LoginActivity's own button; returns the toast. */
    private static String login(String id, String pwd) {
        // A new LoginActivity for each call, so nothing from an earlier attempt carries over.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.loginPhoneId, id);
        type(a, R.id.loginPasswordId, pwd);
        return toastAfterClick(a.findViewById(R.id.loginBtnId));
    }

    /** The user as the server stores it (its login reply). */
    private JSONObject serverUser(String id, String pwd) throws Exception {
        Wait.Reply reply = new Wait.Reply();
        // Logs in directly through RequestData, bypassing the screens, to read the stored user:
        // fields such as sex, nickName, icoPath and city under "data".
        RequestData.requestLogin(app, id, pwd, reply, 0);
        return new JSONObject(reply.await()).getJSONObject("data");
    }

    private String freshUser(String pwd) {
        String phone = Backend.register(Backend.newPhone(), pwd);
        // This login goes through the screen, so SharedData holds the account for later screens.
        assertEquals(app.getString(R.string.loginSuccess), login(phone, pwd));
        return phone;
    }

    @Test
    public void logInShowsTheUserOnTheMeTabLogsInAgainAtStartAndLogsOut() {
        String phone = Backend.register(Backend.newPhone(), "abc123");
        // An empty id, an empty password, an unregistered phone and a wrong password each give
        // their own toast before the successful login.
        assertEquals(app.getString(R.string.noUserNumber), login("", "abc123"));
        assertEquals(app.getString(R.string.noPwd), login(phone, ""));
        assertEquals("此账号未注册", login(Backend.newPhone(), "abc123"));
        assertEquals("密码错误，请重新登录", login(phone, "abc124"));

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = a.findViewById(R.id.loginPasswordId);
        // Each tap of the eye button switches between a shown and a masked password.
        a.findViewById(R.id.loginSeePasswordId).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.loginSeePasswordId).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        assertEquals(app.getString(R.string.loginSuccess), login(phone, "abc123"));
        // The token from this login; a change to it later shows that MainActivity logged in again
        // by itself.
        String token = SharedData.readString(app, "token");
        // next start: MainActivity logs in by itself from the stored credentials (a new token)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Wait.until(() -> !token.equals(SharedData.readString(app, "token"))));
        main.findViewById(R.id.meBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Me tab shows the phone both as the phone and inside the user id label.
        assertEquals(phone, text(main, R.id.mePhone));
        assertEquals("用户ID:" + phone, text(main, R.id.meId));
        assertEquals("激活VIP，畅享全部课程", text(main, R.id.meVipInfoTxt));

        // Logout must clear the stored id and password and return the tab to its logged-out state,
        // with the exit button hidden.
        main.findViewById(R.id.meExit).performClick();
        assertEquals("", SharedData.readString(app, "userId"));
        assertEquals("", SharedData.readString(app, "userPwd"));
        assertEquals("登录/注册", text(main, R.id.meId));
        assertEquals(View.GONE, main.findViewById(R.id.meExit).getVisibility());
    }

    @Test
    public void registrationReturnsTheNewUserNameToTheLoginScreen() {
        String pwd = "abc123";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerBtnId).performClick();
        // Registration is opened for a result, so its result intent can be fed back to the login
        // screen below.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        WebView web = reg.findViewById(R.id.register_content);
        assertEquals(NetConstant.REG_URL, shadowOf(web).getLastLoadedUrl());

        // the page's form makes the account, then the page moves to the success address
        String phone = Backend.register(Backend.newPhone(), pwd);
        String success = "https://api.courses.example/login/loginMobileRegistSuccess.php?userName=" + phone
                + "&t=" + System.currentTimeMillis();
        // Simulates the page moving to the success address with the phone as userName. The
        // activity must then finish and toast 注册成功.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, success);
        assertTrue(reg.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Hands RegisterActivity's result back to LoginActivity, which must fill the phone field
        // from it.
        shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(phone, text(login, R.id.loginPhoneId));
        type(login, R.id.loginPasswordId, pwd);
        assertEquals(app.getString(R.string.loginSuccess), toastAfterClick(login.findViewById(R.id.loginBtnId)));
        assertEquals(phone, SharedData.readString(app, "userId"));
    }

    @Test
    public void resetPasswordWithTheTextedCode() {
        String newPwd = "new123";
        String phone = Backend.register(Backend.newPhone(), "abc123");
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View getCode = f.findViewById(R.id.forget_getcodeId), ok = f.findViewById(R.id.forget_getcode_okId);
        type(f, R.id.forget_phoneNumId, Backend.newPhone());
        // An unregistered phone is refused with a dialog before any code is sent.
        clickForDialog(getCode, "手机号码未注册，请确认");

        type(f, R.id.forget_phoneNumId, phone);
        assertEquals("验证码发送成功", toastAfterClick(getCode));
        // The code is the last one the server logged for this phone.
        String code = Backend.lastSmsCode(phone);
        // A wrong code that is sure to differ from the real one: 654321 if the real code is
        // 123456, otherwise 123456.
        type(f, R.id.forget_codeId, code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码输入错误，请重新输入！", toastAfterClick(ok));
        type(f, R.id.forget_codeId, code);
        ok.performClick();
        // After a correct code, the screen switches to password entry. The button must read 提交,
        // and the two fields are reused below for the new password and its repeat.
        assertTrue(Wait.until(() -> "提交".equals(((TextView) ok).getText().toString())));

        type(f, R.id.forget_phoneNumId, newPwd);
        type(f, R.id.forget_codeId, newPwd + "x");
        clickForDialog(ok, "两次密码输入不相同，请重新输入");
        type(f, R.id.forget_codeId, newPwd);
        clickForDialog(ok, "新密码设置成功");

        // The old password must now fail and the new one succeed.
        assertEquals("密码错误，请重新登录", login(phone, "abc123"));
        assertEquals(app.getString(R.string.loginSuccess), login(phone, newPwd));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        String newPwd = "new456";
        String phone = freshUser("abc123");
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        View ok = c.findViewById(R.id.change_pwd_ok);
        type(c, R.id.change_pwd_first, "abc123");
        type(c, R.id.change_pwd_two, newPwd);
        type(c, R.id.change_pwd_three, newPwd + "x");
        // A mismatched repeat is caught on the device with a toast.
        assertEquals("两次新密码不一致", toastAfterClick(ok));
        type(c, R.id.change_pwd_first, "wrong1");
        type(c, R.id.change_pwd_three, newPwd);
        // The request with the wrong old password is made to fail: Wait.failRequests cancels the
        // requests in flight and calls the activity's mResponse error callback. The activity must
        // then toast requestError and close its latest dialog.
        ok.performClick();
        Wait.failRequests(c);
        assertEquals(app.getString(R.string.requestError), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Sending the same wrong password again reaches the server, which must refuse it.
        clickForDialog(ok, "原密码错误");
        type(c, R.id.change_pwd_first, "abc123");
        clickForDialog(ok, "新密码设置成功");
        // A successful change must also update the stored password.
        assertEquals(newPwd, SharedData.readString(app, "userPwd"));

        assertEquals("密码错误，请重新登录", login(phone, "abc123"));
        assertEquals(app.getString(R.string.loginSuccess), login(phone, newPwd));
    }

    @Test
    public void sexAndNicknameAreSavedOnTheServerAndShown() throws Exception {
        String phone = freshUser("abc123");
        ActivityController<PersonActivity> pc = Robolectric.buildActivity(PersonActivity.class).setup();
        PersonActivity p = pc.get();
        // Each row gives the dialog option to tap, the sex value the server must store, and the
        // label the screen must show.
        Object[][] sexes = {{R.id.dialogSexWomanRl, 1, "女"}, {R.id.dialogSexBtnMan, 0, "男"}};
        for (Object[] s : sexes) {
            p.findViewById(R.id.personSexRl).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) s[0]).performClick();
            assertTrue(Wait.until(() -> s[2].equals(text(p, R.id.personSexSelect))));
            // After each choice, the server must hold the new value, read back through a fresh
            // login.
            assertEquals(s[1], serverUser(phone, "abc123").getInt("sex"));
        }

        String name = "小明";
        p.findViewById(R.id.personNameRl).performClick();
        ModifyNameActivity m = Robolectric.buildActivity(ModifyNameActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        // A name of only a space counts as empty.
        type(m, R.id.modifyTxt, " ");
        assertEquals("昵称不能为空，请填写昵称", toastAfterClick(m.findViewById(R.id.menubarRight)));
        type(m, R.id.modifyTxt, name);
        assertEquals("保存成功", toastAfterClick(m.findViewById(R.id.menubarRight)));
        assertTrue(m.isFinishing());
        // After PersonActivity is stopped and brought back, it must show the saved name.
        pc.pause().stop().restart().start().resume();
        assertEquals(name, text(p, R.id.personNameSelect));
        assertEquals(name, serverUser(phone, "abc123").getString("nickName"));
    }

    /**
     * Native graphics give real pixel data, which the picture written to disk and the colour check
     * at the end need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
        String phone = freshUser("abc123");
        PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
        String before = "";
        // Runs the gallery path, then the camera path.
        for (int source : new int[] {R.id.dialogPhoto, R.id.dialogCamera}) {
            p.findViewById(R.id.personPhoto).performClick();
            ShadowDialog.getLatestDialog().findViewById(source).performClick();
            Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
            // the device's gallery or camera gives a picture
            File picture = source == R.id.dialogCamera
                    ? new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                    : new File(app.getCacheDir(), "gallery.png");
            // A 300x200 picture, red for the gallery and blue for the camera, so the two uploads
            // can be told apart. It is written where the app will read it: the camera's
            // EXTRA_OUTPUT file, or a cache file whose Uri is returned as the gallery result.
            Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(source == R.id.dialogCamera ? Color.BLUE : Color.RED);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The camera result carries no data, since the picture is already at the output path.
            shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
                    source == R.id.dialogCamera ? null : new Intent().setData(Uri.fromFile(picture)));

            Intent toClip = shadowOf(p).getNextStartedActivityForResult().intent;
            assertEquals(ClipImageActivity.class.getName(), toClip.getComponent().getClassName());
            // visible() attaches the window, so ClipImageLayout is laid out and clip() has a frame
            // to cut.
            ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().visible().get();
            clip.findViewById(R.id.menubarRight).performClick();
            assertTrue(clip.isFinishing());
            shadowOf(p).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            // Gives posted work a second of looper time before waiting for the upload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // old is a final copy of before for the lambda; the wait ends when the stored image
            // URL differs from the previous round's.
            String old = before;
            assertTrue(Wait.until(() -> !old.equals(SharedData.readString(app, "userImgUrl"))));
            String url = SharedData.readString(app, "userImgUrl");
            assertTrue(url, url.startsWith("http://api.upload.example:"));
            assertEquals(url, serverUser(phone, "abc123").getString("icoPath"));
            Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.personPhoto)).getDrawable()).getBitmap();
            // The centre pixel of the shown avatar must be dominated by this round's colour, with
            // that channel above 200.
            int px = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            assertTrue(Integer.toHexString(px), (source == R.id.dialogCamera ? Color.blue(px) : Color.red(px)) > 200);
            before = url;
        }
    }

    @Test
    public void cityListIsSortedByPinyinFilteredAndTheChosenCityIsSaved() throws Exception {
        String phone = freshUser("abc123");
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().visible().get();
        ListView list = a.findViewById(R.id.cityList);
        String last = "A";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CityBean city = (CityBean) list.getAdapter().getItem(i);
            // Sort letters must never decrease down the list, starting from A. 重庆 and 厦门 begin
            // with characters that have more than one reading, and they must sort under C and X.
            assertTrue(city.getRegionName(), city.getSortLetters().compareTo(last) >= 0);
            last = city.getSortLetters();
            if (city.getRegionName().equals("重庆")) assertEquals("C", last);
            if (city.getRegionName().equals("厦门")) assertEquals("X", last);
        }
        assertEquals(44, list.getAdapter().getCount());

        View bar = a.findViewById(R.id.sidebar);
        // SideBar has 27 equal slots and X is index 23, so 23.5/27 of the height is the middle of
        // its slot.
        float y = bar.getHeight() * 23.5f / 27; // "X"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The DOWN alone must select the letter and fill the overlay TextView txt.
        assertEquals("X", text(a, R.id.txt));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the list must have scrolled so that its first visible row is an X city.
        assertEquals("X", ((CityBean) list.getAdapter().getItem(list.getFirstVisiblePosition())).getSortLetters());

        // A query with no match shows noCityNotice, and "hz" must bring 杭州 to the top.
        type(a, R.id.addressSearch, "zzz");
        assertEquals(View.VISIBLE, a.findViewById(R.id.noCityNotice).getVisibility());
        type(a, R.id.addressSearch, "hz");
        assertEquals(View.GONE, a.findViewById(R.id.noCityNotice).getVisibility());
        assertEquals("杭州", ((CityBean) list.getAdapter().getItem(0)).getRegionName());
        // Clicking the city must save it on the device and on the server and close the screen.
        // PersonActivity then shows the province before the city.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Wait.until(a::isFinishing));
        assertEquals("杭州", SharedData.readString(app, "city"));
        assertEquals("杭州", serverUser(phone, "abc123").getString("city"));
        PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("浙江杭州", text(p, R.id.personAddressSelect));
    }

    /** The device's geocoder: names the city of any fix. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Set by the test before the activity asks; each call returns one address with this
         * locality, whatever the coordinates.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationButtonShowsAndSavesTheCityOfTheLastFix() throws Exception {
        String phone = freshUser("abc123");
        // Location permission is granted up front. The first activity runs with no last known fix
        // and must show 定位失败.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddressActivity none = Robolectric.buildActivity(AddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败", text(none, R.id.addressGpsBtn));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        fix.setTime(System.currentTimeMillis());
        // The fix is stored as the GPS provider's last known location. Its coordinates do not
        // matter, because the geocoder returns locality anyway.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityGeocoder.locality = "深圳市";
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must show the city without the trailing 市 of the geocoder's 深圳市.
        assertEquals("深圳", text(a, R.id.addressGpsBtn));
        // Tapping the button must save that city just as a list choice does.
        a.findViewById(R.id.addressGpsBtn).performClick();
        assertTrue(Wait.until(a::isFinishing));
        assertEquals("深圳", SharedData.readString(app, "city"));
        assertEquals("深圳", serverUser(phone, "abc123").getString("city"));
    }
}
