/*
 * Stand-in for the Umeng share SDK's WBShareCallBackActivity (the Weibo share callback screen):
 * a plain Activity; the app's WBShareActivity extends it.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
