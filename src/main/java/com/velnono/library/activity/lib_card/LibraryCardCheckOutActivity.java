/*
 * Lets a user return a library card in two steps: request an SMS verification code for a phone
 * number, then submit the return. The card number and library id come from the launching intent;
 * the phone, code and ID-card fields come from the form. Both steps check the phone locally, post
 * form parameters through the shared HTTP client, and read a JSON reply whose boolean "state"
 * decides the outcome and whose "msg" is shown as a toast. One countdown timer tied to the code
 * button starts before the code request and is reset whenever that request fails. A successful
 * return saves the phone to preferences and closes the screen.
 */
package com.velnono.library.activity.lib_card;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RexUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借书证退证
 *
 */
public class LibraryCardCheckOutActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private EditText edt_id_card_num;// 身份证
	private EditText edt_phone_num;// 手机号码
	private EditText edt_code;// 验证码
	private Button btn_code;// 获取验证码
	/**
	 * Created once in initView and reused by every code request; cancel followed by restart puts
	 * the button back to an enabled, idle label.
	 */
	protected MyCountDownTimer myCount;// 倒计时
	/**
	 * Read from the launching intent in onCreate and passed unchanged in the return request; it is
	 * null if the extra is absent.
	 */
	private String mcNm;//借书证号
	private String libId;//图书馆ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_card_check_out);
		// initView must run before initListener, because initListener registers a listener on
		// btn_code, which initView assigns.
		initView();
		initListener();
		intent = new Intent();
		mcNm = getIntent().getStringExtra("mcNm");
		libId= getIntent().getStringExtra("libId");
	

	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_library_card_check_out);
		edt_id_card_num = (EditText) findViewById(R.id.activity_lib_card_check_out_edt_id_card_num);
		edt_phone_num = (EditText) findViewById(R.id.activity_lib_card_check_out_edt_phone_num);
		edt_code = (EditText) findViewById(R.id.activity_lib_card_check_out_code);
		btn_code = (Button) findViewById(R.id.activity_lib_card_check_out_btn_code);
		myCount = new MyCountDownTimer(btn_code);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_lib_card_check_out_btn_ensure)
				.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		
		String mobile = edt_phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(LibraryCardCheckOutActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!RexUtil.checkMobile(mobile)) {
			Toast.makeText(LibraryCardCheckOutActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before the reply arrives, so the button is disabled while the
		// request is pending; every failure path below cancels it again.
		myCount.start();
		//请求参数
		String url="http://203.0.113.10:8085//book/web/sendCode";
		RequestParams params=new RequestParams();
		params.put("tel", mobile);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string=new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// getBoolean and getString throw JSONException if the key is missing or has
					// the wrong type. Execution then falls through to the generic failure toast
					// after the catch.
					boolean state=info.getBoolean("state");
					String msg=info.getString("msg");
					Toast.makeText(LibraryCardCheckOutActivity.this, msg, Toast.LENGTH_SHORT).show();
					if(!state){
						myCount.cancel();
						// Cancelling alone would leave the button disabled with the last countdown
						// text. restart re-enables it so the user can ask again at once.
						myCount.restart();
					}
					// Returning here skips the generic failure handling below, which runs only
					// when the reply could not be parsed.
					return;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(LibraryCardCheckOutActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				myCount.cancel();
				myCount.restart();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(LibraryCardCheckOutActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				myCount.cancel();
				myCount.restart();
			}
		});
	
	}
	
	/**
	 * 退证
	 */
	private void checkOut(){
		String mobile = edt_phone_num.getText().toString().trim();
		String code = edt_code.getText().toString().trim();
		// The ID-card field is sent as mcPwd. Unlike the phone and code, it is not checked for
		// emptiness before submitting.
		String pwd1 = edt_id_card_num.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(LibraryCardCheckOutActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!RexUtil.checkMobile(mobile)) {
			Toast.makeText(LibraryCardCheckOutActivity.this, "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(LibraryCardCheckOutActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is hidden in the finally block of onSuccess and in onFailure, so every
		// completed response dismisses it.
		MyProgressDialog.dialogShow(this);
		//请求参数
		String url="http://203.0.113.10:8085//book/web/returnLibraryCard";
		// The session token is read from preferences on each submit rather than being cached in
		// this activity.
		String token=SharedPreUtils.getString("share_token");
		RequestParams params=new RequestParams();
		params.put("token", token);
		params.put("mcNm", mcNm);
		params.put("mcPwd", pwd1);
		params.put("tel", mobile);
		params.put("code", code);
		params.put("libId", libId);
	
		
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string=new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					boolean state=info.getBoolean("state");
					String msg=info.getString("msg");
					Toast.makeText(LibraryCardCheckOutActivity.this, msg, Toast.LENGTH_SHORT).show();
					// The phone is stored under "mobile" and the screen closes only when the
					// server reports success. On a false state the form stays open with the server
					// message shown.
					if(state){
						SharedPreUtils.putString("mobile", mobile);
						LibraryCardCheckOutActivity.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LibraryCardCheckOutActivity.this, "退证失败", Toast.LENGTH_SHORT).show();
				}finally{
					MyProgressDialog.dialogHide();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(LibraryCardCheckOutActivity.this, "退证失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			this.finish();
			break;
		case R.id.activity_lib_card_check_out_btn_code:
			getCode();
			break;
		case R.id.activity_lib_card_check_out_btn_ensure:
			checkOut();
			break;

		default:
			break; 
		}
	}
	
	/** 
	 * 定义一个倒计时的内部类
	 * 
	 */ 
	public class MyCountDownTimer extends CountDownTimer {  
		Button button;
		public MyCountDownTimer(Button button) {  
		    // The timer runs 60000 ms in total and ticks every 1000 ms, giving about sixty ticks
		    // before onFinish restores the button.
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
		    // Integer division drops the fraction: with 42500 ms left, the label shows 42. The
		    // smaller text size makes room for the bracketed count, and onFinish sets it back to
		    // 16.
		    button.setText("重新获取 "+" ("  + millisUntilFinished / 1000 +")");
		    button.setTextSize(14);
		}
		
		/**
		 * Resets the button without starting a new countdown. Callers cancel the timer first so
		 * that no later tick disables the button again.
		 */
		private void restart(){
			button.setEnabled(true);
		    button.setText("重新获取 ");
		}
	}
	
	
}
