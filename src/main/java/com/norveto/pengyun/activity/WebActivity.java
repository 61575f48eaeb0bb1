/*
 * Shows a web page in a WebView, with a title in the top bar and a share button. The URL, title
 * and image come from the intent extras, unless a push flag is stored in SharedData. In that case
 * the stored push values replace them, and all four keys are deleted so the next launch uses the
 * extras again. Sharing sends the same title, URL and image, plus a fixed summary, to
 * SharedManager.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.manage.JqueryManager;
import com.norveto.pengyun.manage.SharedManager;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView contentWeb;
	/**
	 * Never assigned here, so requestUrl always receives null for it.
	 */
	private String recode = null;

	private String url = null;
	private String title = null;
	private String imgUrl = null;

	// 管理类
	private JqueryManager manager;

	private SharedManager sharedManager = SharedManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_register);
		initParams();
		init();
		setContent();
		setListener();
	}

	@Override
	protected void initParams() {
		Intent i = getIntent();
		this.url = i.getStringExtra("url");
		this.title = i.getStringExtra("title");
		this.imgUrl = i.getStringExtra("imgUrl");

		String push_flag = SharedData.readString(this, "PUSH_FLAG");

		if (!ValidateUtils.isNullStr(push_flag)) {
			// 从push过来
			this.url = SharedData.readString(this, "PUSH_URL");
			this.title = SharedData.readString(this, "PUSH_TITLE");
			this.imgUrl = SharedData.readString(this, "PUSH_IMGURL");

			// Deleting the keys makes each stored push page open only once.
			SharedData.delValue(this, "PUSH_URL");
			SharedData.delValue(this, "PUSH_TITLE");
			SharedData.delValue(this, "PUSH_IMGURL");
			SharedData.delValue(this, "PUSH_FLAG");
		}
	}

	@Override
	protected void init() {
		contentWeb = (WebView) findViewById(R.id.register_content);
		manager = JqueryManager.getInstance();
	}

	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return, R.drawable.menubar_share, title + "");
		manager.requestUrl(WebActivity.this, contentWeb, recode, url);
		
		manager.setJqueryBaseSetting(contentWeb);
		manager.setJqueryScroll(contentWeb, false, false);

		// Loading the link in this view and returning true keeps navigation inside this WebView.
		contentWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
		menubarRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menubarLeft:
			finish();
			break;

		case R.id.menubarRight:
			shareClick();
			break;

		default:
			break;
		}
	}

	/**
	 * Shares whatever title, url and imgUrl were chosen in initParams, including push values.
	 */
	protected void shareClick() {
		String summary = "鹏云课堂";
		String courseName = title;
		String courseUrl = url;
		String courseImg = imgUrl;

		sharedManager.showShare(WebActivity.this, courseName, courseUrl,
				summary, courseImg);
	}

	@Override
	protected void onPause() {
		// Reloads the page each time the screen pauses, so returning to it shows a fresh load.
		contentWeb.reload();
		super.onPause();
	}
}
