/*
 * Activates a VIP card. The button handler reads the trimmed card number and password, rejects
 * either one when empty with a toast, and only with a network connection sends the activation with
 * the stored userId. The response callback lets PayManager.parseJson decide success. On success it
 * opens SuccessActivity with currentInt 2, sets result code 144 for the caller and closes itself.
 * The progress dialog opened in request is closed on both the success and error paths.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.manage.PayManager;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import org.json.JSONObject;

/**
 * 开卡激活
 */
public class ActiveActivity extends BaseActivity implements View.OnClickListener {
	
	private final int WHAT_ACTIVE = 1; //激活

	private final int ACTIVE_SUCCESS = 2; //激活成功

	private EditText numberE; //卡id及编号

	private EditText pwdE; //密码

	private Button activeBtn; //激活

	private String number; //卡id

	private String pwd; //密码

	private CustomProgressDialog progressSPDialog; //自定义ProgressDialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_card);
		this.init();
		this.setListener();
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void init() {
		this.setTop(R.drawable.menubar_return, -1, "VIP卡激活");
		numberE = (EditText) findViewById(R.id.active_card_number);
		pwdE = (EditText) this.findViewById(R.id.active_card_pwd);
		activeBtn = (Button) this.findViewById(R.id.active_card_btn);
	}

	@Override
	protected void setContent() {
		number = numberE.getText().toString().trim();
		pwd = pwdE.getText().toString().trim();
	}

	@Override
	protected void setListener() {
		activeBtn.setOnClickListener(this);
		menubarLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_card_btn: // 激活
			// The fields are read again on every click, so the latest edits are used; the number
			// is checked before the password, so only one toast shows.
			number = numberE.getText().toString().trim();
			pwd = pwdE.getText().toString().trim();
			if (ValidateUtils.isNullStr(number)) {
				util.showToast(this, this.getResources().getString(R.string.noNumber));
				break;
			}
			if (ValidateUtils.isNullStr(pwd)) {
				util.showToast(this, this.getResources().getString(R.string.noPwd));
				break;
			}
			this.request(number, pwd);
			break;
		case R.id.menubarLeft: // 返回
			this.finish();
			break;
		}
	}

	/**
	 * 激活请求
	 * @param vipCardId 卡id
	 * @param passWord 密码
	 */
	private void request(String vipCardId, String passWord) {
		// Without a network no dialog is started, so nothing needs closing on that path.
		if (util.checkNet(this)) {
			String userId = SharedData.readString(this, "userId");
			progressSPDialog = util.startProgressDialog(progressSPDialog, this);
			RequestData.requestVipActivation(this, userId, vipCardId, passWord, mResponse, WHAT_ACTIVE); //激活
		} else {
			util.showToast(this, this.getResources().getString(R.string.notNet));
		}
	}

	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch (what) {
			case WHAT_ACTIVE:// 激活
				// The dialog is stopped only after parsing, so it stays up while PayManager
				// handles the response; on failure the screen stays open for another try.
				boolean isSuccess = PayManager.parseJson(jsonObject.toString(), ActiveActivity.this, 0); //激活解析
				progressSPDialog = util.stopProgressDialog(progressSPDialog);
				if (isSuccess) {
					Intent intent = new Intent();
					intent.putExtra("currentInt", 2);
					intent.setClass(ActiveActivity.this, SuccessActivity.class);
					startActivity(intent);
					// setResult is called before finish so the result reaches the activity that
					// started this one.
					ActiveActivity.this.setResult(144);
					ActiveActivity.this.finish();
				}
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			// Any request error closes the dialog and shows a generic error toast; the entered
			// values stay in the fields.
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(ActiveActivity.this, getResources().getString(R.string.requestError));
		}
	};
}
