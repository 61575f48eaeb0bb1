/*
 * Receives the pay result that the WX open SDK hands back, rebroadcasts its error code under
 * WxPayBroadCastReceiver.ACTION, and closes. onCreate passes the launching intent to
 * IWXAPI.handleIntent, which calls onResp on this handler. An intent it cannot handle finishes the
 * activity at once.
 */
package com.norveto.pengyun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norveto.pengyun.R;
import com.norveto.pengyun.broadcastreceiver.WxPayBroadCastReceiver;
import com.norveto.pengyun.manage.WxPayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调界面：把结果码广播给支付界面后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		// The API is created with the app id held by WxPayManager.
		IWXAPI api = WXAPIFactory.createWXAPI(this, WxPayManager.getInstance().getAppId());
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are broadcast; any other response type just closes the screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(WxPayBroadCastReceiver.ACTION);
			intent.putExtra(WxPayBroadCastReceiver.EXTRA_ERR_CODE, resp.errCode);
			sendBroadcast(intent);
		}
		// finish runs for every response, so the activity never stays open after a reply.
		finish();
	}
}
