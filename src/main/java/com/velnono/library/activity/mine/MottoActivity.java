/*
 * Edits the user's motto. The current text arrives in the "motto" extra and prefills the field, a
 * watcher shows how many of 24 characters remain, and the top-right save label calls updateMotto.
 * That method rejects empty input, then posts the trimmed motto with the stored token and closes
 * the screen when the server reports success. No progress dialog is shown during the request.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MottoActivity extends BaseActivity implements View.OnClickListener{
 
	private EditText activity_motto_edt_content;
	private TextView activity_motto_tv_num,activity_top_tv_right;
	/**
	 * Holds the incoming motto until save, and after that the trimmed edited text that is sent.
	 */
	private String motto;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motto);
		initView();
		initListener();
		intent=new Intent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("座右铭");
		activity_top_tv_right=(TextView) findViewById(R.id.activity_top_tv_right);
		activity_top_tv_right.setVisibility(View.VISIBLE);
		activity_top_tv_right.setText("保存");
		activity_motto_edt_content=(EditText) findViewById(R.id.activity_motto_edt_content);
		activity_motto_tv_num=(TextView) findViewById(R.id.activity_motto_tv_num);
		// A missing extra yields null, which setText shows as an empty field.
		motto=getIntent().getStringExtra("motto");
		activity_motto_edt_content.setText(motto);
	}
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		// The watcher is added after initView has set the prefilled text, so the counter reflects
		// that text only after the first edit.
		activity_motto_edt_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With 20 characters the counter shows 4, and with exactly 24 it shows 0; above 24
				// it keeps its last value and the field only loses focus, so this watcher does not
				// block longer text.
				if(s.length()<=24){
					activity_motto_tv_num.setText((24-s.length())+"");
				}else{
					activity_motto_edt_content.clearFocus();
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
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:
			updateMotto();
			break;
		default:
			break;
		}
	}
	
	private void updateMotto(){
		// Trimmed before the empty check, so input of only spaces is rejected with a toast and no
		// request is made.
		motto=activity_motto_edt_content.getText().toString().trim();
		if(TextUtils.isEmpty(motto)){
			 Toast.makeText(MottoActivity.this, "请输入格言!", Toast.LENGTH_SHORT).show();
		}else{
		// 网络访问地址
		String url = "http://203.0.113.1:8085/book/web/updateMotto";

		String token = SharedPreUtils.getString("share_token");

		RequestParams params = new RequestParams();
		// 传递参数
		params.put("token", token);
		params.put("motto", motto);

		// 开始请求
		HttpClientUtil.getInstance(this).post(MottoActivity.this,url,params, 
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response){

						// 解析数据
						String string = new String(response);
						System.out.println("----95-string>>>"+string);
						try {
							JSONObject responseInfo = new JSONObject(string);

							// getString turns a JSON boolean true into "true", so both true and
							// "true" pass this check; both branches toast msg, and only success
							// closes the screen.
							if (responseInfo.getString("state").equals("true")) {
								Toast.makeText(MottoActivity.this, responseInfo.getString("msg"),Toast.LENGTH_SHORT).show();
								MottoActivity.this.finish();
								
							}else{
								Toast.makeText(MottoActivity.this, responseInfo.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The edited text stays in the field after a transport failure, so save can be
					// tried again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// 请求失败
						Toast.makeText(MottoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

}
