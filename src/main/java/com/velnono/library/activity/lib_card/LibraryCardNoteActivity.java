/*
 * Shows the library card application screen, whose body is a WebView that loads one fixed page
 * with JavaScript enabled. The top-left control closes the screen.
 */
package com.velnono.library.activity.lib_card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;

/**
 * 借阅证办理
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class LibraryCardNoteActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private TextView activity_library_card_note_tv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		initView();
		initListener();
		intent = new Intent();
		
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText("借阅证办理");
		
		WebView web=(WebView) findViewById(R.id.activity_library_card_note_web);
		// The address is fixed in code, and the page is loaded once when the view is built in
		// onCreate.
		String url="http://v.yinyuetai.com/video/2477233?f=BFY-CNXH-list-LL-1-36";
		WebSettings webSettings = web.getSettings();
		//设置WebView支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		//指定一个访问的Url地址
		web.loadUrl(url);

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			this.finish();
			break;

		default:
			break;
		}
	}

}
