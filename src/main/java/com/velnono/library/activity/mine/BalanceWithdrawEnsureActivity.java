/*
 * Confirms a withdrawal and submits it only after a payment password check. onCreate reads the
 * amount, card label, holder, card number and card id from the intent and displays them. The
 * commit button opens a password dialog whose watcher draws one dot per typed character and calls
 * setPwd once six are entered. setPwd posts the password for validation and, when the response
 * state is true, calls commit. commit posts the token, amount and bcId, and on success dismisses
 * the dialog held in payDialog and finishes. The calls always run in the order getShowDialog,
 * setPwd, commit.
 */
package com.velnono.library.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceWithdrawEnsureActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_withdraw_ensure_tv_bankcard_person, activity_withdraw_ensure_tv_bankcard_type,
			activity_withdraw_ensure_tv_money;
	/**
	 * These are the extras set by BalanceWithdrawActivity; bcId is its "id" extra, the selected
	 * card's id.
	 */
	private String withdraw, str, cardHolder, bankCard,bcId;
	private Intent intent;
	/**
	 * Holds the most recently built password dialog so that commit's callback can dismiss it after
	 * a successful submit.
	 */
	private Dialog payDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_ensure);
		Intent intent = getIntent();
		withdraw = intent.getStringExtra("withdraw");
		str = intent.getStringExtra("str");
		cardHolder = intent.getStringExtra("cardHolder");
		bankCard = intent.getStringExtra("bankCard");
		bcId=intent.getStringExtra("id");
		initView();
		initListener();
		// this.intent names the field, not the local from getIntent above; the forgotten-password
		// link uses it.
		this.intent = new Intent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_ensure_info);
		activity_withdraw_ensure_tv_bankcard_person = (TextView) findViewById(
				R.id.activity_withdraw_ensure_tv_bankcard_person);
		activity_withdraw_ensure_tv_bankcard_type = (TextView) findViewById(
				R.id.activity_withdraw_ensure_tv_bankcard_type);
		activity_withdraw_ensure_tv_money = (TextView) findViewById(R.id.activity_withdraw_ensure_tv_money);
		activity_withdraw_ensure_tv_bankcard_person.setText(cardHolder);
		activity_withdraw_ensure_tv_bankcard_type.setText(str);
		activity_withdraw_ensure_tv_money.setText(withdraw);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_withdraw_ensure_tv_commit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_withdraw_ensure_tv_commit:
			getShowDialog();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void commit() {
		String token = SharedPreUtils.getString("share_token");
		MyProgressDialog.dialogShow(BalanceWithdrawEnsureActivity.this);
		String url = "http://203.0.113.10:8085//book/web/addWithdraw";
		RequestParams params = new RequestParams();
		params.put("token", token);
		// parseDouble throws NumberFormatException for text that is not numeric, e.g. "12.5"
		// becomes 12.5 but "abc" throws before any request is sent.
		params.put("price", Double.parseDouble(withdraw));
		params.put("bcId", bcId);
		HttpClientUtil.getInstance(BalanceWithdrawEnsureActivity.this).post(BalanceWithdrawEnsureActivity.this, url,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The response is parsed, and the progress dialog hidden here, only when
						// CheckTokenUtil returns true.
						boolean ck = CheckTokenUtil.CheckTokenUtil(BalanceWithdrawEnsureActivity.this, statusCode,
								headers, responseBody);
						if (ck) {
							String string = new String(responseBody);
							System.out.println("----110-string>>" + string);
							try {
								JSONObject info = new JSONObject(string);
								// A true "state" means the withdrawal was accepted; false shows
								// the server's "msg" and keeps the screen open.
								boolean state = info.getBoolean("state");
								if (state) {
									Toast.makeText(BalanceWithdrawEnsureActivity.this, "提交成功,请注意查收",
											Toast.LENGTH_SHORT).show();
									if (payDialog != null && payDialog.isShowing()) {
										payDialog.dismiss();
									}
									finish();
								}else {
									Toast.makeText(BalanceWithdrawEnsureActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure tells the user to check the withdrawal records
								// later, since the request may already have been accepted.
								Toast.makeText(BalanceWithdrawEnsureActivity.this, "提交结果异常,请稍后查看提现记录",
										Toast.LENGTH_SHORT).show();
							}finally {
								MyProgressDialog.dialogHide();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						MyProgressDialog.dialogHide();
					}
				});
	}
	
	
	/**
	 * Builds a new password dialog on every commit tap and stores it in payDialog, replacing any
	 * earlier reference.
	 */
	private void getShowDialog() {
		EditText edt_pwd;
		LinearLayout lin_pay;
		TextView tv_money;
		ImageView  iv_1, iv_2, iv_3, iv_4, iv_5,iv_6, iv_list[];

		// Six slots, one per password digit, filled below from iv1 to iv6 in order.
		iv_list = new ImageView[6];
		
		final Dialog dialog = new Dialog(this, R.style.DialogThemeNoTitle);
		payDialog = dialog;

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_account_pay, null);
		dialog.setContentView(layout);
		dialog.show();

		lin_pay = (LinearLayout) layout.findViewById(R.id.dialog_account_pay_lin);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lin_pay.getLayoutParams();
		// Sets a fixed 600 by 400 pixel size; the cast requires the container's parent to give
		// FrameLayout layout params.
		layoutParams.width = 600;
		layoutParams.height = 400;
		lin_pay.setLayoutParams(layoutParams);

		iv_1 = (ImageView) layout.findViewById(R.id.iv1);
		iv_2 = (ImageView) layout.findViewById(R.id.iv2);
		iv_3 = (ImageView) layout.findViewById(R.id.iv3);
		iv_4 = (ImageView) layout.findViewById(R.id.iv4);
		iv_5 = (ImageView) layout.findViewById(R.id.iv5);
		iv_6 = (ImageView) layout.findViewById(R.id.iv6);

		iv_list[0] = iv_1;
		iv_list[1] = iv_2;
		iv_list[2] = iv_3;
		iv_list[3] = iv_4;
		iv_list[4] = iv_5;
		iv_list[5] = iv_6;

		tv_money = (TextView) layout.findViewById(R.id.dialog_account_pay_tv_money);
		tv_money.setText("¥" + withdraw);

		edt_pwd = (EditText) layout.findViewById(R.id.dialog_account_pay_edt_pwd);

		edt_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = edt_pwd.getText().toString().trim();// 获取获得焦点EditText中的内容

				// Clears all six dots first, so deleting characters also removes dots.
				for (ImageView iv : iv_list) {// 全部设置为透明
					iv.setImageResource(R.color.transparency);
				}

				// Fills dots from the left, e.g. three characters blacken iv_list[0] to iv_list[2]
				// and leave the rest transparent.
				for (int i = 0; i < pwd.length(); i++) {// 输入多少位 就显示多少个圆点
					iv_list[i].setImageResource(R.drawable.shape_dot_black);
				}
				// Validation fires as soon as six characters are present, and again on any later
				// change while the length stays at six or more.
				if (pwd.length() >= 6) {
					setPwd(pwd);
					}
			}
		});

		layout.findViewById(R.id.dialog_account_pay_iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only dismisses the dialog; payDialog still references it.
				dialog.dismiss();

			}
		});
		layout.findViewById(R.id.dialog_account_pay_tv_forget).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reuses the field intent to open the payment-password screen, then dismisses the
				// dialog.
				intent.setClass(BalanceWithdrawEnsureActivity.this, PaymentPasswordActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Posts the password without showing a progress dialog; commit shows one only after validation
	 * succeeds.
	 */
	private void setPwd(String pwd) {
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/validatePaymentPwd";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("pwd", pwd);
		HttpClientUtil.getInstance(BalanceWithdrawEnsureActivity.this).post(BalanceWithdrawEnsureActivity.this, url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("----str-->>" + str);
						try {
							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							// Both branches show the server's "msg", but only a true state
							// submits; on false the dialog stays open for another attempt.
							if (state) {
								Toast.makeText(BalanceWithdrawEnsureActivity.this, info.getString("msg"),
										Toast.LENGTH_SHORT).show();
								commit();
							} else {
								Toast.makeText(BalanceWithdrawEnsureActivity.this, info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure nothing is submitted.
							MyProgressDialog.dialogHide();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A network failure only hides the progress dialog and shows no message.
						MyProgressDialog.dialogHide();
					}
				});
	}
}
