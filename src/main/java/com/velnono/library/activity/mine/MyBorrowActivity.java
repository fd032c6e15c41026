/*
 * Lists the books the current reader has borrowed from the selected library. downLoad reads the
 * reader id and library id from shared preferences. If no reader id is stored, it shows the
 * library-card dialog instead of sending a request. Otherwise it posts both ids, turns each
 * returned book into a BorrowBookBean in bookList and refreshes the list through showList.
 * downLoad runs on every onResume and also whenever mHandler receives a message with what 1.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.BorrowBooksAdapter;
import com.velnono.library.bean.BorrowBookBean;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBorrowActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private BorrowBooksAdapter adapter;
	private Intent intent;
	private int width;
	/**
	 * Backing list shared with the adapter; downLoad clears and refills it in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<BorrowBookBean> bookList = new ArrayList<BorrowBookBean>();
	/**
	 * Runs on the thread that created the activity. It is handed to BorrowBooksAdapter, so any
	 * message with what 1 posted to it triggers a fresh downLoad; other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				downLoad();
			}
		}

	};
	private String mcNm;
	private String libId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels, read once before the layout is set.
		width = metric.widthPixels;

		setContentView(R.layout.activity_my_borrow);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_mine_my_borrow);
		lv = (ListView) findViewById(R.id.activity_my_borrow_lv);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The first call creates the adapter with bookList and mHandler; later calls only refresh the
	 * existing one.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new BorrowBooksAdapter(this, bookList, mHandler);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void downLoad() {
		String mcNm = SharedPreUtils.getString("readId", "");
		// An empty reader id means no library card is bound. The dialog is shown and no request or
		// progress dialog is started.
		if ("".equals(mcNm)) {
			new DialogIsLibCard(MyBorrowActivity.this).getShowDialog();
			return;
		} else {
			MyProgressDialog.dialogShow(this);
			String url = "http://203.0.113.10:8085//book/web/myBorrow";
			libId = SharedPreUtils.getString("library_id");
			RequestParams params = new RequestParams();
			params.put("mcNm", mcNm);
			params.put("libId", libId);
			System.out.println("----550params>>" + params);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request only hides the progress dialog; bookList and the
							// screen keep their previous contents.
							MyProgressDialog.dialogHide();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MyProgressDialog.dialogHide();
							String string = new String(responseBody);
							System.out.println("----558-string>>" + string);
							try {
								JSONObject jsonObject = new JSONObject(string);
								// Here state is read as a boolean, so a missing or non-boolean
								// value throws and is handled by the catch.
								boolean state = jsonObject.getBoolean("state");
								if (state) {
									bookList.clear();
									JSONArray books = jsonObject
											.getJSONArray("books");
									for (int i = 0; i < books.length(); i++) {
										// Every field uses optString, so a missing key gives an
										// empty string rather than an exception.
										String barcode = books.getJSONObject(i)
												.optString("barcode");
										String bookNm = books.getJSONObject(i)
												.optString("bookNm");
										String author = books.getJSONObject(i)
												.optString("author");
										String isbn = books.getJSONObject(i)
												.optString("isbn");
										String num = books.getJSONObject(i)
												.optString("num");
										String pic = books.getJSONObject(i)
												.optString("pic");
										String publish = books
												.getJSONObject(i).optString(
														"publish");
										String publishDate = books
												.getJSONObject(i).optString(
														"publishDate");
										String remo = books.getJSONObject(i)
												.optString("remo");
										String backtime = books.getJSONObject(i)
												.optString("backtime");

										BorrowBookBean borrowBookBean = new BorrowBookBean();
										borrowBookBean.setImg(pic);
										borrowBookBean.setName(bookNm);
										borrowBookBean.setAuthor(author);
										// This num value is overwritten a few lines later by
										// setTime_remaining(backtime), so the bean ends up holding
										// backtime.
										borrowBookBean.setTime_remaining(num);
										borrowBookBean.setBarcode(barcode);
										borrowBookBean.setPublishHouse(publish);
										borrowBookBean
												.setPublishDate(publishDate);
										borrowBookBean.setIsRemaining(false);
										// Every book gets the library name stored in preferences
										// rather than a value from the reply.
										borrowBookBean.setLibName(SharedPreUtils
												.getString("library_name"));
										borrowBookBean.setRemo(remo);
										borrowBookBean
												.setTime_remaining(backtime);
										bookList.add(borrowBookBean);
									}

									showList();

								} else {
									Toast.makeText(MyBorrowActivity.this,
											jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Hides the progress dialog on every success path, including a
								// false state and a parse error.
								MyProgressDialog.dialogHide();
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the list reloads each time the screen returns to the
		// foreground.
		downLoad();
		super.onResume();
	}
}
