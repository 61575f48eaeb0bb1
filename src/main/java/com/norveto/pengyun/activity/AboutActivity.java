/*
 * Shows the about screen: the version name, a fixed HTML contact block flattened to plain text,
 * and an introduction fetched from the server. onCreate runs init before setContent because
 * setContent writes into the views that init looks up. request then opens a progress dialog, which
 * the shared callback closes on both success and error.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.update.UpdateVersion;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to getAboutContent; the callback ignores it because this screen sends
	 * only one request.
	 */
	private final static int CONTENT_WHAT = 1; //关于我们内容
	
	private TextView contentTxt; //简介
	private TextView emailTxt; //邮箱等
	private TextView versionTxt; //版本号
	private MyUtil util; //公共方法
	private CustomProgressDialog progressSPDialog; //自定义ProgressDialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.initParams();
		this.init();
		this.setContent();
		this.setListener();
		this.request();
	}

	@Override
	protected void initParams() {
	}
	
	@Override
	protected void init() {
		contentTxt = (TextView) this.findViewById(R.id.activity_about_synopsis_txt);
		emailTxt = (TextView) this.findViewById(R.id.activity_about_email_txt);
		versionTxt = (TextView) findViewById(R.id.activity_about_version);
		util = MyUtil.getInstance();
	}
	
	@Override
	protected void setContent() {
		this.setTop(R.drawable.menubar_return, -1, "关于我们");
		versionTxt.setText("V " + UpdateVersion.getCurrentVersionName(this));
		String email = "<div><p>电视端：大麦电视/大麦盒子→教育频道→鹏云课堂</p><p>PC端：www.edu-site.example</p><p>邮箱：contact@mail.example</p></div>";
		// Html.fromHtml turns each paragraph into text separated by blank lines; replacing double
		// newlines with single ones keeps the lines tight.
		String htmlEmail = Html.fromHtml(email).toString().replace("\n\n", "\n");
		emailTxt.setText(htmlEmail);
	}
	
	/**
	 * 获取关于我们内容
	 */
	private void request() {
		progressSPDialog = util.startProgressDialog(progressSPDialog, this);
		RequestData.getAboutContent(this, mResponse, CONTENT_WHAT);
	}
	
	/**
	 * 获取关于我们内容回调
	 */
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			// The JSON object is turned back into a string because parseJson works on text.
			parseJson(jsonObject.toString());
		}

		@Override
		public void onResponseError(Object object) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(AboutActivity.this, getString(R.string.requestError));
		}
	};

	/**
	 * 解析获取关于我们内容
	 * @param response 返回的数据
	 */
	private void parseJson(String response){
		// The dialog is closed first so it disappears even when the response is empty or has no
		// content.
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if(!ValidateUtils.isNullStr(response)){
			Map<String,Object> contentMap = JsonParse.getJsonNoClass(response, "aboutContent");
			String code = (String) contentMap.get("code");
			// Code "1004" is shown as a no-data toast; any other code falls through to reading
			// data, which is rendered as HTML only when it is non-empty.
			if("1004".equals(code)){
				util.showToast(AboutActivity.this, getString(R.string.noData));
			}else{
				Object data = contentMap.get("data");
				if(!ValidateUtils.isNullStr(data)){					
					String content = (String) data;
					contentTxt.setText(Html.fromHtml(content));
				}
			}
		}
	}
	
	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menubarLeft: //返回
			this.finish();
			break;
		}
	}

}
