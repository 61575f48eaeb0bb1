package com.norveto.pengyun;

import com.android.volley.RequestQueue;
import com.norveto.pengyun.jpush.MyApplication;
import com.norveto.pengyun.request.NetRequest;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as tests run it (robolectric.properties names it): each test gets its own Volley queue. NetRequest keeps
 * one queue for the process, and Volley holds every later request to a URL until the one in flight is delivered; a
 * delivery that Robolectric drops with the main looper at a test's end would hold that URL for the tests after it.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        RequestQueue old = ReflectionHelpers.getStaticField(NetRequest.class, "mQueue");
        if (old != null) old.stop();
        ReflectionHelpers.setStaticField(NetRequest.class, "mQueue", null);
        NetRequest.getInstance(this);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
