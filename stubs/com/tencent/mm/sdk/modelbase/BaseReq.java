/*
 * Stand-in for the WeChat SDK's BaseReq: a request sent with IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** One of the ConstantsAPI.COMMAND_* numbers. */
	public abstract int getType();
}
