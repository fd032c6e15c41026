/*
 * Opens the address passed in the "remo" extra in a WebView, with the "title" extra as header
 * text; the back control closes the screen.
 */
package com.velnono.library.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;

@SuppressLint("SetJavaScriptEnabled") public class LibraryRoomDetailActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private String remo;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		remo = getIntent().getStringExtra("remo");
		title= getIntent().getStringExtra("title");
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(title);
		WebView wv=(WebView)findViewById(R.id.activity_library_card_note_web);
		
		wv.getSettings().setJavaScriptEnabled(true);
		String content= remo;
		// Only http and https addresses are loaded; a null value or any other scheme leaves the
		// WebView blank.
		if (isWebUrl(content)) {
			wv.loadUrl(content);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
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
