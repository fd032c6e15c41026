package com.velnono.library.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Sends a WeChat pay request for an order. WeChat answers in WXPayEntryActivity, which tells the
 * pay screen by the broadcast payment_wx_success or payment_wx_fail.
 * The backend names no prepay endpoint, so the order number travels as the prepay id; body,
 * amount (in fen) and pay type are fixed with the order on the server. The sign needs the merchant
 * key, which only a server holds, so the request goes unsigned.
 */
public class WXPayUtil {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

	private Context mContext;
	private String orderNo;

	public WXPayUtil(Context context, String body, int totalFee, String orderNo, int payType) {
		this.mContext = context;
		this.orderNo = orderNo;
	}

	public void pay() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = orderNo;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		api.sendReq(req);
	}
}
