/*
 * Lets the signed-in user change the login password. The confirm button runs changePwd, which
 * checks three fields locally and only then posts the old and new passwords with the stored token.
 * A progress dialog is shown before the request and hidden in both callbacks; on the success path
 * a finally block hides it, so a malformed JSON reply still dismisses it. The server's msg is
 * toasted in either case, and the screen closes only when state is true.
 */
package com.velnono.library.activity.mine;

import android.os.Bundle;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText activity_change_pwd_edt_phonenum,activity_change_pwd_edt_psd,activity_change_pwd_edt_ensurepsd,activity_change_pwd_edt_oldpwd;
	/**
	 * Read from shared preferences on each submit, so it reflects whatever token was saved there
	 * most recently.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
		initListener();
	}
	private void initView(){
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_setting_change_pwd);
		activity_change_pwd_edt_oldpwd=(EditText) findViewById(R.id.activity_change_pwd_edt_phonenum);
		activity_change_pwd_edt_psd=(EditText) findViewById(R.id.activity_change_pwd_edt_psd);
		activity_change_pwd_edt_ensurepsd=(EditText)findViewById(R.id.activity_change_pwd_edt_ensurepsd);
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

		// All three inputs are trimmed, so a password of only spaces counts as empty and leading
		// or trailing spaces are never sent.
		String oldpwd=activity_change_pwd_edt_oldpwd.getText().toString().trim();
		String pwd1 = activity_change_pwd_edt_psd.getText().toString().trim();
		String pwd2 = activity_change_pwd_edt_ensurepsd.getText().toString().trim();
		
		if (TextUtils.isEmpty(oldpwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd1)||TextUtils.isEmpty(pwd2)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd1, pwd2)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			MyProgressDialog.dialogShow(this);
			// 网络访问地址
			String url = "http://203.0.113.1:8085//book/web/updateMemberPersonPwd";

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
								// getBoolean throws when state is missing, which skips the msg
								// toast; the finally block still hides the dialog.
								boolean state = info.getBoolean("state");
								
								// The server message is shown before state is checked, so a
								// refused change reports the server's own text and leaves the
								// screen open for another try.
								Toast.makeText(ChangePasswordActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
								if (state) {

									// 请求成功
									ChangePasswordActivity.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								MyProgressDialog.dialogHide();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
							// 请求失败
							Toast.makeText(ChangePasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
							MyProgressDialog.dialogHide();
						}
					});
		}
	}

}
