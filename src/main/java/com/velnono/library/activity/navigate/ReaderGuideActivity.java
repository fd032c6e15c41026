/*
 * Shows the reader guide for the saved library in a WebView and links to the feedback screen.
 * initView sets up the WebView, reads library_id from shared preferences and loads the guide page
 * for that id. The click handler either closes the screen or opens FeedBackActivity.
 */
package com.velnono.library.activity.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.SharedPreUtils;

/**
 * 读者指南 详情
 *
 */
public class ReaderGuideActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_guide);
		
		initView();
		initListener();
		intent = new Intent();
	}
	
	private void initView(){
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.str_navigate_reader);
		
		WebView wv_guide = (WebView) findViewById(R.id.activity_reader_guide_web);
		WebSettings webSettings = wv_guide.getSettings();
		wv_guide.getSettings().setJavaScriptEnabled(true);// 可用JS
		// A wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true); // 缩放
		// 自适应屏幕
		webSettings.setLoadWithOverviewMode(true);
		// Lets the WebView take focus from touches, so text fields in the page can get typing.
		wv_guide.requestFocusFromTouch();// 支持获取手势焦点，输入用户名、密码或其他  
		
		String libId = SharedPreUtils.getString("library_id");
		// The id is appended directly as the libId query value, so the page shown depends on the
		// id saved earlier.
		String url="http://203.0.113.10:8085//book/web/getGuideDetail?libId=" + libId;
		wv_guide.loadUrl(url);

	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_reader_guide_tv_feedback).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_reader_guide_tv_feedback:
			//意见反馈
			intent.setClass(ReaderGuideActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
