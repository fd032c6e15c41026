/*
 * Shows a start image saved in preferences, runs a version check, sets the push alias for a
 * logged-in user, and after 1.5 seconds opens either the guide screen or the main screen and
 * finishes. The timer is a Runnable posted on the activity's own Handler, and onDestroy clears it.
 */
package com.velnono.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velnono.library.R;
import com.velnono.library.util.CheckVersionUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.SharedPreUtils;

public class SplashActivity extends Activity{
	private Handler mHandler=new Handler();
	private Intent intent;
	private ImageView ivContent;
	private String imageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initUI();
		CheckVersionUtil.CheckVersion(this);
		intent=new Intent();
		//是否已登陆
		boolean isLongin = SharedPreUtils.getBoolean("is_login", false);
		if(isLongin){
			// The alias is set only when the login flag is true, so a logged-out device never
			// registers a stored uid.
			JPushInterface.setAlias(getApplicationContext(),
					SharedPreUtils.getString("uid"), null);
		
		}

		Runnable action=new Runnable() {

			@Override
			public void run() {
				checkFinish();				
			}
		};
		// The delay is 1500 ms; checkFinish runs on the main thread once it ends.
		mHandler.postDelayed(action, 1500);
	}
	private void initUI() {
		ivContent=(ImageView) findViewById(R.id.iv_splash_content);
		imageUrl=SharedPreUtils.getString("StartImage");
		// With no stored image path the ImageView keeps whatever the layout gives it; the logo
		// drawable is only the loader's placeholder.
		if(TextUtils.isEmpty(imageUrl)==false){
			ImageLoaderUtil.DisplayImage("http://203.0.113.1:8085/"+imageUrl, ivContent, R.drawable.img_app_logo);
		}
	}

	private void checkFinish(){
	//首次打开进入引导页，否则进入主界面
		Intent intent =new Intent();
		// A missing "has_opened" key reads as false, so any device without that flag goes to the
		// guide screen.
		boolean hasOpened=SharedPreUtils.getBoolean("has_opened", false);
		if(hasOpened==false){
			intent.setClass(this, GuidActivity.class);
			startActivity(intent);
			// Both branches finish the splash, so Back from the next screen does not return here.
			finish();
		}else{
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
	}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Dropping the pending Runnable stops checkFinish from starting a screen after the splash
		// is destroyed, for example if the user leaves within 1.5 seconds.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
