/*
 * Runs a two-step password reset on one screen. The same two text fields and the main button first
 * take a phone number and a verification code, then are reused for a new password and its
 * confirmation. The code button checks the phone number, starts a 60-second countdown that locks
 * it, and asks the server to send a code. The main button branches on page to either check the
 * code or submit the new password. Every server reply comes through mResponse, keyed by a request
 * id, and goes to a parse method that first dismisses the progress dialog.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.bean.CodeBean;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Current step that setPage branches on: 1 means the fields hold phone and code, 2 means they
	 * hold the new password twice.
	 */
	private int page = 1;
	private String firstStr;
	private String secondStr;
	private String buttonStr;

	private Button codeBtn;
	private Thread thread;
	private Button okBtn;
	private EditText firstEditTxt;
	private EditText secondEditTxt;

	/**
	 * Request ids passed to RequestData and handed back as what in mResponse, which uses them to
	 * pick the matching parse method.
	 */
	private static final int sendEncryptCode = 1;
	private static final int forgetPwdCode = 2;
	private static final int checkEncryptCode = 3;

	private int isPyktUser = -1;

	/**
	 * Set from the CodeBean of a successful code check and sent with the new password on page 2,
	 * so page 2 is only usable after parseCheckCode has stored it.
	 */
	private String tokenStr;
	private CustomProgressDialog progressSPDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initParams();
		init();
		setContent();
		setListener();
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void init() {
		firstEditTxt = (EditText) findViewById(R.id.forget_phoneNumId);
		secondEditTxt = (EditText) findViewById(R.id.forget_codeId);
		okBtn = (Button) findViewById(R.id.forget_getcode_okId);
		codeBtn = (Button) findViewById(R.id.forget_getcodeId);

	}

	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return, -1, "找回密码");
		menubarLeft.setOnClickListener(this);
		setOnePage();
	}

	@Override
	protected void setListener() {
		okBtn.setOnClickListener(this);
		codeBtn.setOnClickListener(this);

	}

	/**
	 * Shows the remaining seconds on the code button and keeps it unclickable; onFinish restores
	 * its label, colour and clickability, and is also called directly to end the lock early after
	 * a failed send.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setClickable(true);
			codeBtn.setText("获取验证码");
			codeBtn.setBackgroundColor(getResources().getColor(
					R.color.base_orange));
			// Cancelling here means a direct call to onFinish also stops later ticks, which would
			// otherwise grey out and lock the button again.
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as "59s".
			codeBtn.setText(millisUntilFinished / 1000 + "s");
			codeBtn.setBackgroundColor(getResources().getColor(R.color.grey));
			codeBtn.setClickable(false);
		}
	}

	/**
	 * Null until the first code request; parseCode uses it without a null check because a send
	 * request is only made right after mc is created.
	 */
	private MyCount mc;

	// 设置第一页
	private void setOnePage() {
		// Initial state: the fields keep their default input style and only their hints change.
		page = 1;
		firstStr = "请输入手机号";
		secondStr = "请输入验证码";
		buttonStr = "确定";

		firstEditTxt.setHint(firstStr);
		secondEditTxt.setHint(secondStr);

		okBtn.setText(buttonStr);
	}

	// 设置第二页
	private void setTwoPage() {

		setTop(R.drawable.menubar_return, -1, "重设密码");
		page = 2;
		firstStr = "请输入新密码（6~18位数字和字母）";
		secondStr = "请再次输入新密码";
		buttonStr = "提交";
		// Masks both fields because they now hold passwords rather than phone and code.
		firstEditTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		secondEditTxt.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		firstEditTxt.requestFocus();
		// Clears the phone number and code so they do not carry over into the password fields.
		firstEditTxt.setText("");
		secondEditTxt.setText("");
		firstEditTxt.setHint(firstStr);
		secondEditTxt.setHint(secondStr);

		firstEditTxt.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.mima_icon), null, null, null);
		secondEditTxt.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.mima_icon), null, null, null);

		okBtn.setText(buttonStr);
		// Hides the code button so no new code can be requested on page 2.
		codeBtn.setVisibility(View.GONE);
	}

	// 设置第三页
	private void setThreePage() {
		// Reached only when the server accepts the new password (code 2002 in parseForgetPwd).
		DialogManager.getInstance().setPwdDialog(this, "新密码设置成功", "确定", DialogManager.WHAT_RESETSUCCESS);
	}

	// 页面处理统一回调
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch (what) {
			case sendEncryptCode: // 获取验证码
				ForgetPwdActivity.this.parseCode(jsonObject.toString());
				break;

			case forgetPwdCode: // 忘记密码
				ForgetPwdActivity.this.parseForgetPwd(jsonObject.toString());
				break;

			case checkEncryptCode: // 校验验证码
				ForgetPwdActivity.this.parseCheckCode(jsonObject.toString());
				break;

			default:
				break;
			}
		}

		@Override
		public void onResponseError(Object object) {
			// Stops the dialog and ends any running countdown so the user can request a code again
			// after a network failure.
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(ForgetPwdActivity.this, getString(R.string.requestError));
			if (mc != null) {
				mc.onFinish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mc != null) {
			// Stops the timer so its ticks do not update the views of a destroyed activity.
			mc.cancel();
		}
		super.onDestroy();
	}

	/*
	 * 获取验证码后处理
	 */
	private void parseCode(String requesString) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		DialogManager dm = DialogManager.getInstance();
		if (!ValidateUtils.isNullStr(requesString)) {
			Map<String, Object> mObject = JsonParse.getJsonNoList(requesString,
					String.class);
			String codeObjectTemp = (String) mObject.get("code");
			// On 2002 the countdown keeps running; on 3009 (unregistered number) or any other code
			// the button is unlocked at once.
			if ("2002".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "验证码发送成功");
			} else if ("3009".equals(codeObjectTemp)) {
				dm.setPwdDialog(this, "手机号码未注册，请确认", "确定", -1);
				mc.onFinish();
			} else {
				util.showToast(ForgetPwdActivity.this, "验证码发送失败");
				mc.onFinish();
			}
		}
	}

	/*
	 * 校验验证码后处理
	 */
	private void parseCheckCode(String requesString) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if (!ValidateUtils.isNullStr(requesString)) {
			Map<String, Object> mObject = JsonParse.getJsonNoList(requesString,
					CodeBean.class);
			Object dataObject = mObject.get("data");
			String codeObjectTemp = (String) mObject.get("code");
			if ("2002".equals(codeObjectTemp)) {
				// The server returns the expected code; the page advances only if the user's input
				// equals it exactly.
				if (!ValidateUtils.isNullStr(dataObject)) {
					CodeBean codeBean = (CodeBean) dataObject;
					String code = codeBean.getEncryCode();
					tokenStr = codeBean.getTokenStr();
					String tempStr = secondEditTxt.getText().toString();
					if (!ValidateUtils.isNullStr(tempStr)
							&& tempStr.equals(code)) {
						setTwoPage();
					}
				} else {
					util.showToast(ForgetPwdActivity.this, "请重新获取验证码！");
				}

			} else if ("1004".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "暂无数据！");
			} else
				util.showToast(ForgetPwdActivity.this, "验证码输入错误，请重新输入！");
		}
	}

	/*
	 * 忘记密码后处理
	 */
	private void parseForgetPwd(String requesString) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		if (!ValidateUtils.isNullStr(requesString)) {
			String codeObjectTemp = (String) JsonParse.getJsonNoList(
					requesString, String.class).get("code");
			// Each known server code maps to its own message; any other code shows a generic
			// failure toast.
			if ("2002".equals(codeObjectTemp)) {
				setThreePage();
			} else if ("1004".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "暂无数据！");
			} else if ("3004".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "新设置的密码格式不正确！");
			} else if ("3009".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "之前不存在该手机用户！");
			} else if ("3005".equals(codeObjectTemp)) {
				util.showToast(ForgetPwdActivity.this, "两次密码输入不一致！");
			} else
				util.showToast(ForgetPwdActivity.this, "修改失败！");
		}
	}

	private void setPage() {
		DialogManager dm = DialogManager.getInstance();
		switch (page) {
		case 1:
			String phoneStr = firstEditTxt.getText().toString();
			String codeStr = secondEditTxt.getText().toString();
			// Checks run in order: empty phone, empty code, phone format; the request is sent only
			// when all pass.
			if (ValidateUtils.isNullStr(phoneStr)) {
				dm
						.setPwdDialog(this, "手机号码不能为空", "确定", -1);
			} else {
				if (ValidateUtils.isNullStr(codeStr)) {
					dm.setPwdDialog(this, "验证码不能为空", "确定", -1);
				} else {
					if (!ValidateUtils.isMobileNO(phoneStr)) {
						dm.setPwdDialog(this, "请重新输入手机号", "确定", -1);
					} else {
						progressSPDialog = util.startProgressDialog(
								progressSPDialog, ForgetPwdActivity.this);
						RequestData.checkCode(this, mResponse, checkEncryptCode, phoneStr,
								codeStr);
					}
				}
			}

			break;

		case 2:
			String newPwdStr1 = firstEditTxt.getText().toString();
			String newPwdStr2 = secondEditTxt.getText().toString();
			// Only the first password is checked with isPwd; the second needs only to equal it.
			if (!ValidateUtils.isNullStr(newPwdStr1)
					&& !ValidateUtils.isNullStr(newPwdStr2)) {
				if (!ValidateUtils.isPwd(newPwdStr1)) {
					dm.setPwdDialog(this, "密码输入格式有误，请重新输入", "确定", -1);
				} else {
					if (newPwdStr1.equals(newPwdStr2)) {
						progressSPDialog = util.startProgressDialog(
								progressSPDialog, ForgetPwdActivity.this);
						// newPwdStr2 equals newPwdStr1 here, so sending either one is the same.
						RequestData.forgetPwd(this, mResponse, forgetPwdCode,
								newPwdStr2, tokenStr);
					} else {
						dm.setPwdDialog(this, "两次密码输入不相同，请重新输入", "确定", -1);
					}
				}
			} else {
				dm.setPwdDialog(this, "密码输入有误，请重新输入", "确定", -1);
			}
			break;

		case 3: // 成功页
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 页面所有点击监听处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menubarLeft:
			this.finish();
			break;

		case R.id.forget_getcodeId:
			String phoneStr = firstEditTxt.getText().toString();
			DialogManager dm = DialogManager.getInstance();
			if (ValidateUtils.isNullStr(phoneStr)) {
				dm.setPwdDialog(this, "手机号码不能为空", "确定", -1);
			} else {
				if (!ValidateUtils.isMobileNO(phoneStr)) {
					dm.setPwdDialog(this, "请重新输入手机号", "确定", -1);
				} else {
					// 60秒倒计时，期间不能重复获取
					mc = new MyCount(60000, 1000);
					mc.start();
					progressSPDialog = util.startProgressDialog(
							progressSPDialog, ForgetPwdActivity.this);
					RequestData.sendEncryptCode(this, mResponse,
							sendEncryptCode, phoneStr);
				}
			}
			break;

		case R.id.forget_getcode_okId:
			setPage();
			break;

		default:
			break;
		}
	}

}
