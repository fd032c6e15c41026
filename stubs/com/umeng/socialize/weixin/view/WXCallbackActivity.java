/*
 * Stand-in for the Umeng share SDK's WXCallbackActivity (the WeChat callback screen): a plain
 * Activity; the app's wxapi.WXEntryActivity extends it.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
