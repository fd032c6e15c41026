/*
 * Runs the sign-up screen: it checks the phone number, requests an SMS code while a 60-second
 * countdown locks the code button, and posts phone, password and code to the register endpoint. On
 * success it stores the phone number, starts a chat-account creation on a background thread and
 * closes the screen. MyCountDownTimer owns the button's enabled state and label during the
 * countdown.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RexUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	 private EditText activity_register_edt_phonenum;
	 private EditText activity_register_edt_code;
	 private EditText activity_register_edt_psd;
	 private EditText activity_register_edt_ensurepsd;
	 private EditText activity_register_edt_nickname;
	 private Button activity_register_btn_code;
	 private CheckBox activity_register_cb_selector;
	 /**
	  * Created once in initView and reused for every code request; start and cancel act on this
	  * one instance.
	  */
	 protected MyCountDownTimer myCount;

	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initListener();
		// Reused only to open the terms page via setClass.
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_register);
		activity_register_edt_phonenum = (EditText) findViewById(R.id.activity_register_edt_phonenum);
		activity_register_edt_code= (EditText) findViewById(R.id.activity_register_edt_code);
		activity_register_edt_psd= (EditText) findViewById(R.id.activity_register_edt_psd);
		activity_register_edt_ensurepsd= (EditText) findViewById(R.id.activity_register_edt_ensurepsd);
		activity_register_btn_code= (Button) findViewById(R.id.activity_register_btn_code);
		activity_register_cb_selector= (CheckBox) findViewById(R.id.activity_register_cb_selector);

		 myCount = new MyCountDownTimer(activity_register_btn_code);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_register_btn_ensure).setOnClickListener(this);
		findViewById(R.id.activity_register_tv_terms).setOnClickListener(this);
		activity_register_btn_code.setOnClickListener(this);
	}

	private void getCode() {
		String mobile = activity_register_edt_phonenum.getText().toString().trim();
		// The send is rejected when the phone number is empty or fails RexUtil.checkMobile.
		if (TextUtils.isEmpty(mobile)){
			Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
		}else if (!RexUtil.checkMobile(mobile)){
			Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
		}else {
			// The countdown starts before the request, so the button locks right away and repeated
			// taps cannot send more requests.
			myCount.start();
			String url = "http://203.0.113.1:8085//book/web/sendCode";
			RequestParams params = new RequestParams();
			params.put("tel",mobile);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					String string = new String(bytes);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.getBoolean("state");
						Toast.makeText(RegisterActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						// A server rejection stops the countdown. cancel does not call onFinish,
						// so restart restores the button by hand.
						if (!state){
							myCount.cancel();
							myCount.restart();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					// Same recovery as a server rejection: stop the timer and re-enable the button
					// at once.
					myCount.cancel();
					myCount.restart();
				}
			});
		}
	}



	private void register() {
		final String mobile = activity_register_edt_phonenum.getText().toString().trim();
		String code = activity_register_edt_code.getText().toString().trim();
		String pwd1 = activity_register_edt_psd.getText().toString().trim();
		String pwd2 = activity_register_edt_ensurepsd.getText().toString().trim();
		boolean isAgree = activity_register_cb_selector.isChecked();
		// Checks run in order and only the first failure is shown: phone present, phone format,
		// code, both passwords, passwords equal, terms accepted.
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(mobile)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd1, pwd2)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else if (!isAgree){
			Toast.makeText(this, "请阅读并同意使用条款和隐私政策", Toast.LENGTH_SHORT).show();
		}else {
			MyProgressDialog.dialogShow(this);
			String url = "http://203.0.113.1:8085//book/web/register";
			RequestParams params = new RequestParams();
			params.put("tel",mobile);
			params.put("pwd", pwd1);
			params.put("code", code);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					String string = new String(bytes);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.getBoolean("state");
						Toast.makeText(RegisterActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						if (state){
							// The phone number is saved only when "state" is true, then used as
							// the chat account name.
							SharedPreUtils.putString("mobile",mobile);
							getEaseMobRegister(mobile);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// In finally so the progress dialog is hidden whether parsing succeeds or
						// throws.
						MyProgressDialog.dialogHide();
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					MyProgressDialog.dialogHide();
				}
			});
		}
	}



	 public class MyCountDownTimer extends CountDownTimer{
		 Button button;
		 public MyCountDownTimer(Button button) {
			 // 60000 ms total with a tick every 1000 ms.
			 super(60000, 1000);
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
			 // Integer division of the remaining time: 59500 ms shows as 59.
			 button.setEnabled(false);
			 button.setText("重新获取  (" + millisUntilFinished / 1000 + ")");
			 button.setTextSize(14);
		 }
		 /**
		  * Gives the button the same enabled state and label as onFinish for a cancelled
		  * countdown, without changing the text size.
		  */
		 private void restart(){
			 button.setEnabled(true);
			 button.setText("重新获取 ");
		 }
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_top_lin_left:
				finish();
				break;
			case R.id.activity_register_btn_ensure:
				register();
				break;
			case R.id.activity_register_btn_code:
				getCode();
				break;
			case R.id.activity_register_tv_terms:
				intent.setClass(this, HtmlActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void getEaseMobRegister(final String nickName){
		// createAccount blocks while it contacts the chat server, so it runs on a new thread. The
		// activity may already have finished by then; errors are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 调用sdk注册方法
					EMClient.getInstance().createAccount(nickName, "111111");
				} catch (final HyphenateException e) {
					System.out.println("---easemodTest--注册失败e->>>"+e);
					e.printStackTrace();
				}
			}
		}).start();

	}

}
