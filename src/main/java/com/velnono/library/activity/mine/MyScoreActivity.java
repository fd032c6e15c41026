/*
 * Shows the user's score, read from the stored "share_integral" value. Its buttons open the plan
 * page, the history and the exchange screens, and the top-left control closes it. onResume reads
 * the stored value again, so a balance changed by the exchange screen shows on return.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.util.SharedPreUtils;

import java.text.DecimalFormat;

public class MyScoreActivity extends BaseActivity implements View.OnClickListener {

	// 顶部引用
	private LinearLayout activity_top_lin_left;
	private ImageView activity_top_iv_left;
	private TextView activity_top_tv_title;
	
	private TextView tv_value;
	
	/**
	 * The pattern "#.##" keeps at most two decimals and drops trailing zeros: 12.0 shows as "12"
	 * and 3.456 as "3.46".
	 */
	private DecimalFormat format;
	
	/**
	 * One Intent is reused for every navigation, and setClass retargets it each time. The "index"
	 * extra added for the plan page stays on it, so later history or exchange launches carry it
	 * too.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		initView();
		initLinstener();
		intent = new Intent();
	}
	
	private void initView() {
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_my_score);
		
		tv_value = (TextView) findViewById(R.id.activity_my_score_tv_value);
		format = new DecimalFormat("#.##");  
		// The stored value must parse as a double, or parseDouble throws NumberFormatException
		// while the screen is being built.
		double integral = Double.parseDouble(SharedPreUtils.getString("share_integral"));
		String str_integral = format.format(integral);  
		tv_value.setText(str_integral);
		
	}
	
	private void initLinstener() {
		activity_top_lin_left.setOnClickListener(this);
		tv_value.setOnClickListener(this);
		findViewById(R.id.activity_my_score_tv_plan).setOnClickListener(this);
		findViewById(R.id.activity_my_score_tv_history).setOnClickListener(this);
		findViewById(R.id.activity_my_score_tv_used).setOnClickListener(this);
		findViewById(R.id.activity_my_score_tv_exchange).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_score_tv_plan:
			intent.setClass(this, HtmlActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.activity_my_score_tv_history:
			intent.setClass(this, MyScoreHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_my_score_tv_exchange:
			intent.setClass(this, MyScoreExchangeActivity.class);
			startActivity(intent);
			break;

		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		double integral = Double.parseDouble(SharedPreUtils.getString("share_integral"));
		String str_integral = format.format(integral);  
		tv_value.setText(str_integral);
		super.onResume();
	}
}
