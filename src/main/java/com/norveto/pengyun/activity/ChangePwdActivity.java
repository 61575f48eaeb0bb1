/*
 * Lets a user change their password: the OK button checks the three fields, then sends the stored
 * user id, the old password and the new password to the server. The network callback picks a
 * dialog from the response code. The new password waits in currentPwd between sending the request
 * and getting the reply, and is saved to shared storage only when the reply has the success code.
 * On a network error the progress spinner stops and a toast is shown.
 */
package com.norveto.pengyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.manage.DialogManager;
import com.norveto.pengyun.request.JsonParse;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;
import com.norveto.pengyun.view.CustomProgressDialog;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText firstEdit,twoEdit,threeEdit;
	private Button okBtn;
	
	private String userId;
	
	private static final int CHANGEPWD = 1; //修改密码
	
	private CustomProgressDialog progressSPDialog;//菊花 
	
	private String currentPwd;
	
	/**
	 * Replies are routed by the tag passed to RequestData.changePwd; only CHANGEPWD is handled and
	 * other tags are ignored.
	 */
	private NetRequest.ResponseBack mResponse=new NetRequest.ResponseBack() {
		
		@Override
		public void onResponseSuccess(JSONObject jsonObject, int what) {
			switch (what) {
			case CHANGEPWD:
				parseJson(jsonObject.toString());
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onResponseError(Object object) {
			progressSPDialog = util.stopProgressDialog(progressSPDialog);
			util.showToast(ChangePwdActivity.this, getString(R.string.requestError));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		// userId is read from shared data once here, before any request can be sent, so it must
		// come before the listeners are attached.
		initParams();
		init();
		setContent();
		setListener();
	}
	
	@Override
	protected void initParams() {
		userId = SharedData.readString(this, "userId");
	}

	@Override
	protected void init() {
		firstEdit = (EditText) findViewById(R.id.change_pwd_first);
		twoEdit = (EditText) findViewById(R.id.change_pwd_two);
		threeEdit = (EditText) findViewById(R.id.change_pwd_three);
		okBtn = (Button) findViewById(R.id.change_pwd_ok);
	}

	@Override
	protected void setContent() {
		setTop(R.drawable.menubar_return, -1, "修改密码");
	}

	@Override
	protected void setListener() {
		okBtn.setOnClickListener(this);
		menubarLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_ok:
			setPage();
			break;
		case R.id.menubarLeft:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, so one toast shows per tap; e.g. an
	 * empty old password with mismatched new passwords reports only the missing old password.
	 */
	private void setPage() {
		String firstStr = firstEdit.getText().toString();
		String twoStr = twoEdit.getText().toString();
		String threeStr = threeEdit.getText().toString();
		if(ValidateUtils.isNullStr(firstStr)) {
			util.showToast(this, "请输入原密码");
		}else if(ValidateUtils.isNullStr(twoStr)) {
			util.showToast(this, "请输入新密码");
		}else if(ValidateUtils.isNullStr(threeStr)) {
			util.showToast(this, "请输入确认密码");
		}else if(!twoStr.equals(threeStr)){
			util.showToast(this, "两次新密码不一致");
		}else if(!ValidateUtils.isPwd(threeStr)){
			util.showToast(this, "新密码不符合规则，6-18位字符，由字母和数字组成");
		}else{
			progressSPDialog = util.startProgressDialog(progressSPDialog, this);
			RequestData.changePwd(this, mResponse, CHANGEPWD, userId, firstStr, threeStr);
			// Kept until the reply arrives; setExit saves it only when the reply has the success
			// code.
			currentPwd = threeStr;
		}
	}
	
	private void parseJson(String response) {
		progressSPDialog = util.stopProgressDialog(progressSPDialog);
		// The spinner closes even for an empty reply, but no dialog is shown then.
		if(!ValidateUtils.isNullStr(response)) {
			String code = (String) JsonParse.getJsonNoList(response, String.class).get("code");
			DialogManager dialogManager = DialogManager.getInstance();
			// Only this code counts as success; any code not handled below is shown to the user
			// after the failure text.
			if("2002".equals(code)) {
				setExit();
				// 4: the dialog's exit action
				dialogManager.setPwdDialog(this, "新密码设置成功", "确定", DialogManager.WHAT_RESETSUCCESS);
			}else if("3006".equals(code)) {
				dialogManager.setPwdDialog(this, "原密码错误", "确定", -1);
			}else if("3004".equals(code)) {
				dialogManager.setPwdDialog(this, "新设置的密码格式不正确", "确定", -1);
			}else{
				dialogManager.setPwdDialog(this, "修改失败:"+code, "确定", -1);
			}
		}
	}
	
	private void setExit() {
		// The saved password is replaced by the one the server just accepted, so later reads of
		// userPwd get the new value.
		SharedData.delValue(this, "userPwd");
		SharedData.addString(this, "userPwd", currentPwd);
	}
	
	

}
