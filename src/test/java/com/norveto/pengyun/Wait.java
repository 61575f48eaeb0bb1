package com.norveto.pengyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norveto.pengyun.request.NetRequest;

import org.json.JSONObject;

/** Runs the main looper while the app's Volley requests reach the server replacement. */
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
