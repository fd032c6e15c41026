/*
 * Lists the books of one type, given by tpId and tpName in the launching Intent, in a
 * pull-to-refresh list with paging. LoadData posts the type id and page number. Its handler clears
 * the list on page 1, appends the parsed rows and turns pull-up on or off by comparing pageNo with
 * the returned total. showList creates the adapter once on the shared bookList and afterwards only
 * notifies it. Every tapped row opens BookCityBookDetailActivity.
 */
package com.velnono.library.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.adapter.SearchBooksAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 搜索图书
public class SearchBooksCityTypeActivity extends BaseActivity implements android.view.View.OnClickListener {
	private int width;
	private Intent intent;

	/**
	 * One-based page last requested: LoadData(true) advances it, LoadData(false) resets it to 1,
	 * and a failed append steps it back.
	 */
	private int pageNo;

	private int page;
	private int tpId;
	private String tpName;
	private ChiPullToRefreshListView lv;
	private SearchBooksAdapter adapter;
	private ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		tpName = getIntent().getStringExtra("tpName");
		// -1 when the Intent has no tpId extra; the value is sent to the server unchanged.
		tpId = getIntent().getIntExtra("tpId", -1);
		page = 0;
		setContentView(R.layout.activity_city_type_search_book_list);
		initView();
		initListener();
		intent = new Intent();
		LoadData(false);
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		// The title bar shows the type name passed by the caller.
		activity_top_tv_title.setText(tpName);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(SearchBooksCityTypeActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down reloads from page 1 and pull-up appends the next page; both first
				// stamp the header with the current time.
				LoadData(false);
			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(SearchBooksCityTypeActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				LoadData(true);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of bookList indexes, so position 1 reads entry 0.
				final BooksBean bookBean = bookList.get(position - 1);
				// Unlike the keyword search, every row opens the same detail screen whatever its
				// type.
				intent = new Intent(SearchBooksCityTypeActivity.this, BookCityBookDetailActivity.class);
				intent.putExtra("id", bookBean.getBsId());
				intent.putExtra("author", bookBean.getBookAuthor());
				intent.putExtra("title", bookBean.getBook_name());
				intent.putExtra("img", bookBean.getImgUrl());
				intent.putExtra("publi_house", bookBean.getPublish());
				intent.putExtra("publi_date", bookBean.getPublishDate());
				intent.putExtra("isbn", bookBean.getIsbn());
				startActivity(intent);
			}
		});

	}

	private int libId = 1;

	private void LoadData(Boolean b) {
		// Shows the refreshing indicator, which both response handlers end.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryBookByTpId";
		
		RequestParams params = new RequestParams();
		if (b) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("tpId", tpId);
		
		params.put("pageNo", pageNo);
		System.out.println("---142params-->>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----148string->>>"+string);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);
					if (state) {
						int total = info.getInt("total");
						// Clearing only on page 1 lets a pull-down replace the list and a pull-up
						// extend it.
						if (pageNo <= 1) {
							bookList.clear();
						}
						// total is compared with pageNo, so it acts as a page count: with a total
						// of 3, loading page 3 leaves only pull-down, which restarts at page 1.
						if (pageNo >= total) {
							lv.onRefreshComplete();
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						JSONArray rows = info.getJSONArray("rows");
						if (rows != null) {
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jsonObject = (JSONObject) rows.getJSONObject(i);
								BooksBean booksBean = new BooksBean();
								String img_url;
								// id, author and publish are required; a row missing one throws,
								// stopping the page while keeping the rows added before it.
								booksBean.setBsId("" + jsonObject.getInt("id"));
								booksBean.setBookAuthor(jsonObject.getString("author"));
								// No title fallback here; a missing bookNm yields an empty name.
								String bookName = jsonObject.optString("bookNm");
								booksBean.setBook_name(bookName);
								booksBean.setPublish(jsonObject.getString("publish"));
								booksBean.setPublishDate(jsonObject.optString("publishdate"));
								booksBean.setIsbn(jsonObject.optString("ISBN"));
								// pic is appended to the server's upload path to form the image
								// URL.
								img_url = "http://203.0.113.10:8085/book/upload/book/" + jsonObject.optString("pic");
								booksBean.setImgUrl( img_url);
								bookList.add(booksBean);
							}
						}
						showList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rows parsed before an error are still shown.
					showList();
				} finally {
					lv.onRefreshComplete();
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only pages above 1 are rolled back, so a failed reload keeps pageNo at 1 and a
				// failed page 3 returns to 2.
				if (pageNo > 1) {
					pageNo--;
				}
				lv.onRefreshComplete();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;

		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void showList() {
		if (adapter == null) {
			// Type listings have no search term, so the adapter gets an empty keyword.
			adapter = new SearchBooksAdapter(this, bookList, "");
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
