/*
 * Shows one message in a WebView: onCreate reads the message id from the launching intent's "id"
 * extra before initView runs, because initView builds the page address from that id and the stored
 * login token. The top-left bar control only closes the screen.
 */
package com.velnono.library.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.SharedPreUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MyMessageDetailActivity extends BaseActivity implements View.OnClickListener { 
	private TextView activity_library_card_note_tv;
	private Intent intent;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		id=getIntent().getStringExtra("id");
		initView();
		initListener();
		intent=new Intent();
	}
	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText("我的消息");
		
		WebView webView=(WebView)findViewById(R.id.activity_library_card_note_web); 
		webView.getSettings().setJavaScriptEnabled(true);
		
		String token=SharedPreUtils.getString("share_token");
		// Uri.encode percent-escapes the token and id, so characters such as & or = in them cannot
		// split the query or add parameters.
		String InformationPath="http://203.0.113.10:8085//book/web/queryMessageById?token="+Uri.encode(token)+"&id="+Uri.encode(id); 
		webView.loadUrl(InformationPath); 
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
		}
	}

}
