/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the API, which then calls
 * onReq or onResp. Login responses become an app-local broadcast of success with the auth code, or
 * of failure, and every response closes the activity.
 */
package com.velnono.library.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler  {
	
	private IWXAPI api;
	private Button checkBtn, regBtn, launchBtn, gotoBtn;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI wxApi;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		// Passing this as the handler makes the SDK deliver the parsed request or response to
		// onReq or onResp below.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are ignored, and the activity stays open.
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		 int type = resp.getType();
		 System.out.println("----type->>" + type);
		System.out.println("----transaction->>" + resp.transaction);
		System.out.println("----errStr->>" + resp.errStr);
		 
		 // Only send-auth (login) responses are forwarded; any other response just closes the
		 // activity.
		 if (type != ConstantsAPI.COMMAND_SENDAUTH) {
			finish();
		} else {
			// 微信登录
			String loginCode = ((SendAuth.Resp) resp).code;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:	//用户拒绝授权	-4
					intent = new Intent();
					intent.setAction("entry_wx_fail");
					break;
	        	case BaseResp.ErrCode.ERR_USER_CANCEL:		//用户取消	-2
	        		intent = new Intent();
					intent.setAction("entry_wx_fail");
	        		break;
	        	case BaseResp.ErrCode.ERR_OK:	//用户同意	0
	        		intent = new Intent();
					intent.setAction("entry_wx_success");
					intent.putExtra("type", type);
					intent.putExtra("code", loginCode);
	        		break;
	        	// Any other error code is treated like denial or cancellation.
	        	default:
	        		intent = new Intent();
					intent.setAction("entry_wx_fail");
	        		break;
	        }
        	// Restricting the broadcast to this package keeps the auth code inside the app's own
        	// receivers.
        	intent.setPackage(getPackageName());
        	sendBroadcast(intent);
			finish();
		}
	}
	
	
}
