/*
 * Collects a contact and a feedback text and posts them, with the saved token, to the feedback
 * endpoint. onCreate inflates the layout, looks up both fields and wires the back, submit and
 * clear buttons to one onClick, which tells them apart by view id. Submit calls commit, which
 * refuses an empty body and otherwise sends a form POST through the shared HTTP client. A reply
 * that passes the token check shows the server's msg and closes the screen, while a transport
 * failure only shows a toast.
 */
package com.velnono.library.activity.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈Activity
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Optional contact field; its trimmed text is sent even when it is empty.
	 */
	private EditText activity_feedback_edt_contacts;
	/**
	 * Feedback body; commit needs it to be non-empty after trimming.
	 */
	private EditText activity_feedback_edt_content;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
		initListener();
		
		intent = new Intent();
	}
	
	private void initView(){
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.str_navigate_feedback);
		
		activity_feedback_edt_contacts = (EditText) findViewById(R.id.activity_feedback_edt_contacts);//联系人
		activity_feedback_edt_content = (EditText) findViewById(R.id.activity_feedback_edt_content);//反馈内容
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_feedback_edt_commit).setOnClickListener(this);
		findViewById(R.id.activity_feedback_edt_clear).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_feedback_edt_commit:
			//提交
			commit();
			break;
        case R.id.activity_feedback_edt_clear:
			//清空
        	activity_feedback_edt_content.setText("");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交按钮  
	 */
	public void commit(){
		String contact = activity_feedback_edt_contacts.getText().toString().trim();
		String content = activity_feedback_edt_content.getText().toString().trim();
		
		// Input that is only whitespace is trimmed to an empty string above, so it also stops here
		// and no request is made.
		if(TextUtils.isEmpty(content)){
			Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		}else{
			String url = "http://203.0.113.10:8085//book/web/addFeedback";
		
			// Falls back to an empty token when none has been saved, and the request is still
			// sent.
			String token = SharedPreUtils.getString("share_token","");
			CheckTokenUtil.CheckTokenUtil(FeedBackActivity.this);
			
			RequestParams  params = new RequestParams();
			params.put("token", token);
			params.put("contact", contact);
			params.put("content", content);
			
			HttpClientUtil.getInstance(FeedBackActivity.this).post(FeedBackActivity.this, url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						   CheckTokenUtil.CheckTokenUtil(FeedBackActivity.this, statusCode, headers, responseBody);
						   // Only a reply accepted by the token check is parsed; its msg is shown
						   // as a long toast and the screen closes.
						   if(CheckTokenUtil.CheckTokenUtil(FeedBackActivity.this, statusCode, headers, responseBody)){
							String result = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(result);
								Toast.makeText(FeedBackActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						   }
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The fields keep their text after a failure, so the user can submit
							// again.
							Toast.makeText(FeedBackActivity.this, "提交失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

						}
					});
		}
	}
}
