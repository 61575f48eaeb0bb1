/*
 * Lets the user change their nickname: the field starts with the name from the intent and the soft
 * keyboard is raised. Tapping the right top button sends the trimmed text, and a progress dialog
 * runs until the reply or an error. A reply whose code is not "1004" saves the new name under
 * "nickName" in shared preferences and closes the screen. initParams runs before setContent
 * because setContent writes currentName into the field.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改昵称界面
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {

	private final int WHAT_IMPROVE = 1;
	private ImageView menubarLeft;// 左键
	private TextView menubarRight, menubarCenter;// 右键、中间
	private EditText modifyTxt;// 要修改的文本框
	private ImageView modifyClear;// 清除内容
	private String currentName;// 之前的昵称
	private CustomProgressDialog progressSPDialog;
	/**
	 * Counts consecutive text changes that leave the length at exactly 10, reset by any other
	 * length.
	 */
	private int atLimitCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		initParams();
		init();
		setContent();
		setListener();
	}

	@Override
	protected void initParams() {
		currentName = getIntent().getStringExtra("currentName");
	}

	@Override
	protected void init() {
		menubarLeft = (ImageView) findViewById(R.id.menubarLeft);
		menubarRight = (TextView) findViewById(R.id.menubarRight);
		menubarCenter = (TextView) findViewById(R.id.menubarCenter);
		modifyTxt = (EditText) findViewById(R.id.modifyTxt);
		modifyClear = (ImageView) findViewById(R.id.modifyClear);
	}

	@Override
	protected void setContent() {
		menubarLeft.setImageResource(R.drawable.menubar_return);
		menubarCenter.setText("昵称修改");
		modifyTxt.setText(currentName + "");
		Editable etcharseq = modifyTxt.getText();

		if (!ValidateUtils.isNullStr(etcharseq)) {
			// Puts the cursor after the last character so typing continues the existing name.
			modifyTxt.setSelection(etcharseq.length());
		}
		setKeyBoard();
	}

	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
		menubarRight.setOnClickListener(this);
		modifyClear.setOnClickListener(this);
		modifyTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first change reaching 10 characters sets the count to 1 with no toast; a
				// further change that still leaves 10 makes it 2 and shows the limit toast.
				if (s.length() == 10) {
					atLimitCount++;
				} else {
					atLimitCount = 0;
				}

				if (atLimitCount > 1) {
					util.showToast(ModifyNameActivity.this, "最多10个字符");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清空编辑框
		case R.id.modifyClear:
			modifyTxt.setText("");
			setKeyBoard();
			break;
		// 返回左键
		case R.id.menubarLeft:
			finish();
			break;
		// 右键保存
		case R.id.menubarRight:
			String modify = modifyTxt.getText().toString().trim();
			if (!ValidateUtils.isNullStr(modify)) {
				request(modify);
			} else {
				Toast.makeText(this, "昵称不能为空，请填写昵称", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * Raises the soft keyboard for the field 300 ms later through postDelayed; used on setup and
	 * after the clear button empties the field.
	 */
	private void setKeyBoard() {
		modifyTxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) modifyTxt
						.getContext().getSystemService(
								ModifyNameActivity.this.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(modifyTxt, 0);
			}
		}, 300);
	}

	/**
	 * 发送昵称修改
	 */
	private void request(String modify) {
		// currentName takes the new value before the request so parseJson can save it once the
		// reply arrives.
		progressSPDialog = util.startProgressDialog(progressSPDialog, this);
		String userId = SharedData.readString(this, "userId");
		currentName=modify;
		// Sends only the nickname, with the other fields blank or -1.
		RequestData.improveUserInfo(this, mResponse, userId, "", -1, modify, "",
				WHAT_IMPROVE);
	}

	/**
	 * 修改昵称 回调Json数据 解析
	 * 
	 * @param response
	 */
	private void parseJson(String response) {
		// The progress dialog is stopped first; "1004" counts as failure and any other code as
		// success, while an empty response leaves the screen open with no message.
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if (!ValidateUtils.isNullStr(response)) {
			Map<String, Object> map = JsonParse.getJsonNoClass(response, "");
			String code = (String) map.get("code");
			if ("1004".equals(code)) {
				util.showToast(this, "保存失败");
			} else {
				util.showToast(this, "保存成功");
				SharedData.addString(this, "nickName", currentName);
				finish();
			}
		}
	}

	/**
	 * Both outcomes stop the progress dialog, so it never stays up after a reply or an error.
	 */
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			parseJson(jsonObject.toString());
		}

		@Override
		public void onResponseError(Object volleyError) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(ModifyNameActivity.this,
					getString(R.string.requestError));
		}
	};

}
