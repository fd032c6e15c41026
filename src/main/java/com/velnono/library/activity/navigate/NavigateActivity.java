/*
 * Menu screen for entry navigation: it sets the title, sends its two entries to the map search
 * screen and to the reader guide, and closes when the top-left area is tapped. One Intent is made
 * in onCreate and reused for every launch, with only its target class changed.
 */
package com.velnono.library.activity.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.map.PoiSearchDemo;

/**
   * 入馆导航 主界面
 *
 */
public class NavigateActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Reused by each click; setClass replaces the target before every startActivity.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);
		
		initView();
		initListener();
		
		intent = new Intent();
	}
	
	private void initView(){
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.str_navigate);
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_navigate_tv_lib_guide).setOnClickListener(this);
		findViewById(R.id.activity_navigate_tv_reader_guide).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Neither guide entry finishes this screen, so back returns here.
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_navigate_tv_lib_guide:
			//图书馆导航
			intent.setClass(NavigateActivity.this, PoiSearchDemo.class);
			startActivity(intent);
			break;
        case R.id.activity_navigate_tv_reader_guide:
			//读者指南
			intent.setClass(NavigateActivity.this, ReaderGuideActivity.class);
			startActivity(intent);	
			break;
		default:
			break;
		}
	}
}
