// Stand-in for the Alipay payment SDK (billing): there is no payment service, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Answers an order string with an Alipay resultStatus ("9000" paid, "8000" confirming, else failed). */
	public interface Cashier {
		String resultStatus(String orderInfo);
	}

	/** The stand-in's own answer: 4000, payment failed. */
	public static final Cashier UNPAID = new Cashier() {
		@Override
		public String resultStatus(String orderInfo) {
			return "4000";
		}
	};

	/** Tests alone may install another Cashier here; reset it to UNPAID afterwards. */
	public static volatile Cashier cashier = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK does, so it is called off the main thread; returns "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		String status = cashier.resultStatus(orderInfo);
		String memo = "9000".equals(status) ? "" : "no payment service in this build";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
