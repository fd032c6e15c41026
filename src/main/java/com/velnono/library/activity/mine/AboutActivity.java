/*
 * Shows the about screen with the version string from shared preferences, and runs
 * CheckVersionUtil.CheckVersion each time the screen is created. Its two entries both open
 * HtmlActivity with index 3 and differ only in the title extra.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.util.CheckVersionUtil;
import com.velnono.library.util.SharedPreUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView activity_about_tv_version_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initListener();
		// This one Intent is reused by both entries; each click overwrites its target class and
		// extras before starting.
		intent = new Intent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("关于我们");

		activity_about_tv_version_num = (TextView) findViewById(R.id.activity_about_tv_version_num);
		// The text comes from the "versions" key in shared preferences.
		activity_about_tv_version_num.setText(SharedPreUtils.getString("versions"));
		CheckVersionUtil.CheckVersion(AboutActivity.this);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_about_tv_soft).setOnClickListener(this);
		findViewById(R.id.activity_about_tv_version).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_about_tv_soft:
			intent.setClass(this, HtmlActivity.class);
			// Both entries send index 3, so only the "title" extra differs between the software
			// agreement and the version info screen.
			intent.putExtra("index",3);
			intent.putExtra("title","软件协议");
			startActivity(intent);
			break;
		case R.id.activity_about_tv_version:
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("index",3);
			intent.putExtra("title","版本信息");
			startActivity(intent);
			break;

		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}
}
