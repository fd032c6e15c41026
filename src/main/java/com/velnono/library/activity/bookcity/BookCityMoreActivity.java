/*
 * Shows a paged, pull-to-refresh list of books for the recommendation group and type passed in the
 * starting intent. pageNo counts the pages loaded so far: getBookList asks the server for page
 * pageNo+1, and only a successful response increments it. Pulling down resets pageNo to 0, so the
 * next response clears the list before adding rows. Pulling up leaves pageNo alone, so the next
 * page is appended. After each response, the server's total decides whether pull-up stays enabled.
 */
package com.velnono.library.activity.bookcity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.BookCityBookAdapter;
import com.velnono.library.bean.BookCityBookBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityMoreActivity extends BaseActivity implements View.OnClickListener{
	private ArrayList<BookCityBookBean> bookList=new ArrayList<BookCityBookBean>();
	private BookCityBookAdapter adapter;
	private TextView tv_title;
	private ChiPullToRefreshListView lv_content;
	/**
	 * tp and tjId are sent with every request, and tjId also selects the endpoint. pageNo is the
	 * number of pages loaded successfully.
	 */
	private int tp,tjId,pageNo;
	private String tpNm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_city_more);
		// Both tp and tjId default to 1 when the starting intent lacks them.
		tp=getIntent().getIntExtra("tp", 1);
		tjId=getIntent().getIntExtra("tjId", 1);
		tpNm=getIntent().getStringExtra("tpNm");
		// Starting at 0 makes the first request ask for page 1 and makes its response clear the
		// list.
		pageNo=0;
		initView();
		getBookList();
		
		
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		lv_content = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		if(!TextUtils.isEmpty(tpNm)){
			tv_title.setText(tpNm);
		}else{
			tv_title.setText("书城");
		}
		
		// Only pull-down is allowed until a response shows that more pages exist.
		lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						BookCityMoreActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting here makes the next request ask for page 1. The old rows stay visible
				// until its response clears them.
				pageNo = 0;
				getBookList();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						BookCityMoreActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// pageNo is not touched here, so the request asks for the following page; for
				// example, after two pages it asks for page 3.
				getBookList();
			}

		});
		
		
	}

	private void getBookList() {// 获取图书列表
		// Shows the refreshing indicator while the request is in flight, including the first load
		// started from onCreate.
		lv_content.setRefreshing();
		String url ="";
		// tjId 4 and 5 each have their own endpoint. Any other value uses the generic one, which
		// receives tjId as a parameter.
		switch (tjId) {
		case 4://sold
			url="http://203.0.113.1:8085//book/web/queryBookBySold";
			break;
		case 5://热搜
			url="http://203.0.113.1:8085//book/web/queryBookByHotsearch";
			break;

		default:
			url="http://203.0.113.1:8085//book/web/queryBookByTjId";
			break;
		}
		
		RequestParams params = new RequestParams();
		params.put("tp", tp);
		params.put("tjId", tjId);
		// Server pages are numbered from 1, hence the +1 on the count of loaded pages.
		params.put("pageNo", pageNo + 1);
		HttpClientUtil.getInstance(this).post(this,  url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								// The increment comes first, so pageNo <= 1 means this response
								// was page 1 (the first load or a pull-down) and the old rows must
								// go. Later pages append.
								pageNo++;
								if (pageNo <= 1) {
									bookList
											.clear();
								}
								JSONArray bookArray = info
										.getJSONArray("rows");
								if (bookArray != null) {
									for (int i = 0; i < bookArray.length(); i++) {
										JSONObject bookObject = bookArray
												.getJSONObject(i);
										BookCityBookBean bookBean = new BookCityBookBean();
										bookBean.setBookId(bookObject
												.optString("id", ""));
										bookBean.setBookName(bookObject
												.optString("bookNm", ""));
										bookBean.setAuthor(bookObject
												.optString("author", ""));
										// The picture name is joined to the upload folder path, so
										// an empty "pic" gives just the folder path.
										bookBean.setImg("http://203.0.113.1:8085/book/upload/book/"+bookObject
												.optString("pic", ""));
										bookBean.setPublish_house(bookObject
												.optString("publish", ""));
										bookBean.setTpName(bookObject
												.optString("tpNm", ""));
										bookBean.setRemo(bookObject
												.optString("remo", ""));
										bookList.add(bookBean);
									}
									showList();
								}
								// total is compared with the loaded page count, so it acts as a
								// page count. With total 3, page 2 leaves pageNo at 2 and sets
								// BOTH; page 3 makes it 3 and returns to pull-down only. A missing
								// total (0) disables pull-up after any page.
								int total = info.optInt("total", 0);
								if (pageNo >= total) {
									lv_content.onRefreshComplete();
									lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv_content.setMode(PullToRefreshBase.Mode.BOTH);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error, rows added before the bad entry are still shown.
							showList();
						} finally {
							// Ends the refresh indicator in every outcome of a received response,
							// including a false state.
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// pageNo is unchanged on failure, so the next pull asks for the same page
						// again.
						lv_content.onRefreshComplete();
					}

				});

	}

	/**
	 * The first call creates the adapter over bookList with tp. Later calls only notify, since the
	 * adapter holds the same list.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new BookCityBookAdapter(BookCityMoreActivity.this,
					bookList,tp);
			lv_content.setAdapter(adapter);

		} else {

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		}
		
	}
}
