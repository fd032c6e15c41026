package com.velnono.library.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order to the Alipay SDK on a worker thread and posts its raw result string to the
 * caller's Handler as msg.what 1 (the pay screens parse it with PayResult).
 */
public class AlipayUtil {

	private static final int SDK_PAY_FLAG = 1;

	public void pay(final Activity activity, String orderNo, String subject, String body, String price,
			final Handler handler, int payType) {
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&passback_params=\"" + payType + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
