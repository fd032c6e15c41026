/*
 * Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here): pay()
 * answers unpaid, as a user cancel, in the SDK's result-string form. Only a test may change
 * the answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer when the user cancels: unpaid. */
	public static final String USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	/**
	 * TEST-ONLY switch: what pay() answers. The app never sets it; it stays USER_CANCELLED
	 * unless a test sets e.g. "resultStatus={9000};memo={};result={...}".
	 */
	public static volatile String answer = USER_CANCELLED;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return answer;
	}
}
