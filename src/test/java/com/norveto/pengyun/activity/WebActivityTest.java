/*
 * Drives MainActivity's banner fragment to its web-type banner and follows the intent it starts
 * into WebActivity. The test checks that WebActivity shows the banner's title and loads the same
 * url in its WebView. It also checks that sharing hands the title and url to a send chooser, and
 * that the left menu button finishes the activity. The intent from the banner click is reused to
 * build WebActivity, so one url is traced through every step.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home banner of the web type opens its page and title in WebActivity; share hands them on; back leaves. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void bannerOpensThePageWhichSharesAndLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment banner = main.getFragmentManager().findFragmentById(R.id.mainShuffling);
        // The banner fragment's root view holds its ViewPager as the first child.
        ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
        // Banner data arrives asynchronously, so this waits until the adapter has at least one
        // page.
        assertTrue(Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
        // Pager page 2 is the server's second banner (the cycling pager keeps a copy at each end): the web page.
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // The url itself is the failure message, so a wrong page is visible in the report.
        assertTrue(url, url.endsWith("/page/summer.html"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("暑期学习计划", ((TextView) web.findViewById(R.id.menubarCenter)).getText().toString());
        // getLastLoadedUrl proves the WebView was asked to load exactly the url from the intent.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.register_content)).getLastLoadedUrl());

        web.findViewById(R.id.menubarRight).performClick();
        Intent chooser = shadowOf(web).getNextStartedActivity();
        // The share button starts a chooser, and the actual ACTION_SEND intent travels inside it
        // as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("暑期学习计划", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        web.findViewById(R.id.menubarLeft).performClick();
        // isFinishing turns true as soon as finish() is called, without driving the lifecycle
        // further.
        assertTrue(web.isFinishing());
    }
}
