/*
 * Shows the book categories held on one device as a grid and hands either a tapped category's
 * letter or a typed keyword to MobileLibraryBookListActivity. The device id and name come from the
 * starting intent. onCreate sends the request for category counts before the listeners are wired.
 * The reply fills bookTypeList, which show hands to the grid adapter and which the grid's click
 * listener indexes by position, so grid positions and list indexes line up.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.BookTypeAdapter;
import com.velnono.library.bean.BookTypeBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.view.ScrollDisabledGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-图书架上的书
 */
public class MobileLibraryActivity extends BaseActivity implements OnClickListener {
	private TextView activity_top_tv_title;
	private ImageView activity_top_iv_right;
	private EditText activity_lib_detai_search_book_edt_search;
	private ScrollDisabledGridView mgv;// 书籍目录

	/**
	 * One Intent reused for every launch. Each launch sets deviceId, deviceName, keyWord and
	 * letter again, so extras from an earlier tap are overwritten.
	 */
	private Intent intent;
	private BookTypeAdapter adapter;
	/**
	 * Read from the start intent; deviceName becomes the title, and both values are sent with the
	 * request and forwarded to the book list.
	 */
	private String deviceId,deviceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		setContentView(R.layout.activity_lib_detai_search_book);
		Intent startIntent = getIntent();
		deviceId = startIntent.getStringExtra("deviceId");
		deviceName = startIntent.getStringExtra("deviceName");
		initView();
		LoadData();
		initListener();
		intent = new Intent();
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(deviceName);

		activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		activity_top_iv_right.setImageResource(R.drawable.img_lib_navagate);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);

		activity_lib_detai_search_book_edt_search = (EditText) findViewById(R.id.activity_lib_detai_search_book_edt_search);

		mgv = (ScrollDisabledGridView) findViewById(R.id.library_sort_gv);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_lib_detai_search_book_iv_search)
				.setOnClickListener(this);
		activity_lib_detai_search_book_edt_search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					toSearch();
				}
				return false;
			}
		});

		// A category tap sends that category's letter with an empty keyWord.
		mgv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent.setClass(MobileLibraryActivity.this, MobileLibraryBookListActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceName", deviceName);
				intent.putExtra("keyWord", "");
				intent.putExtra("letter", bookTypeList.get(position).getLetter());
				startActivity(intent);
			}
		});
	}

	/**
	 * A search sends the typed keyWord with an empty letter, the reverse of a category tap.
	 */
	private void toSearch() {
		String keyWord = activity_lib_detai_search_book_edt_search.getText().toString().trim();
		intent.setClass(MobileLibraryActivity.this,
				MobileLibraryBookListActivity.class);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceName", deviceName);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("letter", "");
		startActivity(intent);
	}

	/**
	 * 重写的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_lib_detai_search_book_iv_search:
			toSearch();
			break;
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
	 * Categories with a non-zero count, in server order; position i in the grid is
	 * bookTypeList.get(i).
	 */
	ArrayList<BookTypeBean> bookTypeList = new ArrayList<BookTypeBean>();
	/**
	 * POSTs libId and deviceid. When "state" is true, it keeps the entries of "list" that have a
	 * non-zero num and then shows them.
	 */
	private void LoadData() {
		String url = "http://203.0.113.10:8085//book/web/queryBookTypeNum";
		String libId = SharedPreUtils.getString("library_id");
		RequestParams params = new RequestParams();
		params.put("libId", libId);
		params.put("deviceid", deviceId);
		HttpClientUtil.getInstance(this).post(this,url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("---150-string-->>" + string);
						try {
							JSONObject info = new JSONObject(string);
							// A missing "state" counts as false, so nothing is added or shown.
							boolean state = info.optBoolean("state", false);
							if (state) {
								JSONArray bookTypes = info.getJSONArray("list");
								if (bookTypes != null) {
									for (int i = 0; i < bookTypes.length(); i++) {
										JSONObject type = bookTypes.getJSONObject(i);
										BookTypeBean typeBean = new BookTypeBean();
										int num = type.optInt("num");
										// Empty categories are skipped. Example: a server list of
										// A(num 3), B(num 0), C(num 5) shows A and C, and tapping
										// grid position 1 sends C's letter.
										if (num != 0) {
											int tpId = type.optInt("tpId");
											int sortId = type.optInt("sortId");
											String tpNm = type.optString("tpNm");
											String letter = type.optString("letter");
											typeBean.setTpId(tpId);
											typeBean.setSortId(sortId);
											typeBean.setLetter(letter);
											typeBean.setTpName(tpNm);
											typeBean.setNum(num);
											bookTypeList.add(typeBean);
										}
									}
									show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Hides the progress dialog whether parsing succeeded, threw, or
							// "state" was false.
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
	
	/**
	 * Creates the adapter on first use; later calls only notify it.
	 */
	private void show() {
		if (adapter == null) {
			adapter = new BookTypeAdapter(this,bookTypeList);
			mgv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
