/*
 * Shows a library book looked up by a scanned barcode and lets the reader borrow it. onCreate
 * takes the barcode from the Intent, sizes the cover view and calls loadData. loadData posts the
 * barcode and library id, and on success it fills the views and replaces the barcode field with
 * the server's value. The borrow button calls borrowBook, which reads the library id, token and
 * reader id from SharedPreUtils. It either shows the library card dialog or posts a borrow
 * request, and on success it opens BorrowBookSuccessActivity with the barcode and return date.
 */
package com.velnono.library.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.BorrowBookSuccessActivity;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书馆图书扫描详情页
 * 
 */
public class LibraryBookScanDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reused by each successful borrow, which sets the target class and overwrites the extras
	 * before starting it.
	 */
	private Intent intent;

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_author;
	private TextView tv_shape_code;
	private TextView tv_remo; // 内容简介
	/**
	 * Starts as the Intent extra and is replaced by the server's barcode once loadData succeeds.
	 * borrowBook sends whichever value is current.
	 */
	private String barcode;
	private String mcNm;
	private String token; // token
	private String libId;// 图书馆id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_scan_detail);
		barcode = getIntent().getStringExtra("barcode");
		initView();
		loadData();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_book_detail);
		iv_head = ((ImageView) findViewById(R.id.activity_book_scan_detail_iv_1));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_head
				.getLayoutParams();
		// The cover is a quarter of the screen wide and a third of it high. For example, a
		// 720-pixel screen gives 180 × 240.
		params.height = ScreenUtils.getScreenWidth(this) * 1 / 3;
		params.width = ScreenUtils.getScreenWidth(this) * 1 / 4;

		iv_head.setLayoutParams(params);
		tv_name = ((TextView) this
				.findViewById(R.id.activity_book_scan_detail_tv_name));
		tv_author = ((TextView) this
				.findViewById(R.id.activity_book_scan_detail_tv_author));
		tv_shape_code = ((TextView) this
				.findViewById(R.id.activity_book_scan_detail_tv_shape_code));
		tv_remo = ((TextView) this
				.findViewById(R.id.activity_book_scan_detail_tv_remo));

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_activity_book_scan_detail_tv_borrow)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_activity_book_scan_detail_tv_borrow:
			// 借书
			borrowBook();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;

		}
	}

	/**
	 * 借书
	 */
	private void borrowBook() {
		String url = "http://203.0.113.10:8085//book/web/borrowBook";
		// The library id, token and reader id are read again at click time, so values stored after
		// the page opened are used.
		libId = SharedPreUtils.getString("library_id");
		String token = SharedPreUtils.getString("share_token");
		String mcNm = SharedPreUtils.getString("readId", "");
		// An empty reader id, which is the default when none is stored, shows the DialogIsLibCard
		// prompt and sends no request.
		if ("".equals(mcNm)) {
			new DialogIsLibCard(LibraryBookScanDetailActivity.this)
					.getShowDialog();
		} else {

			// Shown before the request. Both callbacks hide it, including the finally block after
			// parsing.
			MyProgressDialog.dialogShow(LibraryBookScanDetailActivity.this);
			RequestParams params = new RequestParams();

			params.put("libId", libId);
			params.put("token", token);
			params.put("mcNm", mcNm);
			params.put("barcode", barcode);

			System.out.println("----550params>>libId=" + libId + "&barcode=" + barcode);
			HttpClientUtil.getInstance(LibraryBookScanDetailActivity.this)
					.post(LibraryBookScanDetailActivity.this, url, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									MyProgressDialog.dialogHide();
									String string = new String(responseBody);
									System.out.println("----558-string>>"
											+ string);
									JSONObject info;
									try {
										info = new JSONObject(string);
										// getString and getBoolean throw if "msg" or "state" is
										// missing. That case lands in the catch block, where
										// nothing is shown to the user.
										String msg = info.getString("msg");
										boolean state = info
												.getBoolean("state");
										if (state) {
											String returnDate = info
													.getString("returnDate");
											// On success, the return date and barcode go to the
											// success screen, and the server's msg is also shown
											// as a toast.
											intent.setClass(
													LibraryBookScanDetailActivity.this,
													BorrowBookSuccessActivity.class);
											intent.putExtra("barcode", barcode);
											intent.putExtra("returnDate",
													returnDate);
											startActivity(intent);
											Toast.makeText(
													LibraryBookScanDetailActivity.this,
													msg, Toast.LENGTH_SHORT).show();
										} else {
											// A refused borrow shows the server's msg through
											// DialogIsLibCard, using mode 1.
											new DialogIsLibCard(
													LibraryBookScanDetailActivity.this)
													.getShowDialog(1, msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										MyProgressDialog.dialogHide();
									}
								}

								// A transport failure only hides the dialog and shows no message.
								@Override
								public void onFailure(int statusCode,
										Header[] arg1, byte[] arg2,
										Throwable arg3) {
									// error
									MyProgressDialog.dialogHide();

								}
							});
		}

	}

	private void loadData() {
		// These fields are filled here, but only barcode and libId are sent with this request.
		mcNm = SharedPreUtils.getString("readId", "");
		token = SharedPreUtils.getString("share_token", "");
		libId = SharedPreUtils.getString("library_id");

		String url = "http://203.0.113.10:8085//book/web/getBookByBarcode";
		RequestParams params = new RequestParams();

		params.put("barcode", barcode);
		params.put("libId", libId);

		System.out.println("----550params>>" + params);
		HttpClientUtil.getInstance(LibraryBookScanDetailActivity.this).post(
				LibraryBookScanDetailActivity.this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("----558-string>>" + string);
						JSONObject info;
						try {
							info = new JSONObject(string);
							// A missing state counts as false and takes the toast branch below.
							boolean state = info.optBoolean("state", false);

							if (state) {
								// optString returns "" for a missing key, so a reply without a
								// barcode clears the field that borrowBook will later send.
								barcode = info.optString("barcode");
								String bookNm = info.optString("bookNm");
								String author = info.optString("author");
								info.optString("isbn");
								info.optString("backtime");
								String pic = info.optString("pic");
								info.optString("publish");
								info.optString("publishDate");
								String remo = info.optString("remo");

								ImageLoaderUtil.DisplayImage(pic, iv_head,
										R.drawable.img_book_default);
								tv_name.setText(bookNm);
								tv_author.setText(author);
								tv_shape_code.setText(barcode);
								// remo is rendered as HTML markup. A missing remo becomes "" and
								// leaves the view empty.
								tv_remo.setText(Html.fromHtml(remo));

							} else {
								// getString throws if "msg" is absent, which skips the toast and
								// falls into the catch block.
								Toast.makeText(
										LibraryBookScanDetailActivity.this,
										info.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Parse errors are only logged, so the screen keeps its empty views.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A failed request keeps the empty views and only shows this toast.
						Toast.makeText(LibraryBookScanDetailActivity.this,
								"获取图书详情失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});

	}

}
