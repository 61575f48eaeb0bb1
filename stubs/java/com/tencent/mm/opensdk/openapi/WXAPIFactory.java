// Stand-in for the WeChat open SDK (billing): no WeChat app; a pay request is answered unpaid through the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

	/** Answers a pay request with a WeChat errCode (0 paid, -1 failed, -2 cancelled). */
	public interface Cashier {
		int errCode(PayReq req);
	}

	/** The stand-in's own answer: -1, payment failed. */
	public static final Cashier UNPAID = new Cashier() {
		@Override
		public int errCode(PayReq req) {
			return -1;
		}
	};

	/** Tests alone may install another Cashier here; reset it to UNPAID afterwards. */
	public static volatile Cashier cashier = UNPAID;

	private static final String EXTRA_TYPE = "wxstub_type";
	private static final String EXTRA_ERR_CODE = "wxstub_errCode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Build.PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				PayReq pay = (PayReq) req;
				int errCode = cashier.errCode(pay);
				Intent result = new Intent();
				result.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				result.putExtra(EXTRA_TYPE, pay.getType());
				result.putExtra(EXTRA_ERR_CODE, errCode);
				if (!(context instanceof Activity)) {
					result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(result);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
