/*
 * Signs a reader in with phone and password, or with a WeChat authorization code; both are posted
 * to the same login endpoint through postLogin. WeChat sign-in goes out through the WeChat API and
 * comes back as a broadcast to wxLoginReceiver, which is registered in onCreate and unregistered
 * in onDestroy. A successful reply stores the token, the login flag and the member id in
 * SharedPreUtils and sets the push alias. Then either the chat login runs and the screen closes,
 * or BindingUserActivity starts and its OK result completes the same steps.
 */
package com.velnono.library.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velnono.library.R;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RexUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone and password, or WeChat. The login endpoint answers
 * {state, msg, token, memberId[, tel]}; a WeChat account without a phone (tel empty) is sent to
 * BindingUserActivity with its token first.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String URL_LOGIN = "http://203.0.113.1:8085/book/web/login";
	/**
	 * Request code that onActivityResult matches to tell that the binding screen has returned.
	 */
	private static final int REQUEST_BINDING = 1;

	private EditText activity_login_edt_phonenum;
	private EditText activity_login_edt_psd;
	/**
	 * One Intent is reused for every screen this activity opens, so extras put for one launch stay
	 * on it for the next.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListener();
		registerWXBroadcastReceiver();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("登录");
		activity_login_edt_phonenum = (EditText) findViewById(R.id.activity_login_edt_phonenum);
		activity_login_edt_psd = (EditText) findViewById(R.id.activity_login_edt_psd);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_login_btn_login).setOnClickListener(this);
		findViewById(R.id.activity_login_tv_register).setOnClickListener(this);
		findViewById(R.id.activity_login_tv_forgot_pwd).setOnClickListener(this);
		findViewById(R.id.activity_login_btn_wx).setOnClickListener(this);
	}

	/**
	 * Validates in order: empty phone, then a phone failing RexUtil.checkMobile, then an empty
	 * password, each with its own toast. Only input that passes all three is posted, with the
	 * typed phone passed on as tel.
	 */
	private void login() {
		final String mobile = activity_login_edt_phonenum.getText().toString().trim();
		String pwd = activity_login_edt_psd.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(mobile)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("tel", mobile);
			params.put("pwd", pwd);
			postLogin(params, mobile);
		}
	}

	/** tel: the phone typed in, or null for a WeChat login (the reply's tel is used). */
	private void postLogin(RequestParams params, final String tel) {
		// The dialog is hidden in the finally block of onSuccess and in onFailure, so both paths
		// close it.
		MyProgressDialog.dialogShow(this);
		HttpClientUtil.getInstance(this).post(this, URL_LOGIN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject info = new JSONObject(new String(responseBody));
					// The server's msg is toasted before state is read, so it appears for both
					// accepted and refused logins.
					Toast.makeText(LoginActivity.this, info.optString("msg"), Toast.LENGTH_SHORT).show();
					// A missing state or token throws JSONException, which lands in the catch and
					// shows 登录失败.
					if (info.getBoolean("state")) {
						String token = info.getString("token");
						// The typed phone wins. For WeChat (tel null) the reply's tel is used, and
						// a missing one gives an empty string, which leads to the binding branch.
						String mobile = tel != null ? tel : info.optString("tel", "");
						SharedPreUtils.putString("share_token", token);
						SharedPreUtils.putBoolean("is_login", true);
						SharedPreUtils.putString("uid", info.optString("memberId"));
						// Reads uid back from the preferences just written, so the alias is the
						// memberId of this reply.
						JPushInterface.setAlias(getApplicationContext(), SharedPreUtils.getString("uid"), null);
						if (TextUtils.isEmpty(mobile)) {
							// 微信账号未绑定手机号
							intent.setClass(LoginActivity.this, BindingUserActivity.class);
							intent.putExtra("token", token);
							// The chat login and finish wait until the binding screen returns its
							// result.
							startActivityForResult(intent, REQUEST_BINDING);
						} else {
							SharedPreUtils.putString("mobile", mobile);
							loginEaseMob(mobile);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				} finally {
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BINDING && resultCode == Activity.RESULT_OK) {
			// After binding, the phone is taken from the mobile preference rather than from the
			// login reply.
			loginEaseMob(SharedPreUtils.getString("mobile"));
			finish();
		}
	}

	private void loginWX() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "library_login";
		// No login happens here; the outcome arrives later as a broadcast handled by
		// wxLoginReceiver.
		api.sendReq(req);
	}

	/** WXEntryActivity's answer to the WeChat sign-in. */
	private BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			// Only the success action carries a code to post. The other registered action,
			// entry_wx_fail, just toasts 微信登录失败.
			if ("entry_wx_success".equals(data.getAction())) {
				RequestParams params = new RequestParams();
				params.put("code", data.getStringExtra("code"));
				postLogin(params, null);
			} else {
				Toast.makeText(LoginActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void registerWXBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("entry_wx_success");
		filter.addAction("entry_wx_fail");
		registerReceiver(wxLoginReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wxLoginReceiver);
		super.onDestroy();
	}

	/** 环信登录 with the account RegisterActivity creates (phone, 111111). */
	private void loginEaseMob(final String mobile) {
		// Runs on a new thread, off the main thread. Nothing waits for its outcome, so callers
		// finish right after starting it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EMClient.getInstance().login(mobile, "111111");
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_login_btn_login:
			login();
			break;
		case R.id.activity_login_tv_register:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_login_tv_forgot_pwd:
			intent.setClass(this, ForgotPasswordActivity.class);
			intent.putExtra("isPaymentPwd", false);
			startActivity(intent);
			break;
		case R.id.activity_login_btn_wx:
			loginWX();
			break;
		default:
			break;
		}
	}
}
