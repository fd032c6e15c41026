/*
 * Runs a paged keyword search and shows the results in a pull-to-refresh list. The keyword and an
 * index come from the launching Intent. An index of -1 selects the library endpoint, which also
 * sends the stored library id, and opens LibraryBookOrderDetailActivity on a tap. Any other index
 * selects the general endpoint and picks a detail screen by each row's tp. LoadData posts the
 * query; its response handler clears the list on page 1, appends the parsed rows, turns pull-up on
 * or off and calls showList, which builds the adapter once and afterwards only notifies it.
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
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookOrderDetailActivity;
import com.velnono.library.adapter.SearchBooksAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// 搜索图书
public class SearchBooksActivity extends BaseActivity implements android.view.View.OnClickListener {
	private int width;
	private Intent intent;
	private TextView tv_keyword;
	private String keyword;
	private TextView tv_list_search_result;
	/**
	 * One-based page last requested: LoadData(true) advances it, LoadData(false) resets it to 1,
	 * and a failed or refused append steps it back.
	 */
	private int pageNo;

	private int page;
	/**
	 * -1 when the launching Intent has no index extra; this value selects library mode throughout
	 * the class.
	 */
	private int index;
	private ChiPullToRefreshListView lv;
	private SearchBooksAdapter adapter;
	/**
	 * The adapter is built on this same list instance in showList, so results are cleared and
	 * appended in place rather than by assigning a new list.
	 */
	private ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		keyword = getIntent().getStringExtra("keyword");
		index = getIntent().getIntExtra("index", -1);
		page = 0;
		setContentView(R.layout.activity_search_book_list);
		initView();
		initListener();
		intent = new Intent();
		// The first load resets to page 1, the same as a pull-down.
		LoadData(false);
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_search_books);
		tv_keyword = (TextView) findViewById(R.id.activity_search_book_list_keyword);
		tv_list_search_result = (TextView) findViewById(R.id.activity_search_book_list_search_result);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		tv_keyword.setText("检索：" + keyword);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// Pull-down reloads from page 1 and pull-up appends the next page; both first stamp the
		// header with the current date and time.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(SearchBooksActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				LoadData(false);
			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(SearchBooksActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				LoadData(true);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of bookList indexes, so position 1 reads bookList
				// entry 0.
				final BooksBean bookBean = bookList.get(position - 1);
				// Library mode always opens the order detail; otherwise tp 1 opens
				// BookCityBookDetailActivity and any other tp, including the default 0, opens
				// BookCityEBookDetailActivity.
				if (index == -1) {
					intent = new Intent(SearchBooksActivity.this, LibraryBookOrderDetailActivity.class);
				} else if (bookBean.getTp() == 1) {
					intent = new Intent(SearchBooksActivity.this, BookCityBookDetailActivity.class);
				} else {
					intent = new Intent(SearchBooksActivity.this, BookCityEBookDetailActivity.class);
				}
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

	/**
	 * Read from SharedPreUtils when the activity object is constructed, before onCreate, so a
	 * stored id changed later is not seen by this instance.
	 */
	private String libId = SharedPreUtils.getString("library_id");

	private void LoadData(final Boolean b) {
		// Shows the refreshing indicator; the success handler ends it in its finally block and the
		// failure handler ends it directly.
		lv.setRefreshing();
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		String url = "";
		if (b) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		// Library mode sends libId along with the keyword; the general search sends only the
		// keyword and page.
		if (index == -1) {
			url ="http://203.0.113.10:8085//book/web/queryLibraryBookByKeyword";
			params.put("libId", libId);
		} else {
			url = "http://203.0.113.10:8085//book/web/queryBookByKeyword";
		}
		params.put("pageNo", pageNo);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// A missing state counts as false; a refused append then steps pageNo back, so
					// the next pull-up asks for the same page again.
					boolean state = info.optBoolean("state", false);
					if (state) {
						int total = info.getInt("total");
						// Clearing only on page 1 makes a pull-down replace the contents while a
						// pull-up adds to them.
						if (pageNo <= 1) {
							bookList.clear();
						}
						// Once the list holds every result, pull-up is turned off. For example, with
						// total 25 and 25 rows held only pull-down remains, which restarts at page 1.
						// The library search sends the page count as total, so there pageNo is compared.
						if (index == -1 ? pageNo >= total : bookList.size() + info.getJSONArray("rows").length() >= total) {
							lv.onRefreshComplete();
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// getJSONArray throws JSONException when rows is missing, which sends
						// control to the catch block.
						JSONArray rows = info.getJSONArray("rows");
						if (rows != null) {
							for (int i = 0; i < rows.length(); i++) {
								JSONObject jsonObject = (JSONObject) rows.getJSONObject(i);
								BooksBean booksBean = new BooksBean();
								String img_url;

								// id, author and publish are read with getInt and getString, so a
								// row missing any of them throws and stops the page; rows added
								// before it stay in bookList.
								booksBean.setBsId("" + jsonObject.getInt("id"));
								booksBean.setBookAuthor(jsonObject.getString("author"));
								jsonObject.optString("title");
								// optString returns an empty string for a missing key, so a row
								// without bookNm takes its title instead.
								String bookName = jsonObject.optString("bookNm");
								if ("".equals(bookName) || bookName == null) {
									bookName = jsonObject.optString("title");
								}
								// tp2 becomes the row's tp, 0 when absent, which later decides the
								// detail screen.
								booksBean.setTp(jsonObject.optInt("tp2"));
								booksBean.setBook_name(bookName);
								booksBean.setPublish(jsonObject.getString("publish"));
								booksBean.setPublishDate(jsonObject.optString("publishdate"));
								booksBean.setIsbn(jsonObject.optString("ISBN"));
								// Library mode uses pic as it comes; the general search appends
								// pic to the server's upload path.
								if (index == -1) {
									img_url = jsonObject.optString("pic");
								} else {
									img_url = "http://203.0.113.10:8085/book/upload/book/" + jsonObject.optString("pic");
								}
								booksBean.setImgUrl( img_url);
								bookList.add(booksBean);
							}
							// Library mode hides the count view, though its text is still updated
							// below.
							if (index == -1) {
								tv_list_search_result.setVisibility(View.INVISIBLE);
							}
							// Shows the total followed by a label meaning search results.
							tv_list_search_result.setText("" + total + "项搜索结果");
						}
						showList();
					} else if (b) {
						pageNo--;
					}
				} catch (Exception e) {
					e.printStackTrace();
					showList();
				} finally {
					lv.onRefreshComplete();
				}
			}

			// Only appends are rolled back: a failed load of page 3 leaves pageNo at 2, so the
			// next pull-up asks for page 3 again.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (b) {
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

	/**
	 * The first call creates the adapter on bookList and the keyword; later calls only notify it,
	 * because it already holds the same list.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new SearchBooksAdapter(this, bookList, keyword);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
