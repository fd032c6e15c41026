/*
 * Shows the user's account balance, read from shared preferences and formatted to at most two
 * decimals, and sends taps on the top bar and the account menu rows to other screens. onCreate
 * binds the views and fills in the balance, then registers this activity as the click listener for
 * every row. onClick switches on the tapped view's id and launches the target through one reused
 * Intent.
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
import com.velnono.library.activity.bankcard.BankCardOther;
import com.velnono.library.activity.lib_card.MyLibraryCardsActivity;
import com.velnono.library.util.SharedPreUtils;

import java.text.DecimalFormat;

/**
 * 我的账户
 * 
 */
public class MyAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout activity_top_lin_left, activity_top_lin_right;
	private ImageView activity_top_iv_left;
	private TextView activity_top_tv_title, activity_top_tv_right,
			activity_my_account_tv_value;// 我的账户余额的值
	/**
	 * Reused for every launch from onClick; only the target class is reset each time, so extras
	 * such as "index" stay on it for later launches from this screen.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		initView();
		initLinstener();
		// Created after the listeners are registered, which works because clicks are only
		// delivered once onCreate has returned.
		intent = new Intent();

	}

	private void initView() {
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_lin_right = (LinearLayout) findViewById(R.id.activity_top_lin_right);
		activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);

		activity_top_tv_title.setText(R.string.str_mine_my_account);
		activity_top_tv_right.setTextSize(14f);
		activity_top_tv_right.setText(R.string.str_my_account_bill_detail);
		activity_top_tv_right.setVisibility(View.VISIBLE);

		activity_my_account_tv_value = (TextView) findViewById(R.id.activity_my_account_tv_value);
		// 保留小数点后两位
		DecimalFormat format = new DecimalFormat("#.##");
		// The stored value must be a decimal string, since Double.parseDouble throws on anything
		// else and onCreate would stop here.
		double balance = Double.parseDouble(SharedPreUtils
				.getString("share_balance"));
		// The #.## pattern drops trailing zeros and rounds to two places, e.g. 10.0 shows as ¥10,
		// 12.5 as ¥12.5 and 3.456 as ¥3.46.
		String str_balance = format.format(balance);
		activity_my_account_tv_value.setText("¥" + str_balance);

	}

	private void initLinstener() {
		activity_top_lin_left.setOnClickListener(this);
		activity_top_lin_right.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_top_up_center)// 充值中心
				.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_balance_withdraw)// 余额提现
				.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_library_card)// 图书馆一卡通
				.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_selected_book)// 已选书
				.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_given_book)// 已借图书
				.setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_delaying_payment)// 欠费管理
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:// 账单明细
		{
			intent.setClass(this, MyAccountBillDetailActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.activity_my_account_tv_top_up_center:// 充值中心
		{
			intent.setClass(this, TopUpActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.activity_my_account_tv_balance_withdraw:// 余额提现
		{
			intent.setClass(this, BankCardOther.class);
			intent.putExtra("index", 2);
			startActivity(intent);
		}
			break;
		case R.id.activity_my_account_tv_library_card:// 图书馆一卡通
		{
			intent.setClass(this, MyLibraryCardsActivity.class);
			startActivity(intent);
		}

			break;
		default:
			break;
		}
	}

}
