package com.norveto.pengyun.manage;

import android.content.Context;

import com.norveto.pengyun.R;
import com.norveto.pengyun.bean.WxPayOrderBean;
import com.norveto.pengyun.util.MyUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器生成的预支付参数调起微信，结果由 wxapi.WXPayEntryActivity 广播回来
 */
public class WxPayManager {

	private static WxPayManager wxPayManager = null;

	/** The app id of the last order sent, for the result activity's API handle. */
	private String appId;

	public static synchronized WxPayManager getInstance() {
		if (wxPayManager == null)
			wxPayManager = new WxPayManager();
		return wxPayManager;
	}

	/**
	 * Sends the order to WeChat; false when WeChat is missing or too old, or the request was not sent.
	 */
	public boolean pay(Context context, WxPayOrderBean order, String purchaseId) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, order.getAppId());
		if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
			MyUtil.getInstance().showToast(context, context.getString(R.string.wxpay_version_low));
			return false;
		}
		appId = order.getAppId();
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = order.getAppId();
		req.partnerId = order.getPartnerId();
		req.prepayId = order.getPrepayId();
		req.packageValue = order.getPackageValue();
		req.nonceStr = order.getNonceStr();
		req.timeStamp = order.getTimeStamp();
		req.sign = order.getSign();
		return api.sendReq(req);
	}

	public String getAppId() {
		return appId;
	}
}
