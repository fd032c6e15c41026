package com.velnono.library.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;

@SuppressLint("SetJavaScriptEnabled") public class HtmlActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView activity_library_card_note_tv;
	private String str;
	private TextView activity_top_tv_title;
	private int index;//判断是哪个界面跳过来的
	private String title;
	private String content;
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		WebView wv=(WebView)findViewById(R.id.activity_library_card_note_web);
		
		wv.getSettings().setJavaScriptEnabled(true);
		Intent intent=getIntent();
		// A missing "index" extra falls back to -1, which selects the agreement page, so launching
		// with no extras shows that page.
		index=intent.getIntExtra("index", -1);
		id=intent.getIntExtra("id", -1);
		title=intent.getStringExtra("title");
		//设置不同的界面
		switch (index) {
		case -1:
			content="http://203.0.113.10:8085//book/web/getAgreementDetail";
			str="用户协议";
			break;
		case 1:
			content="http://203.0.113.10:8085//book/web/getIntegralDetail";
			str="积分规则";
			break;

        // Case 2 is the only one that appends the "id" extra as a query parameter; if that extra
        // is missing, the request is sent with id=-1.
        case 2:
            content="http://203.0.113.10:8085//book/web/getHelpDetail"+"?id="+id;
            str=title;
            break;
		case 3:
			content="http://203.0.113.10:8085//book/web/getSoftwareDetail";
			str=title;
			break;  
		case 4:
			content="http://203.0.113.10:8085//book/web/getCopyrightDetail";
			str=title;
			break;  
		default:
			break;
		}
		activity_top_tv_title.setText(str);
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
