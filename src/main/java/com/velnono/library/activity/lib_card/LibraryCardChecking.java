/*
 * Shows a closing screen for the library card flow, with a "done" action in the top bar. The back
 * arrow and the done action both just close it. The back-to-main control opens MainActivity and
 * then closes this screen.
 */
package com.velnono.library.activity.lib_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.MainActivity;

public class LibraryCardChecking extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private TextView activity_top_tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_card_checking);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_library_card_2);
		activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);
		// The right-hand slot of the top bar is made visible here because it acts as the done
		// action handled in onClick.
		activity_top_tv_right.setVisibility(View.VISIBLE);
		activity_top_tv_right.setText("完成");
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		findViewById(R.id.activity_lib_card_checking_back_main)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_lib_card_checking_back_main:
			// The intent created in onCreate is reused. This screen is finished after MainActivity
			// is started, so back does not return here.
			intent.setClass(LibraryCardChecking.this, MainActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.activity_top_lin_left:
			this.finish();
			break;
		case R.id.activity_top_lin_right:
			this.finish();
			break;

		default:
			break;
		}
	}

}
