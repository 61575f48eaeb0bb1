package com.norveto.pengyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.norveto.pengyun.manage.LoginManager;
import com.norveto.pengyun.request.NetRequest;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the main looper while the app's Volley requests reach the server replacement; logs in and reads screens as the tests need. */
public final class Wait {

    public interface Condition {
        boolean met();
    }

    /** Idles the main looper until the condition holds (10 s at most); false when it never did. */
    public static boolean until(Condition condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Logs in through the app's LoginManager as LoginActivity does; returns the server's reply. */
    public static String logIn(String user, String pwd) {
        Reply reply = new Reply();
        LoginManager.getInstance().setLoginInfo(RuntimeEnvironment.getApplication(), user, pwd, reply, 1);
        String text = reply.await();
        LoginManager.getInstance().parseJson(RuntimeEnvironment.getApplication(), text, false);
        return text;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of DialogManager's latest notice, or null when none is shown. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.dialog_status_content);
        return t == null ? null : t.getText().toString();
    }

    /** Fails the requests in flight as NetRequest reports a failure to the owner's mResponse. */
    public static void failRequests(Object owner) {
        NetRequest.getInstance(RuntimeEnvironment.getApplication()).cancelAll(request -> !(request instanceof ImageRequest));
        ReflectionHelpers.<NetRequest.ResponseBack>getField(owner, "mResponse").onResponseError("请求失败");
    }

    /** A ResponseBack that keeps the reply of one request. */
    public static class Reply implements NetRequest.ResponseBack {
        public volatile JSONObject response;
        public volatile Object error;

        @Override
        public void onResponseSuccess(JSONObject response, int what) {
            this.response = response;
        }

        @Override
        public void onResponseError(Object tag) {
            error = tag;
        }

        /** Waits for the reply and returns its text; fails on a network error or a time-out. */
        public String await() {
            if (!until(() -> response != null || error != null) || response == null)
                throw new AssertionError("no reply: " + error);
            return response.toString();
        }
    }

    private Wait() {
    }
}
