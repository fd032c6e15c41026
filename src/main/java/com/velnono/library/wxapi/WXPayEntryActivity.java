/*
 * Receives the WeChat SDK's callback intent, both on first start and when the activity is reused,
 * and passes it to the SDK, which calls back onReq or onResp. Only a pay response is turned into a
 * broadcast.
 */
package com.velnono.library.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a pay request (WXPayUtil). Tells the waiting pay screen by the broadcast
 * payment_wx_success (ERR_OK) or payment_wx_fail, kept inside this app, then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent decodes the intent and calls this activity's onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type send no broadcast; the activity still closes.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent();
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				intent.setAction("payment_wx_success");
			} else {
				intent.setAction("payment_wx_fail");
			}
			// Limiting the broadcast to this package keeps other apps from receiving the pay
			// result.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		// Closed after every response, so the screen never stays open.
		finish();
	}
}
