/*
 * Collects a withdrawal amount and a target bank card, then forwards both to
 * BalanceWithdrawEnsureActivity. The card details first come from the launching intent's extras.
 * They can be replaced by picking another card in BankCardOther, whose result arrives in
 * onActivityResult. The fields id, bankNm, bankCard, cardType and cardHolder, plus the derived
 * label str, describe the current card and are read when commit is tapped.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.bankcard.BankCardOther;

public class BalanceWithdrawActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_top_tv_title, activity_balance_withdraw_tv_bankcard_person,
			activity_balance_withdraw_tv_bankcard_type, activity_balance_withdraw_tv_bankcard_name,
			activity_balance_withdraw_tv_commit;
	private ImageView activity_top_iv_left;
	/**
	 * str is the display label: bank name, then card type, then the last four card digits in
	 * parentheses.
	 */
	private String bankNm, str;
	private EditText activity_balance_withdraw_edt_withdraws;
	private String cardHolder, bankCard, cardType, id, withdraw;
	private LinearLayout activity_top_lin_left;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_withdraw);
		initView();
		initListener();
		intent = new Intent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_balance_withdraw);
		activity_balance_withdraw_tv_bankcard_person = (TextView) findViewById(
				R.id.activity_balance_withdraw_tv_bankcard_person);
		activity_balance_withdraw_tv_bankcard_type = (TextView) findViewById(
				R.id.activity_balance_withdraw_tv_bankcard_type);
		activity_balance_withdraw_tv_bankcard_name = (TextView) findViewById(
				R.id.activity_balance_withdraw_tv_bankcard_name);
		activity_balance_withdraw_edt_withdraws = (EditText) findViewById(R.id.activity_balance_withdraw_edt_withdraws);
		// This local Intent shadows the field; the field is only created in onCreate after
		// initView returns.
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		bankNm = intent.getStringExtra("bankNm");
		bankCard = intent.getStringExtra("bankCard");
		cardType = intent.getStringExtra("cardType");
		cardHolder = intent.getStringExtra("cardHolder");
		activity_balance_withdraw_tv_bankcard_person.setText(cardHolder);
		// The label is built only for a non-empty card number; Math.max handles short numbers,
		// e.g. "6222001234" gives "(1234)" and "123" gives "(123)".
		if (!TextUtils.isEmpty(bankCard)) {
			int temp = bankCard.length();
			str = bankNm + cardType + "(" + bankCard.substring(Math.max(0, temp - 4), temp) + ")";
			activity_balance_withdraw_tv_bankcard_name.setText(str);
		}
		activity_balance_withdraw_tv_bankcard_person.setText(cardHolder);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_balance_withdraw_tv_commit).setOnClickListener(this);
		activity_balance_withdraw_tv_bankcard_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_balance_withdraw_tv_bankcard_name:
			intent.setClass(BalanceWithdrawActivity.this, BankCardOther.class);
			intent.putExtra("index", 1);
			// Uses request code 1, though onActivityResult does not check the request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.activity_balance_withdraw_tv_commit:
			// The amount is only trimmed and checked for emptiness here; it is parsed as a number
			// on the confirm screen.
			withdraw = activity_balance_withdraw_edt_withdraws.getText().toString().trim();
			// The amount is checked first, then the card; the next screen opens only when both
			// cardHolder and bankCard are non-empty.
			if (TextUtils.isEmpty(withdraw)) {
				Toast.makeText(BalanceWithdrawActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(cardHolder) && !TextUtils.isEmpty(bankCard)) {
				intent.setClass(BalanceWithdrawActivity.this, BalanceWithdrawEnsureActivity.class);
				intent.putExtra("str", str);
				intent.putExtra("cardHolder", cardHolder);
				intent.putExtra("bankCard", bankCard);
				intent.putExtra("withdraw", withdraw);
				// The card id travels as "id" and is read on the confirm screen as bcId.
				intent.putExtra("id", id);
				startActivity(intent);
			} else {
				Toast.makeText(BalanceWithdrawActivity.this, "请选择银行卡", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result leaves the previous card in place.
		if (resultCode == RESULT_OK && data != null) {
			id = data.getStringExtra("id");
			bankNm = data.getStringExtra("bankNm");
			bankCard = data.getStringExtra("bankCard");
			cardType = data.getStringExtra("cardType");
			cardHolder = data.getStringExtra("cardHolder");
			activity_balance_withdraw_tv_bankcard_person.setText(cardHolder);
			// Unlike initView, this takes the last four characters without clamping, so the
			// returned bankCard must be non-null and at least four characters long.
			int temp = bankCard.length();
			str = bankNm + cardType + "(" + bankCard.substring(temp - 4, temp) + ")";
			activity_balance_withdraw_tv_bankcard_name.setText(str);
			activity_balance_withdraw_tv_bankcard_person.setText(cardHolder);
		}
	}
}
