/*
 * Confirms a completed reservation payment, showing the paid price passed in the "price" extra and
 * offering three ways back to MainActivity. Each button starts MainActivity with a fresh intent;
 * only the "back to order" one also finishes this screen, so the other two leave it on the back
 * stack.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;

/**
 * 预约完成支付页面
 */
public class OrderCompletePayActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete_pay);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);



		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_order_pay_complete);
		// A missing extra gives 0, shown as "¥ 0.0" because a double is concatenated into the
		// text.
		double price = this.getIntent().getDoubleExtra("price",0);
		((TextView)findViewById(R.id.activity_order_complete_pay_tv_price)).setText("¥ " + price);
	}
	private void initListener() {
		((LinearLayout)findViewById(R.id.activity_top_lin_left)).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_order_complete_pay_tv_back_order)).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_order_complete_pay_tv_back_main)).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Starts MainActivity and finishes this screen, so Back from MainActivity does not
			// return here.
			case R.id.activity_order_complete_pay_tv_back_order:
				intent = new Intent().setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.activity_order_complete_pay_tv_back_main:
				// No finish here, so this screen stays beneath MainActivity.
				intent = new Intent().setClass(this, MainActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_top_lin_left:
				// The top-bar back control also opens MainActivity instead of just closing this
				// screen.
				intent = new Intent().setClass(this, MainActivity.class);
				startActivity(intent);
				break;
		}
	}
}
