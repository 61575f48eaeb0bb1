/*
 * Shows the VIP service agreement. onCreate sets up the screen and then asks the server for the
 * text. The reply is read as JSON, and its data is drawn as HTML in a scrolling TextView.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.Map;

import org.json.JSONObject;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Assigned in init; request and both reply paths use it, so init must run before request.
     */
    private MyUtil util = null;
    
    private TextView contentTxt = null;
    private static final int CONTENT_WHAT = 1;
    private CustomProgressDialog progressSPDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        initParams();
        init();
        setContent();
        setListener();
        // Last in onCreate because the reply path needs util and contentTxt, which init sets up.
        request();
    }

    @Override
    protected void initParams()
    {
    }

    @Override
    protected void init()
    {
        contentTxt = (TextView) findViewById(R.id.activity_protocol_content);
        util = MyUtil.getInstance();
    }

    @Override
    protected void setContent()
    {
        setTop(R.drawable.menubar_return, -1, "VIP服务协议");
        // Lets long agreement text scroll inside the TextView itself.
        contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void setListener()
    {
        menubarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.menubarLeft:
            finish();
            break;

        default:
            break;
        }
    }

    private void request()
    {
        progressSPDialog = util.startProgressDialog(progressSPDialog, this);
        RequestData.getProtocolByVIP(this, mResponse, CONTENT_WHAT);
    }

    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack()
    {
        @Override
        public void onResponseSuccess(JSONObject json, int what)
        {
            // The what tag is ignored because this screen sends only one request.
            parseJson(json.toString());
        }

        @Override
        public void onResponseError(Object json)
        {
            progressSPDialog = util.stopProgressDialog(progressSPDialog);
            util.showToast(ProtocolActivity.this,
                    getString(R.string.requestError));
        }
    };

    private void parseJson(String json)
    {
        // The dialog is closed before any check, so it goes away on every reply.
        progressSPDialog = util.stopProgressDialog(progressSPDialog);
        if (ValidateUtils.isNullStr(json))
            return;
        Map<String, Object> contentMap = JsonParse.getJsonNoClass(json,
                "content");
        String code = (String) contentMap.get("code");
        // Code "1004" shows a no-data toast; any other code goes on to read data.
        if ("1004".equals(code))
        {
            util.showToast(this, getString(R.string.noData));
        }
        else
        {
            Object data = contentMap.get("data");
            // An empty data field leaves the text view blank without a message.
            if (ValidateUtils.isNullStr(data))
                return;
            String content = (String) data;
            contentTxt.setText(Html.fromHtml(content));
        }
    }
}
