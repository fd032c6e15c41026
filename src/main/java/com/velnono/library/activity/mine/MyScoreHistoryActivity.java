/*
 * Lists the user's score history page by page in a pull-to-refresh list. onResume calls
 * loadData(false), so page 1 is fetched on first show and again on each return. Pull-down reloads
 * page 1, and pull-up requests the next page. Each successful response becomes ScoreBean rows in
 * the shared list, which showList binds to the adapter once and afterwards only notifies.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyScoreAdapter;
import com.velnono.library.bean.ScoreBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreHistoryActivity extends BaseActivity implements View.OnClickListener {

	private ChiPullToRefreshListView lv;
	/**
	 * Requested page number. A successful reply overwrites it with the server's curpage, and a
	 * failed pull-up steps it back.
	 */
	private int pageNo;
	private Intent intent;

	private MyScoreAdapter adapter;
	/**
	 * Shared with the adapter. Page 1 replaces its contents; later pages are appended.
	 */
	ArrayList<ScoreBean> list = new ArrayList<ScoreBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_bill_detail);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_my_account_bill_detail);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// 加入listview监听
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MyScoreHistoryActivity.this, 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE	| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(MyScoreHistoryActivity.this, 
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

	// 绑定数据源
	private void showList() {
		if (adapter == null) {
			adapter = new MyScoreAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 下拉刷新
	public void loadData(final boolean loadMore) {
		// Shows the refresh header for loads started from onResume as well as from a pull.
		lv.setRefreshing();
		
		String url = "http://203.0.113.10:8085//book/web/queryIntegral";
		String token = SharedPreUtils.getString("share_token");
		final RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// Pull-up raises pageNo before sending; pull-down and onResume restart at page 1.
		if(loadMore) {
			pageNo++;
		}else {
			pageNo=1;
		}
		params.put("pageNo", pageNo+"");
		params.put("token", token);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			private int totalpage;  // 总页数
			private int total;  // 总数
			private int pagesize;  // 每页条数
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					// A missing key anywhere in the reply or any row throws JSONException, which
					// ends the refresh without calling showList.
					boolean state = info.getBoolean("state");
					if(state) {
						// Taking curpage from the reply means the next pull-up asks for the page
						// after the one the server actually returned.
						pageNo = info.getInt("curpage");
						totalpage = info.getInt("totalpage");
						total = info.getInt("total");
						pagesize = info.getInt("pagesize");
						if(pageNo<=1) {
							list.clear();
						}
						// With totalpage 3, curpage 2 leaves both pull directions on and curpage 3
						// allows only pull-down. totalpage 0 with curpage 1 also turns pull-up
						// off.
						if(pageNo>=totalpage) {
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						JSONArray result = info.getJSONArray("rows");
						for(int i=0; i<result.length(); i++) {
							int id = result.getJSONObject(i).getInt("id");
							double integral = result.getJSONObject(i).getDouble("integral");
							String createtimeStr = result.getJSONObject(i).getString("createtimeStr");
							String integralNm = result.getJSONObject(i).getString("integralNm");
							ScoreBean bean = new ScoreBean();
							bean.setId(id);
							bean.setIntegral(integral);
							bean.setIntegralNm(integralNm);
							bean.setCreatetimeStr(createtimeStr);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only a pull-up is undone; a failed page-1 load leaves pageNo at 1.
				if(loadMore) {
					pageNo--;
				}
				lv.onRefreshComplete();
			}
		});
		
	}
	@Override
	protected void onResume() {
		// Because this runs on every resume, an exchange made on another screen shows up in the
		// history on return.
		loadData(false);
		super.onResume();
	}
}
