package com.norveto.pengyun.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.norveto.pengyun.R;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.HashMap;

/**
 * 支付宝支付，及激活、订单查询结果的解析
 */
public class PayManager {

	/** Handler what of the Alipay result (PayActivity's PAY_SUCCESS). */
	private static final int PAY_RESULT = 1;

	/**
	 * Pays the order with Alipay. PayTask blocks, so it runs on its own thread; the handler then
	 * gets what=1 with {"result": the raw Alipay result, "orderId": orderId}.
	 */
	public static void pay(final Activity activity, final String orderId, String userId, String price,
			String cardType, final Handler handler) {
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + cardType + "\"&body=\"" + userId
				+ "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("result", result);
				map.put("orderId", orderId);
				handler.obtainMessage(PAY_RESULT, map).sendToTarget();
			}
		}).start();
	}

	/**
	 * Reads a vipActivation (type 0) or getPurchaseOrderInfo (type 1) reply. Code 2002 means the
	 * card is activated or the order paid (an order whose status is given must be 1, paid); the
	 * stored VIP state then follows the reply. A failed activation shows the server's message.
	 */
	public static boolean parseJson(String json, Context context, int type) {
		if (ValidateUtils.isNullStr(json)) {
			return false;
		}
		JSONObject reply = JSON.parseObject(json);
		Object data = reply.get("data");
		JSONObject bean = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
		boolean success = "2002".equals(reply.getString("code"))
				&& (type != 1 || !bean.containsKey("status") || bean.getIntValue("status") == 1);
		if (success) {
			SharedData.addBoolean(context, "isVip", true);
			if (bean.containsKey("vipDays")) {
				SharedData.addInt(context, "vipDays", bean.getIntValue("vipDays"));
			}
		} else if (type == 0) {
			String msg = reply.getString("msg");
			showError(context, ValidateUtils.isNullStr(msg) ? context.getString(R.string.error) : msg);
		}
		return success;
	}

	private static void showError(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_active_error, null);
		((TextView) view.findViewById(R.id.dialog_content)).setText(msg);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
