/*
 * Collects a card holder, card number and bank name, checks that each is non-empty, and posts them
 * with the stored token to the server. A success response shows the server's message, sets result
 * code 1 and finishes; any other outcome shows a message and leaves the form open. A progress
 * dialog covers the request and is hidden on both the success and the failure callbacks.
 */
package com.velnono.library.activity.bankcard;

import android.content.Intent;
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

public class BindingBankActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private EditText activity_banding_bank_card_user;
	private EditText activity_banding_bank_card_edt_card_num;
	private EditText activity_banding_bank_card_edt_card_bank_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banding_bank_card);

		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_other_bank_banding);
		activity_banding_bank_card_user = ((EditText) findViewById(R.id.activity_banding_bank_card_user));
		activity_banding_bank_card_edt_card_num = ((EditText) findViewById(R.id.activity_banding_bank_card_edt_card_num));
		activity_banding_bank_card_edt_card_bank_name = ((EditText) findViewById(R.id.activity_banding_bank_card_edt_card_bank_name));
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_banding_bank_card_tv_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_banding_bank_card_tv_finish:
			commit();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		}

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any activity started for a result resubmits the form with the
		// fields' current text.
		switch (resultCode) {
		case 1:
			commit();
			break;
		}
	}

	private void commit() {
		// Trimming makes whitespace-only input count as empty in the checks below.
		String cardHolder = activity_banding_bank_card_user.getText()
				.toString().trim();
		String bankCard = activity_banding_bank_card_edt_card_num.getText()
				.toString().trim();
		String bankNm = activity_banding_bank_card_edt_card_bank_name.getText()
				.toString().trim();
		
		// Fields are checked holder, then number, then bank; the first empty one shows its toast
		// and no request is sent.
		if (TextUtils.isEmpty(cardHolder)) {
			Toast.makeText(this, "持卡人不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(bankCard)) {
			Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(bankNm)) {
			Toast.makeText(this, "请填写银行", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog appears only after validation, so the early returns never leave it open.
		MyProgressDialog.dialogShow(this);
		
		String url = "http://203.0.113.1:8085//book/web/addBankcard";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("cardHolder", cardHolder);
		params.put("bankCard", bankCard);
		params.put("bankNm", bankNm);
		
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.getBoolean("state");
							if (state) {
								// If "msg" is missing, getString throws, the catch shows the
								// generic toast, and the screen stays open without setting a
								// result.
								Toast.makeText(BindingBankActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
								// Result code 1 marks a successful binding for the caller.
								setResult(1);
								finish();
							} else {
								// optString falls back to the generic text when the server sends
								// no "msg".
								Toast.makeText(BindingBankActivity.this, info.optString("msg", "操作失败"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BindingBankActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						} finally{
							// Hides the dialog on every onSuccess path, including JSON errors.
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(BindingBankActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
						// The failure callback has no finally of its own, so it hides the dialog
						// here.
						MyProgressDialog.dialogHide();
					}
				});

	}
}
