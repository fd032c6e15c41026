/*
 * Shows the user's messages in a pull-to-refresh list with page-by-page loading. Pulling down or
 * resuming calls loadData(false), which requests page 1 and replaces the list. Pulling up calls
 * loadData(true), which asks for the next page and appends to the list. The reply's page numbers
 * decide whether pull-up stays enabled. Tapping a row opens MyMessageDetailActivity with that
 * message's id.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyMassageAdapter;
import com.velnono.library.bean.MyMessageBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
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

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

	private ChiPullToRefreshListView lv;
	private MyMassageAdapter adapter;
	private Intent intent;
	/**
	 * Page last requested or returned. The server's curpage overwrites it on success, and a failed
	 * pull-up request rolls it back by one.
	 */
	private int pageNo;
	/**
	 * Rows in display order across all loaded pages; page 1 clears it and later pages append.
	 */
	ArrayList<MyMessageBean> list = new ArrayList<MyMessageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("我的消息");
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Stamps the refresh header with the current date and time before reloading from
				// page 1.
				String label = DateUtils.formatDateTime(MyMessageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MyMessageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up loads the next page and appends it to the list.
				loadData(true);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				intent.setClass(MyMessageActivity.this,
						MyMessageDetailActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("id", list.get(position -1).getId());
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

	private void loadData(final boolean b) {
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.10:8085//book/web/queryMessage";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		if (b) {
			// Advanced before the request is sent; onFailure undoes it so a retry asks for the
			// same page again.
			pageNo = pageNo + 1;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MyMessageActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
						if (b) {
							pageNo = pageNo - 1;
						}
						lv.onRefreshComplete();
						MyProgressDialog.dialogHide();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(string);
							boolean state = jsonObject.getBoolean("state");
							if (state) {
								// The server's page number replaces the local counter, and a reply
								// for page 1 (or lower) clears the old rows.
								pageNo = jsonObject.getInt("curpage");
								int totalpage = jsonObject.getInt("totalpage");
								int total = jsonObject.getInt("total");
								int pagesize = jsonObject.getInt("pagesize");
								if (pageNo <= 1) {
									list.clear();
								}
								// Turns pull-up off once the loaded pages cover the total. For
								// example, with pagesize 10 and total 25, page 2 gives 20 < 25 and
								// keeps BOTH, while page 3 gives 30 >= 25 and switches to
								// PULL_FROM_START.
								if (pageNo * pagesize >= total) {
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								JSONArray rows = jsonObject.getJSONArray("rows");
								for (int i = 0; i < rows.length(); i++) {
									JSONObject jsonobj = rows.getJSONObject(i);
									// The id, createtimeStr and title reads throw JSONException if
									// missing. Rows already appended from this page stay in the
									// list, and the finally block still ends the refresh.
									int id = jsonobj.getInt("id");
									String content = jsonobj.optString("content");
									String createtime = jsonobj .getString("createtimeStr");
									String title = jsonobj.getString("title");
									MyMessageBean myMessageBean = new MyMessageBean();
									// The numeric id is stored as a string and passed unchanged as
									// the detail screen's id extra.
									myMessageBean.setId(id+"");
									myMessageBean.setContent(content);
									myMessageBean.setCreatetime(createtime);
									myMessageBean.setTitle(title);
									list.add(myMessageBean);
								}
								showList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lv.onRefreshComplete();
						} finally{
							// Runs on every success path, including a false state where the list
							// is left unchanged without a message, so the refresh spinner and
							// progress dialog always close.
							lv.onRefreshComplete();
							MyProgressDialog.dialogHide();
						}
					}
				});
	}

	private void showList() {
		if (adapter == null) {
			adapter = new MyMassageAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen resets to page 1 and discards previously appended pages.
		loadData(false);
	}
}
