/*
 * Shows the library's reservable books as a paged pull-to-refresh list that a search keyword can
 * filter, and opens the order detail screen for a tapped row. onCreate builds the views, wires the
 * listeners and requests page 1. Pull-down, the search icon and the keyboard search action all
 * call loadData(false), while pull-up calls loadData(true) to fetch the next page. pageNo and
 * keyword are shared between loadData and its response handler, which drops replies for a page or
 * keyword that is no longer current and appends the parsed rows to list for showList.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-预定
 */
public class MainOrderActivity extends BaseActivity implements OnClickListener {
	/**
	 * Search box; toSearch copies its trimmed text into keyword.
	 */
	private EditText search_bar_edt_title;
	
	private Intent intent;

	/**
	 * Pull-to-refresh list; its mode is switched after each page to allow or block pull-up.
	 */
	private ChiPullToRefreshListView lv;
	private MainOrderAdapter adapter;
	private ArrayList<SearchBookBean> bookList = new ArrayList<SearchBookBean>();
	private int width;
	private int page;
	/**
	 * Rows behind the adapter. The list is only cleared and appended, never reassigned, so the
	 * reference handed to the adapter in showList stays current.
	 */
	ArrayList<BooksBean> list = new ArrayList<BooksBean>();
	/**
	 * Filter sent with every request; empty until a search is made. The response handler compares
	 * it with the keyword captured when the request was sent.
	 */
	private String keyword = "";
	/**
	 * 1-based number of the page last requested; loadData resets or advances it and onFailure
	 * steps it back after a failed load-more.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		page = 0;
		setContentView(R.layout.activity_main_order);
		initView();
		initListener();
		intent = new Intent();
		// Initial load: page 1 with an empty keyword.
		loadData(false);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.activity_top_tv_title);
		tv.setText(R.string.str_order_book);

		search_bar_edt_title = (EditText) findViewById(R.id.search_bar_edt_title);

		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.search_bar_iv_search).setOnClickListener(this);
		// 下拉刷新
		lv.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MainOrderActivity.this,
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
				String label = DateUtils.formatDateTime(MainOrderActivity.this,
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
				// Subtracts one from the reported position to index list, so tapping position 3
				// opens list.get(2).
				BooksBean bookBean = list.get(position - 1);
				Intent intent = new Intent(MainOrderActivity.this,
						LibraryBookOrderDetailActivity.class);
				intent.putExtra("author", bookBean.getBookAuthor());
				intent.putExtra("title", bookBean.getBook_name());
				intent.putExtra("img", bookBean.getImgUrl());
				intent.putExtra("publi_house", bookBean.getPublish());
				intent.putExtra("publi_date", bookBean.getPublishDate());
				intent.putExtra("itemid", bookBean.getItemid());
				intent.putExtra("isbn", bookBean.getIsbn());
				startActivity(intent);
			}
		});
		search_bar_edt_title.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the IME search action or to an Enter key-down; returning false leaves
				// the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					toSearch();
				}
				return false;
			}
		});
	}
	
	/**
	 * Requests one page of 10 reserved books for the stored library id, filtered by keyword.
	 * Passing false restarts at page 1, and passing true asks for the page after pageNo. The page
	 * and keyword are copied into finals so the async handler can tell whether its reply is still
	 * the latest.
	 */
	public void loadData(boolean isLoadMore) {
		// Shows the indicator; every handler path below ends it, except a dropped stale reply.
		lv.setRefreshing();
		String libId = SharedPreUtils.getString("library_id");
		String url = "http://203.0.113.10:8085//book/web/queryReserve";
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (isLoadMore) {
			// pageNo changes before the request is sent; the response handler ignores a reply whose
			// page or keyword no longer matches the fields when it arrives.
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo + "");
		params.put("keyword", keyword);
		params.put("libId", libId);
		// Snapshot of this request's page and keyword, compared against the live fields when the
		// reply arrives.
		final int requestPage = pageNo;
		final String requestKeyword = keyword;
		final boolean loadMore = isLoadMore;
		HttpClientUtil.getInstance(this).get(url, params,
				new AsyncHttpResponseHandler() {
					private int total;
					private int pagesize;
					private int itemtotal;
					private int totalpage;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Example: a pull-up sends page 2, then a search resets pageNo to 1 and
						// sends a new request; the late page-2 reply sees 2 != 1 and returns
						// without touching the list.
						if (requestPage != pageNo || !requestKeyword.equals(keyword)) {
							return;
						}
						String str = new String(responseBody);
						try {
							JSONObject info = new JSONObject(str);
							String code = info.optString("code");
							// Only code "0" touches the list; any other code only stops the
							// indicator.
							if ("0".equals(code)) {
								// Totals arrive as strings and are parsed to int before the paging
								// check.
								itemtotal = Integer.parseInt(info.getString("itemtotal"));
								pagesize = Integer.parseInt(info.getString("itemnum"));
								// Page 1 replaces the rows; later pages append to them.
								if (pageNo <= 1) {
									list.clear();
								}
								// Example: itemnum 10 and itemtotal 25. Page 2 gives 20 < 25, so
								// both directions stay enabled; page 3 gives 30 >= 25, so only
								// pull-down remains.
								if (pageNo * pagesize >= itemtotal) {
									lv.setMode(Mode.PULL_FROM_START);
								} else {
									lv.setMode(Mode.BOTH);
								}
								JSONArray result = info.getJSONArray("result");
								// The required fields use getString, so a missing one throws, the
								// rest of the page is skipped, and rows added before it stay in
								// list.
								for (int i = 0; i < result.length(); i++) {
									String bookAuthor = result.getJSONObject(i)
											.optString("author");
									String shelfno = result.getJSONObject(i)
											.optString("shelfno");
									String book_name = result.getJSONObject(i).getString(
											"itemname");
									String itemid = result.getJSONObject(i).getString(
											"itemid");
									String deviceid = result.getJSONObject(i).getString(
											"deviceid");
									String isbn = result.getJSONObject(i).getString(
											"isbn");
									String pic = result.getJSONObject(i).getString("pic");
									String publish = result.getJSONObject(i).getString(
											"publish");
									String publishDate = result.getJSONObject(i)
											.getString("publishDate");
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
								lv.onRefreshComplete();
								showList();
							} else {
								lv.onRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							lv.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The same staleness test as onSuccess, so an old failure cannot roll back
						// a newer page number.
						if (requestPage != pageNo || !requestKeyword.equals(keyword)) {
							return;
						}
						// Undoes the increment made in loadData: a failed request for page 3
						// leaves pageNo at 2, so the next pull-up asks for page 3 again.
						if (loadMore) {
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
		switch (v.getId()) {
		case R.id.search_bar_iv_search:
			toSearch();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void toSearch() {
		// An empty box sends keyword "", the same as the unfiltered start.
		keyword = search_bar_edt_title.getText().toString().trim();
		loadData(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the adapter on the first successful page and only notifies it afterwards.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new MainOrderAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
}
