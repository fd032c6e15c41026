/*
 * Lets the user trade score for money at 100 points per unit. The current balance and its money
 * value come from the stored "share_integral", and the text watcher converts the typed amount live
 * into the integral field. Confirming posts that field with the login token. On a success state,
 * the server's new balance replaces the shown values and the stored one, which MyScoreActivity
 * reads again on resume. A progress dialog covers the request and is hidden on success, JSON error
 * and failure.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreExchangeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_score;
	private TextView tv_money;
	private TextView edt_score1;
	private TextView tv_money1;
	private TextView tv_rule;
	
	private Intent intent;
	private DecimalFormat format;
	/**
	 * Points typed by the user: the text watcher keeps this field up to date and exchangeIntegral
	 * sends it. The local variables of the same name in initView and onSuccess shadow it.
	 */
	private double integral;
	private double money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score_exchange);
		initView();
		initLinstener();
		intent = new Intent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_my_score_exchange);
		tv_score = (TextView) findViewById(R.id.activity_my_score_exchange_tv_score);
		tv_money = (TextView) findViewById(R.id.activity_my_score_exchange_tv_money);
		edt_score1 = (TextView) findViewById(R.id.activity_my_score_exchange_edt_score1);
		tv_money1 = (TextView) findViewById(R.id.activity_my_score_exchange_tv_money1);
		tv_rule = (TextView) findViewById(R.id.activity_my_score_exchange_tv_rule);
		
		format = new DecimalFormat("#.##");  
		double integral = Double.parseDouble(SharedPreUtils.getString("share_integral"));
		String str_integral = format.format(integral);  
		// Money is points divided by 100, which matches the rule text below: 250 points show as
		// "2.5".
		String str_money = format.format(integral/100);  
		tv_score.setText(str_integral);
		tv_money.setText(str_money);
		
		String str_ratio = "100";
		// Method calls bind tighter than +, so replace acts only on the last literal. The 1 there
		// is wrapped in a coloured font tag, while the "100" from str_ratio is left untouched.
		Spanned str_rule = Html.fromHtml("积分兑换规则：" + str_ratio + "积分兑换 1 元".replace("1", "<font color=#F3897D>1</font>"));
		tv_rule.setText(str_rule);
	}
	
	private void initLinstener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_my_score_exchange_tv_ensure).setOnClickListener(this);
		edt_score1.addTextChangedListener(new TextWatcher() {
			private String str_money1;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field resets the amount to 0. Any other text must parse as a double:
				// "250" sets integral to 250 and shows "2.5".
				if(s.toString()!=null && !s.toString().equals("")) {
					integral = Double.parseDouble(s.toString()); 
					str_money1 = format.format(integral/100);  
					tv_money1.setText(str_money1);
				} else {
					integral = 0;
					tv_money1.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_score_exchange_tv_ensure:
			exchangeIntegral();
			break;

		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}
	
	
	private void exchangeIntegral() {
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.10:8085//book/web/exchangeIntegral";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("integral", Double.valueOf(integral));
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					if(state){
						double integral = info.getDouble("integral");
						// The balance value is not used, but getDouble still throws if it is
						// missing, which skips the updates below and the toast.
						info.getDouble("balance");
						tv_score.setText(format.format(integral));
						tv_money.setText(format.format(integral/100));
						// Clearing the box fires the watcher, which already sets integral to 0;
						// the field is set to 0 again explicitly just after.
						edt_score1.setText("");
						SharedPreUtils.putString("share_integral", integral+"");
						// 兑换之后积分清零
						MyScoreExchangeActivity.this.integral = 0;
					}
					// The server's msg is shown whether the exchange succeeded or was rejected.
					Toast.makeText(MyScoreExchangeActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
		
	}
}
