/*
 * Stand-in for the WeChat SDK's BaseResp: the answer to a request, handed to the app's
 * IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	/** One of the ConstantsAPI.COMMAND_* numbers. */
	public abstract int getType();
}
