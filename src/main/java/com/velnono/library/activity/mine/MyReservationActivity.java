/*
 * Lists the reader's reserved books in a pull-to-refresh list, fetched from the server page by
 * page. loadData is the single entry point: onCreate calls it for the first page, pull-down
 * reloads page 1, pull-up asks for the next page, and the handler reloads page 1 on message 1.
 * Each successful response is parsed into BooksBean objects in the shared list. showList binds
 * that list to the adapter once and later only notifies it. A reader with no stored reader id gets
 * a dialog instead of a request.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyOrderAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的预定
public class MyReservationActivity extends BaseActivity implements View.OnClickListener {
	private ChiPullToRefreshListView lv;
	/**
	 * Page last requested. A fresh load sets it to 1 and pull-up advances it. A pull-up that fails
	 * or is rejected steps it back, so the next pull-up asks for the same page again.
	 */
	private int pageNo;
	private Intent intent;

	private MyOrderAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is cleared only when page 1 arrives, so later pages
	 * are appended.
	 */
	ArrayList<BooksBean> list = new ArrayList<BooksBean>();

	private String libId;
	private String libName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_1);
		initView();
		initListener();
		intent = new Intent();
		loadData(false);
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_my_order);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// 加入listview监听
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MyReservationActivity.this, 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE	| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MyReservationActivity.this, 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE	| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}
		});
		// 给listview加入点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}
	
	/**
	 * Passed to MyOrderAdapter in showList. A message with what 1 reloads the first page, so
	 * whatever holds this handler can trigger a full refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadData(false);
				break;
			}
		};
	};
	// 绑定数据源
	private void showList() {
		// The adapter is built once around the same list object, and later loads only change that
		// list, so notifying is enough to redraw.
		if (adapter == null) {
			adapter = new MyOrderAdapter(this, list, handler);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 下拉刷新
	public void loadData(final boolean loadMore) {
		// An empty reader id, the default when none is stored, means no library card. The dialog
		// is shown, and no request or refresh spinner starts.
		String readerId = SharedPreUtils.getString("readId", "");
		if ("".equals(readerId)) { // 未办证
			new DialogIsLibCard(this).getShowDialog();
		}else { // 已经办证获取预定图书列表
			lv.setRefreshing();
			libId = SharedPreUtils.getString("library_id");
			libName = SharedPreUtils.getString("library_name");
			String url = "http://203.0.113.10:8085//book/web/myReserve";
			final RequestParams params = new RequestParams();
			params.put("pageSize", 10);
			// pageNo changes before the request is sent, so the rejection and failure paths below
			// must undo a pull-up's increment.
			if(loadMore) {
				pageNo++;
			}else {
				pageNo=1;
			}
			params.put("pageNo", pageNo+"");
			params.put("readerid", readerId);
			params.put("libId", libId);
			System.out.println("---params-->>"+params);
			HttpClientUtil.getInstance(this).get(url, params, new AsyncHttpResponseHandler() {
				private int itemtotal;  // 总数
				private int pagesize;  // 每页条数
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					System.out.println("---str-->>"+str);
					try {
						JSONObject info = new JSONObject(str);
						// code, itemtotal and itemnum arrive as strings and are parsed to ints.
						// Only code 0 counts as success; any other code ends the refresh.
						if(Integer.parseInt(info.getString("code"))==0) {
							itemtotal = Integer.parseInt(info.getString("itemtotal"));
							pagesize = Integer.parseInt(info.getString("itemnum"));
							if(pageNo<=1) {
								list.clear();
							}
							// Pull-up stays enabled only while items remain. With itemtotal 23 and
							// itemnum 10, page 2 gives 20 < 23, so both directions stay on. Page 3
							// gives 30 >= 23, so only pull-down is left.
							if(pageNo*pagesize>=itemtotal) {
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else {
								lv.setMode(PullToRefreshBase.Mode.BOTH);
							}
							JSONArray result = info.getJSONArray("result");
							for(int i=0; i<result.length(); i++) {
								// optString yields an empty string for a missing field, so an
								// incomplete record still becomes a bean.
								String bookAuthor = result.getJSONObject(i).optString("author");
								
								String shelfno = result.getJSONObject(i).optString("shelfno");
								String book_name = result.getJSONObject(i).optString("itemname");
								String itemid = result.getJSONObject(i).optString("itemid");
								String deviceid = result.getJSONObject(i).optString("deviceid");
								String isbn = result.getJSONObject(i).optString("isbn");
								String pic = result.getJSONObject(i).optString("pic");
								String publish = result.getJSONObject(i).optString("publish");
								String publishDate = result.getJSONObject(i).optString("publishDate");
								String orderdate = result.getJSONObject(i).optString("orderdate");
								String onshelfdate = result.getJSONObject(i).optString("onshelfdate");
								String checkoutdate = result.getJSONObject(i).optString("checkoutdate");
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
								// Library id and name come from the preferences read at the start
								// of this load, not from the response, so every bean on the page
								// carries the same library.
								bean.setLibId(libId);
								bean.setLibName(libName);
								bean.setOrderdate(orderdate);
								bean.setOnshelfdate(onshelfdate);
								bean.setCheckoutdate(checkoutdate);
								list.add(bean);
							}
							// Every callback path ends the refresh animation, including the
							// error-code and JSON-exception paths.
							lv.onRefreshComplete();
							showList();
						} else {
							if(loadMore) {
								pageNo--;
							}
							lv.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						lv.onRefreshComplete();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(loadMore) {
						pageNo--;
					}
					lv.onRefreshComplete();
				}
			});
		}
	}
}
