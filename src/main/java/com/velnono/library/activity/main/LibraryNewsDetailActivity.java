/*
 * Shows the detail page of one notice in a WebView, with the page address built from the "id"
 * extra, under a fixed header title; the header's back control closes the screen.
 */
package com.velnono.library.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;

@SuppressLint("SetJavaScriptEnabled") public class LibraryNewsDetailActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView activity_library_card_note_tv;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		 // Read before initView because the page address is built from it; a missing extra gives
		 // id=0.
		 id = getIntent().getIntExtra("id", 0);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText("消息详情");
		WebView wv=(WebView)findViewById(R.id.activity_library_card_note_web);
		
		wv.getSettings().setJavaScriptEnabled(true);
		// The id is concatenated as a query parameter, so id 42 ends the address with ?id=42.
		String content= "http://203.0.113.10:8085//book/web/getNoticeDetail?id="+id;
		wv.loadUrl(content);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:			
			finish();
			break;

		default:
			break;
		}

	}

	

}
