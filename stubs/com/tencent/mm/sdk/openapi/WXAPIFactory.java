/*
 * Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is installed here, so the IWXAPI
 * it makes answers every sign-in request (SendAuth.Req) with a refusal (ERR_AUTH_DENIED) and
 * every pay request (PayReq) with payAnswer, user-cancel unless a test changes it. The answer
 * is delivered as WeChat does it: the app's own <package>.wxapi.WXEntryActivity (sign-in) or
 * <package>.wxapi.WXPayEntryActivity (pay) is started with the answer in the Intent's extras,
 * and its handleIntent(intent, this) calls onResp with it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	/**
	 * TEST-ONLY switch: the errCode a pay request is answered with. The app never sets it; it
	 * stays ERR_USER_CANCEL (unpaid) unless a test sets ERR_OK.
	 */
	public static volatile int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final String EXTRA_TYPE = "_wxapi_resp_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static final class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			int errCode;
			String entry;
			if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
				entry = ".wxapi.WXEntryActivity";
			} else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				errCode = payAnswer;
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			BaseResp resp;
			int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				resp = new SendAuth.Resp();
			} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
