/*
 * Lists the books on one device as a paged pull-to-refresh list, filtered by the keyWord or
 * category letter passed in by the starting intent, and opens the order detail screen for a tapped
 * row. onCreate reads deviceId, deviceName, keyWord and letter, builds the views and requests page
 * 1. Pull-down reloads from page 1 and pull-up asks for the next page. The response handler shares
 * pageNo with loadData, ignores replies for a page that is no longer current, and appends rows to
 * list, which showList passes to the adapter together with the device id and name.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.LibraryBookOrderDetailActivity;
import com.velnono.library.adapter.MainOrderAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.SearchBookBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.pull2refresh.PullToRefreshBase.Mode;
import com.velnono.library.pull2refresh.PullToRefreshBase.OnRefreshListener2;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页-图书架上的书
 */
public class MobileLibraryBookListActivity extends BaseActivity implements OnClickListener {

	private Intent intent;

	private ChiPullToRefreshListView lv;
	private MainOrderAdapter adapter;
	private ArrayList<SearchBookBean> bookList = new ArrayList<SearchBookBean>();
	private int width;
	private int page;
	/**
	 * Rows behind the adapter; only cleared and appended, never reassigned.
	 */
	ArrayList<BooksBean> list = new ArrayList<BooksBean>();
	private String keyword = "";
	/**
	 * 1-based page last requested; it is advanced before sending and stepped back when a load
	 * fails.
	 */
	private int pageNo = 1;
	/**
	 * Search text from the intent. It is assigned only in onCreate, so every page of this screen
	 * uses the same filter.
	 */
	private String keyWord = "";
	/**
	 * Replaced by the intent's letter in onCreate; MobileLibraryActivity sets both letter and
	 * keyWord, with one of them empty.
	 */
	private String letter = " ";
	private String deviceId,deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		setContentView(R.layout.activity_mobile_lib_book_list);
		Intent data = getIntent();
		this.deviceId = data.getStringExtra("deviceId");
		this.deviceName = data.getStringExtra("deviceName");
		this.keyWord = data.getStringExtra("keyWord");
		this.letter = data.getStringExtra("letter");
		System.out.println("---keyWord--->>" + keyWord + "---letter-->>" + letter);
		initView();
		initListener();
		intent = new Intent();
		loadData(false);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.activity_top_tv_title);
		tv.setText(deviceName);

		ImageView activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		activity_top_iv_right.setImageResource(R.drawable.img_lib_navagate);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);

		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// 下拉刷新
		lv.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MobileLibraryBookListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 0;
				// 下拉刷新业务代码
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载更多
				String label = DateUtils.formatDateTime(MobileLibraryBookListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}

		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one from the reported position to index list, so position 1 opens
				// list.get(0).
				BooksBean bookBean = list.get(position- 1);
				Intent intent = new Intent(MobileLibraryBookListActivity.this,
						LibraryBookOrderDetailActivity.class);
				intent.putExtra("author", bookBean.getBookAuthor());
				intent.putExtra("title", bookBean.getBook_name());
				intent.putExtra("img", bookBean.getImgUrl());
				intent.putExtra("publi_house", bookBean.getPublish());
				intent.putExtra("publi_date", bookBean.getPublishDate());
				intent.putExtra("itemid", bookBean.getItemid());
				intent.putExtra("isbn", bookBean.getIsbn());
				// Unlike the reservation list, this also forwards the device to the detail screen.
				intent.putExtra("deviceid", deviceId);
				intent.putExtra("deviceName", deviceName);
				startActivity(intent);
			}
		});
	}

	/**
	 * 下载数据
	 * @param isLoadMore 是否加载下一页
	 */
	private void loadData(Boolean isLoadMore) {
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryReserveByDeviceid";
		String libId = SharedPreUtils.getString("library_id");
		RequestParams params = new RequestParams();
		params.put("deviceid", deviceId);
		if (isLoadMore) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo);
		params.put("libId", libId);
		params.put("keyword", keyWord);
		params.put("letter", letter);
		System.out.println("--116-params->>" + params);
		// Only the page is captured, because keyWord and letter do not change after onCreate.
		final int requestPage = pageNo;
		HttpClientUtil.getInstance(this).get(url, params,
				new AsyncHttpResponseHandler() {
					private String img_url;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Example: a slow page-2 reply that arrives after a pull-down has reset
						// pageNo to 1 is dropped.
						if (requestPage != pageNo) {
							return;
						}
						String string = new String(responseBody);
						System.out.println("----148string->>>" + string);
						try {
							JSONObject info = new JSONObject(string);
							// getInt reads the totals before code is checked, so a reply without
							// them goes straight to the catch block.
							int total = info.getInt("itemtotal");
							int pagesize = info.getInt("itemnum");
							if (pageNo <= 1) {
								list.clear();
							}
							// Example: itemnum 10 and itemtotal 10. Page 1 gives 10 >= 10, so
							// pull-up is turned off.
							if (pageNo * pagesize >= total) {
								lv.onRefreshComplete();
								lv.setMode(Mode.PULL_FROM_START);
							} else {
								lv.setMode(Mode.BOTH);
							}
							String code = info.getString("code");
							System.out.println("--184-code->>" + code);
							// Rows are parsed only for code "0". optString yields "" for an absent
							// field, so one incomplete row does not abort the page.
							if (code.equals("0")) {
								JSONArray result = info.getJSONArray("result");
								if (result != null) {
									for (int i = 0; i < result.length(); i++) {
										String bookAuthor = result.getJSONObject(i)
												.optString("author");
										String shelfno = result.getJSONObject(i)
												.optString("shelfno");
										String book_name = result.getJSONObject(i)
												.optString("itemname");
										String itemid = result.getJSONObject(i)
												.optString("itemid");
										String deviceid = result.getJSONObject(i)
												.optString("deviceid");
										String isbn = result.getJSONObject(i)
												.optString("isbn");
										String pic = result.getJSONObject(i).optString("pic");
										String publish = result.getJSONObject(i).optString(
												"publish");
										String publishDate = result.getJSONObject(i)
												.optString("publishDate");
										BooksBean bean = new BooksBean();
										bean.setBook_name(book_name);
										bean.setBookAuthor(bookAuthor);
										bean.setDeviceid(deviceid);
										bean.setItemid(itemid);
										bean.setShelfno(shelfno);
										bean.setIsbn(isbn);
										bean.setImgUrl(pic);
										bean.setPublish(publish);
										bean.setPublishDate(publishDate);
										list.add(bean);
									}
									showList();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse error steps the page back so the next pull-up retries it.
							// pageNo never drops below 1.
							if (pageNo > 1) {
								pageNo--;
							}
						} finally {
							// Runs on every path through the try, so the indicator always stops
							// for a current reply.
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (requestPage != pageNo) {
							return;
						}
						// A failed page 2 returns pageNo to 1, so the next pull-up requests page 2
						// again.
						if (pageNo > 1) {
							pageNo--;
						}
						lv.onRefreshComplete();
					}
				});
	}

	/**
	 * 重写的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button is handled here.
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showList() {
		if (adapter == null) {
			// The adapter also receives deviceId and deviceName.
			adapter = new MainOrderAdapter(this, list,deviceId,deviceName);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
