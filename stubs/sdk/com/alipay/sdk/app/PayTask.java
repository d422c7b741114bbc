// Stand-in for the Alipay SDK's PayTask (billing stand-in): a payment is answered unpaid (6001, user cancelled),
// unless a test's own call to setNextPayPaid() made the next answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean nextPayPaid = false;

	public PayTask(Activity activity) {
	}

	/** Tests: the next pay() is answered paid (resultStatus 9000) instead of cancelled; one payment only. */
	public static void setNextPayPaid() {
		nextPayPaid = true;
	}

	/** Like the SDK: called off the main thread, answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		boolean paid = nextPayPaid;
		nextPayPaid = false;
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
