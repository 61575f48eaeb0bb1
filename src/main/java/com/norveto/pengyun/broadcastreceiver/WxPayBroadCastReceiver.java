/*
 * Forwards each pay-result broadcast it receives to the handler given at construction, which
 * handles it on that handler's thread.
 */
package com.norveto.pengyun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 接收微信支付结果广播，把结果码（Integer）交给支付界面的 Handler
 */
public class WxPayBroadCastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.norveto.pengyun_wxpay_broadcast";
	public static final String EXTRA_ERR_CODE = "errCode";

	private final Handler handler;
	private final int what;

	public WxPayBroadCastReceiver(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra becomes -1; the code is boxed as an Integer in msg.obj and sent with the
		// caller's what.
		handler.obtainMessage(what, intent.getIntExtra(EXTRA_ERR_CODE, -1)).sendToTarget();
	}
}
