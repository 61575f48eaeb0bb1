/*
 * Configures a WebView through one shared instance. requestUrl turns on JavaScript, exposes the
 * given Context to page scripts under the name recode and loads url. The other methods set scroll
 * bars, cache mode, zoom and layout on the same view, and each can be called on its own.
 */
package com.norveto.pengyun.manage;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JqueryManager {

    private static JqueryManager jaqueryManager = null;
    private static Lock lock = new ReentrantLock();

    @JavascriptInterface
    public static JqueryManager getInstance() {
        if (jaqueryManager == null) {
            lock.lock();
            if (jaqueryManager == null)
                jaqueryManager = new JqueryManager();
            lock.unlock();
        }
        return jaqueryManager;
    }

    /**
     * 
     * 设置基本请求
     * 
     * @param web
     * @param recode
     *            : JS接口名
     */
    @JavascriptInterface
    public void requestUrl(final Context context, WebView web, String recode, String url) {
        // A null WebView skips everything. A null recode skips only the bridge and a null url
        // skips only loading, so settings can be applied without loading a page.
        if (web != null) {
            WebSettings webSettings = web.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The bridge is registered before loadUrl because an added interface only becomes
            // visible to page scripts on the next page load.
            if (recode != null)
                web.addJavascriptInterface(context, recode);
            if (url != null)
                web.loadUrl(url);
            // The view's own state is left out when the Activity saves its instance state.
            web.setSaveEnabled(false);
        }
    }

    /**
     * 
     * 设置滚动条
     * 
     * @param isHScrollBar
     *            : 横向滚动条
     * @param isVScrollBar
     *            : 竖向
     */
    @JavascriptInterface
    public void setJqueryScroll(WebView web, boolean isHScrollBar, boolean isVScrollBar) {
        // Overlay style draws the bars over the page inside the content area instead of reserving
        // padding for them.
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        /* 横向滚动条 */
        web.setHorizontalScrollBarEnabled(isHScrollBar);

        /* 竖向滚动条 */
        web.setVerticalScrollBarEnabled(isVScrollBar);

    }

    @JavascriptInterface
    public void setJqueryCache(WebView web, boolean isCache, String cachePath) {
        // WebView no longer has an Application Cache (removed in API 33), so there is nothing to set.
    }

    /**
     * 
     * 设置基本配置
     * 
     */
    @JavascriptInterface
    public void setJqueryBaseSetting(WebView web) {
        /* 默认缓存模式 */
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        /* 关闭缩放 */
        web.getSettings().setSupportZoom(false);
        web.getSettings().setBuiltInZoomControls(false);

        // 缩小开始时的屏幕 自适应
        web.getSettings().setUseWideViewPort(true);
        /*
         * WebView对于排版有四种模式。分别为： NORMAL : 正常排版 SINGLE_COLUMN : 单列排版 NARROW_COLUMNS :
         * 小尺寸单列排版 TEXT_AUTOSIZING : 自动调整文字大小
         */
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        web.getSettings().setLoadWithOverviewMode(true);

    }

}
