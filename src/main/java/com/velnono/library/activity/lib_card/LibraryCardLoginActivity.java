/*
 * Logs in with a library card, or binds one, depending on an "index" extra. The value 2 switches
 * the title and button to binding and hides the forgotten-password and card-application links; any
 * other value keeps login mode. login checks the card number and password, then posts them with
 * the library id and token from preferences. A true "state" stores the returned card number as
 * "readId" and closes the screen. The forgotten-password link opens a closable dialog whose size
 * comes from the screen width read in onCreate.
 */
package com.velnono.library.activity.lib_card;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LibraryCardLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private TextView activity_library_card_login_tv_lib_name;
	private EditText activity_library_card_login_edt_lib_card_num;// 借书证号
	private EditText activity_library_card_login_edt_psd;// 密码
	private AlertDialog dialog;
	/**
	 * Screen width in pixels, captured in onCreate before any dialog can be shown; dialogShow
	 * derives the dialog size from it.
	 */
	private int width;
	/**
	 * Mode from the launching intent: 2 means binding, any other value means login. It is read in
	 * initView and checked again in the response handler to pick the toast text.
	 */
	private int index;
	private String pwd;
	private String mcNm;
	private EditText activity_library_card_login_edt_lib_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_login);
		width = ScreenUtils.getScreenWidth(this);

		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_library_card);
	
		activity_library_card_login_tv_lib_name = (TextView) findViewById(R.id.activity_library_card_login_tv_lib_name);
		activity_library_card_login_edt_lib_card_num = (EditText) findViewById(R.id.activity_library_card_login_edt_lib_card_num);
		activity_library_card_login_edt_psd = (EditText) findViewById(R.id.activity_library_card_login_edt_psd);
	
		String libName = SharedPreUtils
				.getString("library_name");
		activity_library_card_login_tv_lib_name.setText(libName);
		
		// Defaults to 1 (login mode) when the extra is missing.
		index = getIntent().getIntExtra("index", 1);
		if (index == 2) {
			activity_top_tv_title.setText(R.string.str_library_card_bingding);
			TextView bandingButton = (TextView) findViewById(R.id.activity_library_card_login_btn_ensure);
			bandingButton.setText(R.string.str_library_card_bingding_1);
			findViewById(R.id.activity_library_card_login_tv_forgotpsd)
					.setVisibility(View.GONE);
			findViewById(R.id.activity_library_card_login_tv_lib_card)
					.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_library_card_login_btn_ensure)
				.setOnClickListener(this);
		findViewById(R.id.activity_library_card_login_tv_forgotpsd)
				.setOnClickListener(this);
		findViewById(R.id.activity_library_card_login_tv_lib_card)
				.setOnClickListener(this);

	}

	private void login() {
		mcNm = activity_library_card_login_edt_lib_card_num.getText()
				.toString().trim();
		pwd = activity_library_card_login_edt_psd.getText().toString().trim();
		if (TextUtils.isEmpty(mcNm)) {
			Toast.makeText(LibraryCardLoginActivity.this, "请输入借书证号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(LibraryCardLoginActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		MyProgressDialog.dialogShow(this);
		String libId = SharedPreUtils
				.getString("library_id");
		String token = SharedPreUtils
				.getString("share_token");

		String url = "http://203.0.113.10:8085//book/web/libraryCardLogin";
		RequestParams params = new RequestParams();
		params.put("mcNm", mcNm);
		params.put("mcPwd", pwd);
		params.put("libId", libId);
		params.put("token", token);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("---113-string->>" + string);
						try {
							JSONObject info = new JSONObject(string);
							// optBoolean falls back to false, so a missing or non-boolean state
							// counts as failure instead of throwing.
							boolean state = info.optBoolean("state", false);
							if (state) {
								// The card number returned by the server overwrites the typed one.
								// If it is absent, getString throws into the catch below, nothing
								// is stored and the screen stays open.
								mcNm = info.getString("mcNm");
								SharedPreUtils.putString("readId",
										mcNm);
								if (index == 2) {
									Toast.makeText(LibraryCardLoginActivity.this,
											"借书证绑定成功", Toast.LENGTH_SHORT).show();
								} else {
									// In login mode the server's msg is shown. A missing msg
									// throws into the catch, so no toast appears and the screen is
									// not finished.
									String msg = info.getString("msg");
									Toast.makeText(LibraryCardLoginActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
								LibraryCardLoginActivity.this.finish();
							} else {
								if (index == 2) {
									Toast.makeText(LibraryCardLoginActivity.this,
											"借书证绑定失败", Toast.LENGTH_SHORT).show();
								} else {
									String msg = info.getString("msg");
									Toast.makeText(LibraryCardLoginActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block hides the progress dialog even when parsing
							// throws.
							MyProgressDialog.dialogHide();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP errors only dismiss the progress dialog; the form keeps
						// its input for another try.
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
		case R.id.activity_library_card_login_btn_ensure:
			login();
			break;
		case R.id.activity_library_card_login_tv_forgotpsd:
			dialogShow();
			break;
		case R.id.activity_library_card_login_tv_lib_card:
			// LibraryCardActivity opens on top without finishing this screen, so going back
			// returns here.
			intent.setClass(LibraryCardLoginActivity.this,
					LibraryCardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void dialogShow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_with_close, null);

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The dialog is 70% of the screen width wide and 40% of it tall. For example, a width of
		// 1080 gives 756 by 432 pixels.
		dialog.getWindow().setLayout(width * 7 / 10, width * 2 / 5);
		// The window content is replaced with the inflated layout, whose close icon dismisses the
		// dialog through the listener below.
		dialog.getWindow().setContentView(layout);

		View close = layout
				.findViewById(R.id.dialog_with_close_iv_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
