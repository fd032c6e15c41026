/*
 * Creates or changes a payment password, reusing the login-password layout and limiting each field
 * to six characters. The "isSet" extra sets the mode: 0 hides the old-password field and skips its
 * check, and 1 requires it. changePwd validates the inputs and posts the old and new values with
 * the token. The response handler chooses between fixed create messages and the server's msg using
 * the same flag, and a progress dialog brackets the request.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePaymentPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText activity_change_pwd_edt_phonenum,activity_change_pwd_edt_psd,activity_change_pwd_edt_ensurepsd,activity_change_pwd_edt_oldpwd;
	private String token;
	/**
	 * Defaults to 0 when the extra is absent, so the screen then behaves as first-time creation.
	 */
	private int isSetPwd;//是否设置过支付密码：1就是设置过，0就是没有设置过
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
		initListener();
		intent=new Intent();
	}
	private void initView(){
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_setting_change_pwd);
		activity_change_pwd_edt_oldpwd=(EditText) findViewById(R.id.activity_change_pwd_edt_phonenum);
		activity_change_pwd_edt_psd=(EditText) findViewById(R.id.activity_change_pwd_edt_psd);
		activity_change_pwd_edt_ensurepsd=(EditText)findViewById(R.id.activity_change_pwd_edt_ensurepsd);
		// In create mode the hidden old-password field stays empty, and that empty string is still
		// sent as oldpwd.
		isSetPwd=getIntent().getIntExtra("isSet", 0);
		if(isSetPwd==0){
			activity_change_pwd_edt_oldpwd.setVisibility(View.GONE);
		}
		//对EditText输入进行限制
		activity_change_pwd_edt_oldpwd.setInputType(4098);
		// LengthFilter caps the field at six characters as the user types, and pasted text longer
		// than that is cut to six; the same cap is applied to all three fields.
		activity_change_pwd_edt_oldpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		activity_change_pwd_edt_psd.setInputType(4098);
		activity_change_pwd_edt_psd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		activity_change_pwd_edt_ensurepsd.setInputType(4098);
		activity_change_pwd_edt_ensurepsd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_change_pwd_btn_ensure).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_change_pwd_btn_ensure:
			changePwd();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void changePwd() {

		String oldpwd=activity_change_pwd_edt_oldpwd.getText().toString().trim();
		String pwd1 = activity_change_pwd_edt_psd.getText().toString().trim();
		String pwd2 = activity_change_pwd_edt_ensurepsd.getText().toString().trim();
		// Only in change mode is an empty old password rejected, and the return skips the
		// new-password checks. A flag value such as 2 shows the old field without requiring it,
		// yet still toasts the server's msg as change mode does.
		if(isSetPwd==1){
			if (TextUtils.isEmpty(oldpwd)) {
				Toast.makeText(this, "请输原入密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if (TextUtils.isEmpty(pwd1)||TextUtils.isEmpty(pwd2)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd1, pwd2)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			MyProgressDialog.dialogShow(this);
			// 网络访问地址
			String url = "http://203.0.113.1:8085//book/web/updatePaymentPwd";

			token = SharedPreUtils.getString("share_token");

			RequestParams params = new RequestParams();
			// 传递参数
			params.put("oldpwd", oldpwd);
			params.put("pwd", pwd1);
			params.put("token", token);
			
			// 开始请求
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {

							// 解析数据
							String string = new String(response);
							try {
								JSONObject info = new JSONObject(string);
								boolean state = info.getBoolean("state");
								
								// In create mode a fixed text replaces the server's msg, so a
								// missing msg key throws only in change mode and is then merely
								// logged.
								if (state) {
									ChangePaymentPasswordActivity.this.finish();
									if(isSetPwd==0){
										Toast.makeText(ChangePaymentPasswordActivity.this, "支付密码创建成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(ChangePaymentPasswordActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								}else{
									if(isSetPwd==0){
										Toast.makeText(ChangePaymentPasswordActivity.this, "支付密码创建失败", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(ChangePaymentPasswordActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								MyProgressDialog.dialogHide();
							}
						}

						// A transport failure never closes the screen, so the user can retry with
						// the same inputs.
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
							// 请求失败
							if(isSetPwd==0){
								Toast.makeText(ChangePaymentPasswordActivity.this, "支付密码创建失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ChangePaymentPasswordActivity.this, "支付修改密码失败", Toast.LENGTH_SHORT).show();
							}
							MyProgressDialog.dialogHide();
						}
					});
		}
	}

}
