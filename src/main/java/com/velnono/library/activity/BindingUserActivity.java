/*
 * Binds a phone number and password to the account named by the token passed in the launch intent.
 * The user first requests an SMS code, which starts a 60-second countdown on the code button; if
 * sending fails, the countdown is cancelled and the button reset. The bind form is then checked
 * field by field, and only the first problem is shown as a toast. On a successful bind the phone
 * number, login flag and token are saved to shared preferences, a chat account is created on a
 * background thread, and the screen finishes with RESULT_OK.
 */
package com.velnono.library.activity;

import android.app.Activity;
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
 * 未注册时绑定用户
 *
 */
public class BindingUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One intent reused for opening the terms page; only its target class is set before each
     * start.
     */
    private Intent intent;
    
    /**
     * Account token from the launch intent extra "token", or null if that extra is absent. It is
     * sent with the bind request and stored as the shared token when the bind succeeds.
     */
    private String token;

	// 注册
	private EditText activity_register_edt_phonenum;// 手机号
	private EditText activity_register_edt_code;// 验证码
	private EditText activity_register_edt_psd;// 密码
	private EditText activity_register_edt_ensurepsd;// 确认密码
	private EditText activity_register_edt_nickname;// 昵称
	private Button activity_register_btn_code;// 获取验证码btn
	private CheckBox activity_register_cb_selector;// 复选框
	private TextView activity_register_tv_terms;// 用户协议
	private TextView activity_register_btn_ensure;// 确认绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
       
		token = this.getIntent().getStringExtra("token");
       
        // initView must run before initListener, because the listener setup uses the button and
        // text views that initView assigns.
        initView();
        initListener();
        intent = new Intent();
    }

    private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("绑定用户");
		// 手机号登录
		activity_register_edt_phonenum = (EditText) findViewById(R.id.activity_register_edt_phonenum);
		activity_register_edt_code = (EditText) findViewById(R.id.activity_register_edt_code);
		activity_register_edt_psd = (EditText) findViewById(R.id.activity_register_edt_psd);
		activity_register_edt_ensurepsd = (EditText) findViewById(R.id.activity_register_edt_ensurepsd);
		activity_register_btn_code = (Button) findViewById(R.id.activity_register_btn_code);
		activity_register_cb_selector = (CheckBox) findViewById(R.id.activity_register_cb_selector);
		activity_register_tv_terms = (TextView) findViewById(R.id.activity_register_tv_terms);
		activity_register_tv_terms.setText("《书魔方用户协议》");
		activity_register_btn_ensure = (TextView) findViewById(R.id.activity_register_btn_ensure);
		activity_register_btn_ensure.setText("绑定");

		// The timer is tied to the code button: each tick disables the button and shows the
		// seconds left, and finishing re-enables it.
		myCount = new MyCountDownTimer(activity_register_btn_code);

    }

    private void initListener() {
        // 顶部
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// 绑定
		activity_register_btn_ensure.setOnClickListener(this);
		// 用户协议
		activity_register_tv_terms.setOnClickListener(this);
		// 验证码
		activity_register_btn_code.setOnClickListener(this);
    }
    
	// 获取验证码
	private void getCode() {
		String str_phonenum = activity_register_edt_phonenum.getText().toString().trim();
		if (TextUtils.isEmpty(str_phonenum)) {
			Toast.makeText(BindingUserActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(str_phonenum)) {
			Toast.makeText(BindingUserActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request goes out, so the button is disabled from the
			// first tick onward; each failure path below cancels the countdown again.
			myCount.start();
			String url = "http://203.0.113.10:8085//book/web/sendCode";
			RequestParams params = new RequestParams();
			params.put("tel", str_phonenum);
			HttpClientUtil.getInstance(BindingUserActivity.this).post(BindingUserActivity.this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String requestLibJsonString = new String(responseBody);
							try {
								JSONObject myResultJsonObject = new JSONObject(requestLibJsonString);
								// The reply is JSON holding a boolean state and a display message
								// msg. The message is shown whatever the state, and a false state
								// counts as a failed send.
								boolean state = myResultJsonObject.getBoolean("state");
								Toast.makeText(BindingUserActivity.this, myResultJsonObject.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								if (!state) {
									// cancel does not call onFinish, so restart is needed to
									// re-enable the button and reset its label; the user can then
									// ask again without waiting out the 60 seconds.
									myCount.cancel();
									myCount.restart();
								}
							} catch (JSONException e) {
								// A reply that is not the expected JSON is treated like a failed
								// send: the user gets a toast and the countdown is reset.
								e.printStackTrace();
								Toast.makeText(BindingUserActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
								myCount.cancel();
								myCount.restart();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Toast.makeText(BindingUserActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
							myCount.cancel();
							myCount.restart();
						}
					});
		}
	}

	// 绑定
	private void register() {
		String str_phonenum = activity_register_edt_phonenum.getText().toString().trim();
		String str_code = activity_register_edt_code.getText().toString().trim();
		String str_psd = activity_register_edt_psd.getText().toString().trim();
		String str_ensurepsd = activity_register_edt_ensurepsd.getText().toString().trim();
		boolean isAgree = activity_register_cb_selector.isChecked();
		// The checks run in this order and stop at the first one that fails: empty phone, bad
		// phone format, empty code, either password empty, passwords differ, terms not ticked. For
		// example, a valid phone with an empty code shows only the code prompt, even if the
		// passwords also differ.
		if (TextUtils.isEmpty(str_phonenum)) {
			Toast.makeText(BindingUserActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(str_phonenum)) {
			Toast.makeText(BindingUserActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(str_code)) {
			Toast.makeText(BindingUserActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(str_psd) || TextUtils.isEmpty(str_ensurepsd)) {
			Toast.makeText(BindingUserActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(str_psd, str_ensurepsd)) {
			Toast.makeText(BindingUserActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (!isAgree) {
			Toast.makeText(BindingUserActivity.this, "请阅读并同意使用条款和隐私政策", Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog is hidden in the finally block of onSuccess and in onFailure, so
			// every outcome closes it.
			MyProgressDialog.dialogShow(BindingUserActivity.this);
			String url = "http://203.0.113.10:8085/book/web/updateMemberTel";
			RequestParams params = new RequestParams();
			// token is sent as received from the intent and may be null here.
			params.put("token", token);
			params.put("tel", str_phonenum);
			params.put("memberPwd", str_psd);
			params.put("code", str_code);
			HttpClientUtil.getInstance(BindingUserActivity.this).post(BindingUserActivity.this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								String requestLibJsonString = new String(responseBody);
								JSONObject myResultJsonObject = new JSONObject(requestLibJsonString);
								boolean state = myResultJsonObject.getBoolean("state");
								Toast.makeText(BindingUserActivity.this, myResultJsonObject.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								if (state) {
									// The chat account is created on its own thread, so the
									// preference writes and finish below do not wait for it.
									getEaseMobRegister(str_phonenum);
									SharedPreUtils.putString("mobile", str_phonenum);
									SharedPreUtils.putBoolean("is_login", true);
									SharedPreUtils.putString("share_token", token);
									// RESULT_OK tells the calling screen the bind succeeded; it
									// has to be set before finish to reach that screen.
									setResult(Activity.RESULT_OK);//确定按钮实现
									BindingUserActivity.this.finish();
								} else {
									// 绑定失败清除记录
									SharedPreUtils.putBoolean("is_login", false);
									SharedPreUtils.putString("share_token", "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(BindingUserActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
							} finally {
								// The finally block hides the dialog on the success path and on
								// the parse-error path alike.
								MyProgressDialog.dialogHide();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Toast.makeText(BindingUserActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
							MyProgressDialog.dialogHide();
						}
					});
		}
	}

	// 定义验证码倒计时
	protected MyCountDownTimer myCount;

	/**
	 * Counts down 60 seconds in one-second steps. The seconds shown come from integer division of
	 * millisUntilFinished by 1000; for example, 59,400 ms shows 59.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		Button button;

		public MyCountDownTimer(Button button) {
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
			button.setEnabled(false);
			button.setText("重新获取  (" + millisUntilFinished / 1000 + ")");
			button.setTextSize(14);
		}

		/**
		 * Called after cancel, which skips onFinish, to make the button clickable again with its
		 * retry label.
		 */
		private void restart() {
			button.setEnabled(true);
			button.setText("重新获取 ");
		}
	}
    
  
    
    @Override
    public void onClick(View v) {
        // Routes each click by view id: back closes the screen, the code button sends an SMS code,
        // the confirm button binds, and the terms text opens the document page.
        switch (v.getId()) {
        
        case R.id.activity_top_lin_left:
            finish();
            break;
            
            
		// 获取验证码
		case R.id.activity_register_btn_code:
			getCode();
			break;
		// 点击确认绑定
		case R.id.activity_register_btn_ensure:
			register();
			break;
		// 看文档
		case R.id.activity_register_tv_terms:
			// The shared intent carries no extras, so the terms page opens with nothing passed to
			// it.
			intent.setClass(this, HtmlActivity.class);
			startActivity(intent);
			break;


        
        default:
            break;
        }
    }

	/**
	 * Creates a chat account named after the phone number, with a fixed password. The SDK call
	 * runs off the main thread. A HyphenateException is only printed, so a failed chat
	 * registration does not undo the bind.
	 */
	private void getEaseMobRegister(final String nickName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMClient.getInstance().createAccount(nickName, "111111");
				} catch (final HyphenateException e) {
					System.out.println("---easemodTest--注册失败e->>>" + e);
					e.printStackTrace();
				}
			}
		}).start();
	}

    
}
