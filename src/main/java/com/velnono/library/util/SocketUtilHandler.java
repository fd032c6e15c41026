/*
 * Turns SocketUtil results into callbacks: what 1 calls onSuccess with msg.obj as a String, and
 * any other value calls onFailed, on the thread of the handler's Looper.
 */
package com.velnono.library.util;

import android.os.Handler;
import android.os.Message;

/**
 * 类似于Handler异步处理回调函数
 */
public abstract class SocketUtilHandler extends Handler{

	public abstract void onSuccess(String obj);
	public abstract void onFailed();
	
	@Override
	public void handleMessage(Message msg){
    	super.handleMessage(msg);   
    	
    	if(msg.what == 1){
    		onSuccess((String)msg.obj);
    	}else{
    		onFailed();
    	}
    }
}
