/*
 * Runs registration inside a WebView. setContent loads the registration page and installs a client
 * that watches each navigation. When the page reaches the success URL, the user name is taken from
 * it and returned to the caller as the activity result. Leaving by the back key or the top-left
 * button returns the same result code without a name.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.config.NetConstant;
import com.norveto.pengyun.manage.JqueryManager;
import com.norveto.pengyun.util.ValidateUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    private WebView contentWeb = null;
    private JqueryManager manager;
    private String web = null;
    private String recode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
        setContent();
        setListener();
    }


    @Override
    protected void initParams()
    {

    }

    @Override
    protected void init()
    {
        contentWeb = (WebView) findViewById(R.id.register_content);

        manager = JqueryManager.getInstance();
    }
    @Override
    protected void setContent()
    {
        web = NetConstant.REG_URL;
        setTop(R.drawable.menubar_return, -1, "注册");
        // recode is still null at this point, so the page loads without one.
        manager.requestUrl(this, contentWeb, recode, web);
        manager.setJqueryBaseSetting(contentWeb);
        manager.setJqueryScroll(contentWeb, false, false);
        // Installed after the load is started; navigations from then on pass through
        // shouldOverrideUrlLoading.
        contentWeb.setWebViewClient(client);
    }

    @Override
    protected void setListener()
    {
        menubarLeft.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Sets the empty result before finishing; the key is then still passed on to the
            // superclass.
            startActivity("");
            finish();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* 设置返回结果，带上注册的用户名 */
    private void startActivity(String userId)
    {
        // Despite its name this only sets the result: code 2 always, with "userId" added only for
        // a non-empty name.
        Intent intent = new Intent();
        if (!ValidateUtils.isNullStr(userId))
            intent.putExtra("userId", userId);
        setResult(2, intent);
    }
    
    private WebViewClient client = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // Example: "…loginMobileRegistSuccess.php?userName=abc&k=v" gives a start just after
            // the first "=" and an end at the first "&", so the name is "abc". This needs an "&"
            // after the name and no earlier "=".
            if (url.contains("login/loginMobileRegistSuccess.php?userName="))
            {
                int start = url.indexOf("=") + 1;
                int end = url.indexOf("&");
                String userName = url.substring(start, end);
                startActivity(userName);
                util.showToast(RegisterActivity.this, "注册成功");
                finish();
                // Returning true stops the WebView from loading the success page, since the screen
                // is closing.
                return true;
            }
            // Any other URL is left for the WebView to load as usual.
            return false;
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.menubarLeft:
            startActivity("");
            finish();
            break;
        default:
            break;
        }
    }
    
}
