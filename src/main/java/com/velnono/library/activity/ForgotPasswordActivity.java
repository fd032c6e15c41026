/*
 * Resets a forgotten password by phone verification: the user enters a phone number, requests an
 * SMS code, then submits that code with a new password typed twice. The isPaymentPwd launch extra
 * picks between the payment-password and login-password reset endpoints. For the payment case it
 * also limits both password fields to six numeric characters. getCode starts a 60-second countdown
 * on the code button before posting, and rolls it back if the request fails. forgetPwd validates
 * every field in order, shows a progress dialog, and closes the screen only when the server
 * answers with state true. Both requests expect a JSON reply carrying a boolean state and a msg
 * that is shown as a toast.
 */
package com.velnono.library.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RexUtil;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 忘记密码界面
 * 
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText activity_forgot_pwd_edt_phonenum;
	private EditText activity_forgot_pwd_edt_code;
	private EditText activity_forgot_pwd_edt_psd;
	private EditText activity_forgot_pwd_edt_ensurepsd;

	private Button activity_forgot_pwd_btn_code;

	/**
	 * Created in initView before the listeners are attached, so the code button always has a timer
	 * by the time it can be clicked.
	 */
	protected MyCountDownTimer myCount;
	/**
	 * Read once from the launching intent. It defaults to false, the login-password path, when the
	 * extra is absent.
	 */
	private boolean isPaymentPwd;// true:忘记支付密码 false:忘记登录密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		// initView must run before initListener, because initListener attaches this activity to
		// the code button field that initView assigns.
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_forgot_pwd);

		activity_forgot_pwd_edt_phonenum = (EditText) findViewById(R.id.activity_forgot_pwd_edt_phonenum);
		activity_forgot_pwd_edt_code = (EditText) findViewById(R.id.activity_forgot_pwd_edt_code);
		activity_forgot_pwd_edt_psd = (EditText) findViewById(R.id.activity_forgot_pwd_edt_psd);
		activity_forgot_pwd_edt_ensurepsd = (EditText) findViewById(R.id.activity_forgot_pwd_edt_ensurepsd);

		activity_forgot_pwd_btn_code = (Button) findViewById(R.id.activity_forgot_pwd_btn_code);

		myCount = new MyCountDownTimer(activity_forgot_pwd_btn_code);

		isPaymentPwd = getIntent().getBooleanExtra("isPaymentPwd", false);
		// setFilters replaces any filters set by the layout, so the payment fields accept at most
		// six characters from the numeric keypad. The login-password path keeps the layout's own
		// input type and filters.
		if (isPaymentPwd) {
			activity_forgot_pwd_edt_psd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			activity_forgot_pwd_edt_ensurepsd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			activity_forgot_pwd_edt_psd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			activity_forgot_pwd_edt_ensurepsd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);

		findViewById(R.id.activity_forgot_pwd_btn_ensure).setOnClickListener(
				this);
		activity_forgot_pwd_btn_code.setOnClickListener(this);
	}

	/**
	 * 
	 * @description 获取验证码
	 * 
	 * @operation 调用获取验证码接口
	 */
	private void getCode() {
		// The number is trimmed before checking. An empty value and a value that
		// RexUtil.checkMobile rejects each get their own toast, and in both cases no request is
		// sent.
		String phoneNum = activity_forgot_pwd_edt_phonenum.getText().toString()
				.trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(phoneNum)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request goes out. Its ticks keep the button disabled
			// while the server responds, which stops repeated taps from sending duplicate
			// requests.
			myCount.start();
			String url = "http://203.0.113.10:8085//book/web/sendCode";
			RequestParams params = new RequestParams();
			params.put("tel", phoneNum);
			HttpClientUtil.getInstance(ForgotPasswordActivity.this).post(
					ForgotPasswordActivity.this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String msg = new String(responseBody);
							JSONObject json = null;
							try {
								json = new JSONObject(msg);
								// The msg toast is shown on both success and failure. If state or
								// msg is missing, a JSONException skips the rest and the countdown
								// keeps running.
								boolean flag = json.getBoolean("state");
								Toast.makeText(ForgotPasswordActivity.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								if (!flag) {
									// cancel must come before restart, otherwise a pending tick
									// would disable the button again right after restart
									// re-enables it. Example: a reply with state false gives a
									// toast, then a clickable button straight away.
									myCount.cancel();
									myCount.restart();
								}
							} catch (JSONException e) {
								// A malformed reply is only logged. No toast appears, and the
								// button stays locked until the countdown finishes.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ForgotPasswordActivity.this,
									"发送失败", Toast.LENGTH_SHORT).show();
							// On a network or HTTP error the countdown is rolled back the same way
							// as for state false, so the user can retry at once.
							myCount.cancel();
							myCount.restart();
						}
					});
		}
	}

	/**
	 * 
	 * @description 忘记密码
	 * 
	 * @operation 调用忘记密码接口
	 */
	private void forgetPwd() {
		String phoneNum = activity_forgot_pwd_edt_phonenum.getText().toString()
				.trim();
		String code = activity_forgot_pwd_edt_code.getText().toString().trim();
		String psd = activity_forgot_pwd_edt_psd.getText().toString().trim();
		String ensurePsd = activity_forgot_pwd_edt_ensurepsd.getText()
				.toString().trim();

		// The first failing check wins. For example, an empty code together with mismatched
		// passwords shows only the code prompt.
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(phoneNum)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(psd) || TextUtils.isEmpty(ensurePsd)) {
			Toast.makeText(ForgotPasswordActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(psd, ensurePsd)) {
			Toast.makeText(ForgotPasswordActivity.this, "两次密码不一致",
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is shown before the request, and every callback path hides it: the
			// finally block in onSuccess and the explicit call in onFailure.
			MyProgressDialog.dialogShow(ForgotPasswordActivity.this);
			String url = null;
			if (isPaymentPwd) {
				// 忘记支付密码
				url = "http://203.0.113.10:8085//book/web/forgetPaymentPwd";
			} else {
				// 忘记登陆密码
				url = "http://203.0.113.10:8085//book/web/updateMemberPwd";
			}
			RequestParams params = new RequestParams();
			params.put("tel", phoneNum);
			// The same three parameters go to whichever endpoint isPaymentPwd selected above.
			params.put("pwd", psd);
			params.put("code", code);
			HttpClientUtil.getInstance(ForgotPasswordActivity.this).post(
					ForgotPasswordActivity.this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String msg = new String(responseBody);
							JSONObject json;
							try {
								json = new JSONObject(msg);
								boolean flag = json.getBoolean("state");
								Toast.makeText(ForgotPasswordActivity.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// On state false the screen stays open with the fields filled in,
								// so the user can correct the code or password and submit again.
								if (flag) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs even when parsing throws, so a malformed reply cannot leave
								// the progress dialog on screen.
								MyProgressDialog.dialogHide();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ForgotPasswordActivity.this,
									"重置密码失败", Toast.LENGTH_SHORT).show();
							MyProgressDialog.dialogHide();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_forgot_pwd_btn_code:
			getCode();
			break;
		case R.id.activity_forgot_pwd_btn_ensure:
			forgetPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	public class MyCountDownTimer extends CountDownTimer {
		/**
		 * The button whose enabled state and label this timer drives.
		 */
		Button button;

		public MyCountDownTimer(Button button) {
			// Runs for 60 seconds in total and fires onTick once per second.
			super(60 * 1000, 1000);
			this.button = button;
		}

		@Override
		public void onFinish() {
			button.setEnabled(true);
			button.setText("重新获取 ");
			button.setTextSize(16);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setEnabled(false);
			// Integer division truncates the remaining time. For example, 45300 ms left shows 45.
			button.setText("重新获取  (" + (millisUntilFinished / 1000) + ")");
			button.setTextSize(14);
		}

		/**
		 * Re-enables the button and resets its label without waiting for onFinish. Callers cancel
		 * the timer first so later ticks do not override this.
		 */
		private void restart() {
			button.setEnabled(true);
			button.setText("重新获取 ");
		}
	}
}
