/*
 * Stand-in for the WeChat SDK's IWXAPI: registers the app, sends requests, and turns an
 * Intent carrying an answer back into an onResp call.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
