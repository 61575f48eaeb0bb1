/*
 * Login screen that fills in the last saved login id and lets the user toggle password visibility.
 * It passes the trimmed phone number and password to LoginManager, which sends the request. The
 * reply comes back through mResponse and goes to LoginManager.parseJson. Registration is started
 * for a result with request code 2, and a userId returned from it is filled into the phone field.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.manage.LoginManager;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import org.json.JSONObject;

/**
 * 登陆、注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Self reference used as the Context for shared data, intents and parsing.
	 */
	private LoginActivity mMain = this;
	private EditText loginPhone;
	private EditText loginPassword;
	private ImageButton loginSeePassword;
	private TextView loginForget;
	/**
	 * True while the password is masked; hideDisplayClick flips it.
	 */
	private boolean isHide = true;

	private LoginManager loginManager = LoginManager.getInstance();

	/**
	 * Request id passed with the login call and matched in mResponse.
	 */
	private final int WHAT_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		setContent();
		setListener();

	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void init() {
		loginPhone = (EditText) findViewById(R.id.loginPhoneId);
		loginPassword = (EditText) findViewById(R.id.loginPasswordId);
		loginSeePassword = (ImageButton) findViewById(R.id.loginSeePasswordId);
		loginForget = (TextView) findViewById(R.id.loginForgetId);
	}

	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return, -1, "登录");
		// Prefills the phone field with the stored login id when one exists.
		String userIdTemp = SharedData.readString(mMain, "loginId");
		if (!ValidateUtils.isNullStr(userIdTemp))
			loginPhone.setText(userIdTemp);
	}

	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
		loginForget.setOnClickListener(this);
	}

	public void hideDisplayClick(View view) {
		// Switches between masked and plain text, and swaps the icon to match the new state.
		if (isHide) {
			isHide = false;
			loginPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			loginSeePassword.setImageResource(R.drawable.see_pwd);
		} else {
			isHide = true;
			loginPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			loginSeePassword.setImageResource(R.drawable.see_pwd_no);
		}
		// Moves the cursor to the end after the transformation method is swapped.
		loginPassword.setSelection(loginPassword.getText().length()); // 指针到末尾
	}

	/**
	 * 忘记密码按钮事件
	 * 
	 * @param view
	 */
	public void forgetClick(View view) {
		Intent intent = new Intent();
		intent.setClass(mMain, ForgetPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录按钮事件
	 * 
	 * @param view
	 */
	public void loginClick(View view) {
		// Both values are trimmed; any further checks happen in LoginManager.
		String user = loginPhone.getText().toString().trim();
		String pwd = loginPassword.getText().toString().trim();
		loginManager.setLoginInfo(this, user, pwd, mResponse, WHAT_LOGIN);
	}

	/**
	 * 注册按钮事件
	 * 
	 * @param view
	 */
	public void registerClick(View view) {
		Intent intent = new Intent();
		intent.setClass(mMain, RegisterActivity.class);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches registerClick; a missing intent or userId leaves the fields
		// unchanged.
		if (requestCode == 2 && data != null) {
			String userId = data.getStringExtra("userId");
			if (userId != null) {
				loginPhone.setText(userId);
				loginPassword.requestFocus();
			}
		}
	}

	// 页面处理统一回调
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch (what) {
			case WHAT_LOGIN: // 登录返回
				loginManager.parseJson(mMain, jsonObject.toString(), true);
				break;

			default:
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			// Shows only a toast; the fields keep their input so the user can try again.
			util.showToast(LoginActivity.this,
					getResources().getString(R.string.requestError));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menubarLeft:
			this.finish();
			break;

		case R.id.loginForgetId:
			forgetClick(v);
			break;

		default:
			break;
		}
	}

}
