/*
 * Shows a single result screen after a payment or a VIP activation, picked by the "currentInt"
 * extra. The value 1 means payment success, 2 means activation success and 3 means WX_PAY_FAIL,
 * and each one sets its own image, text and top-bar title. Both the top-left button and the bottom
 * button simply close the screen.
 */
package com.norveto.pengyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.base.BaseActivity;

public class SuccessActivity extends BaseActivity implements View.OnClickListener{
	private final int PAY_SUCCESS = 1;
	private final int ACTIVE_SUCCESS = 2;
	private final int WX_PAY_FAIL = 3;
	
	private int currentInt = -1;
	
	private ImageView paySuccessImg;
	private TextView paySuccessTxt;
	private Button paySuccessBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);

		initParams();
		init();
		setContent();
		setListener();
	}
	
	@Override
	protected void initParams() {
		Intent intent = getIntent();
		
		// A missing extra means payment success. Any value other than 1, 2 or 3 leaves the layout
		// as inflated and sets no top bar.
		currentInt = intent.getIntExtra("currentInt", PAY_SUCCESS);
	}
	
	@Override
	protected void init() {
		paySuccessImg = (ImageView) findViewById(R.id.paySuccessImg);
		paySuccessTxt = (TextView) findViewById(R.id.paySuccessTxt);
		paySuccessBtn = (Button) findViewById(R.id.paySuccessBtn);
	}

	@Override
	protected void setContent() {
		if(currentInt == PAY_SUCCESS) {
			paySuccessImg.setImageResource(R.drawable.success_pay);
			String content_success = getString(R.string.buy_success);
			paySuccessTxt.setText(content_success);
			setTop(R.drawable.menubar_return, -1, getString(R.string.pay_success));
		} else if (currentInt == WX_PAY_FAIL) {
			// The failure case hides the image instead of setting one, and it reuses the failure
			// text as the title.
			paySuccessImg.setVisibility(View.GONE);
			String content_fail = getString(R.string.pay_fail);
			paySuccessTxt.setText(content_fail);
			setTop(R.drawable.menubar_return, -1, content_fail);
		} else if (currentInt == ACTIVE_SUCCESS) {
			paySuccessImg.setImageResource(R.drawable.success_active);
			paySuccessTxt.setText("恭喜您的VIP会员激活成功");
			setTop(R.drawable.menubar_return, -1, "激活成功");
		}
	}

	@Override
	protected void setListener() {
		menubarLeft.setOnClickListener(this);
		paySuccessBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menubarLeft:
		// Both cases fall through to finish.
		case R.id.paySuccessBtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
