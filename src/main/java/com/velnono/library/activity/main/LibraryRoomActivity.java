/*
 * Lists the library's online collections, fetched from the server, in a pull-to-refresh list;
 * tapping a row opens LibraryRoomDetailActivity with that row's title and address. loadData posts
 * to the server, rebuilds the shared list from the JSON reply and calls showList. showList creates
 * the adapter once and afterwards only notifies it of changes. Every reply path ends the refresh
 * indicator.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.LibarayRoomAdapter;
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryRoomActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	/**
	 * Shared by the adapter and the row click handler, so it is cleared and refilled in place
	 * rather than replaced; row positions index into it.
	 */
	ArrayList<NewsNoticeBean> list = new ArrayList<NewsNoticeBean>();
	private ChiPullToRefreshListView lv;
	private LibarayRoomAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_room);
		initView();
		initListener();
		intent = new Intent();
		loadData(false);
	}

	/**
	 * 本地数据
	 */
	private void getData() {
		NewsNoticeBean bean1 = new NewsNoticeBean();
		bean1.setTitle("方正电子图书");
		bean1.setRemo("http://r.apabi.com/r2k/wx/b/cl/sztsg");
		list.add(bean1);

		NewsNoticeBean bean2 = new NewsNoticeBean();
		bean2.setTitle("博看微刊");
		bean2.setRemo("http://weikan.magook.com/wei/szstsg-wk/magazine/1/0");
		list.add(bean2);

		NewsNoticeBean bean3 = new NewsNoticeBean();
		bean3.setTitle("天天微学习");
		bean3.setRemo("http://wap.wxuexi.cn/");
		list.add(bean3);
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("书库");
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// position 从 1 开始，跳过列表头
				intent = new Intent(LibraryRoomActivity.this,
						LibraryRoomDetailActivity.class);
				intent.putExtra("remo", list.get(position - 1).getRemo());
				intent.putExtra("title", list.get(position - 1).getTitle());
				startActivity(intent);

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

	private void showList() {
		if (adapter == null) {
			adapter = new LibarayRoomAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the refresh indicator first, then posts the request; the reply is handled
	 * asynchronously by the handler below.
	 */
	public void loadData(boolean b) {
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryStack";
		HttpClientUtil.getInstance(this).post(this, url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The body is decoded with the platform's default charset.
						String str = new String(responseBody);
						try {
							JSONObject info = new JSONObject(str);
							// Only a true "state" replaces the list; otherwise the previous rows
							// stay on screen and only the indicator stops.
							if (info.getBoolean("state")) {// 请求成功
								list.clear();
								JSONArray result = info.getJSONArray("list");
								for (int i = 0; i < result.length(); i++) {
									// Each entry needs a "title", or the whole reply fails with
									// JSONException. A missing "url" becomes an empty string
									// through optString, so [{title:A}] yields one row titled A
									// with an empty address.
									String title = result.getJSONObject(i)
											.getString("title");
									String remo = result.getJSONObject(i)
											.optString("url");
									NewsNoticeBean bean = new NewsNoticeBean();
									bean.setTitle(title);
									bean.setRemo(remo);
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						lv.onRefreshComplete();
					}
				});

	}
}
