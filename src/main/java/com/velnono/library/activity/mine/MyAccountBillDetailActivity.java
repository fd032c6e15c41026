/*
 * Lists the user's bill records page by page from a server endpoint in a pull-to-refresh list, and
 * opens a detail screen for a tapped bill. Pulling down or resuming the screen calls
 * loadData(false), which restarts at page 1; pulling up calls loadData(true) to fetch the next
 * page. The response handler appends rows to the shared list, clears it first when the server
 * reports page 1 or lower, and switches the list to pull-down only on the last page. showList
 * binds the adapter once and afterwards only tells it that the same list has changed.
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
import com.velnono.library.adapter.MyAccountBillDetailAdapter;
import com.velnono.library.bean.BillDetailBean;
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

/**
 * 我的账户-->>账单明细
 * 
 */
public class MyAccountBillDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private MyAccountBillDetailAdapter adapter;
	/**
	 * Shared by the adapter, the response handler and the item click listener; it is only cleared
	 * and appended to, never replaced, so the adapter keeps seeing the current rows.
	 */
	ArrayList<BillDetailBean> list = new ArrayList<BillDetailBean>();
	private ChiPullToRefreshListView lv;// 列表
	private Intent intent;
	/**
	 * Page last requested or confirmed; starts at 0 and is overwritten by the server's curpage on
	 * success.
	 */
	private int pageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_bill_detail);

		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_my_account_bill_detail);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						MyAccountBillDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Stamps the refresh header with the current date and time in abbreviated form
				// before reloading.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);// 更新数据
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						MyAccountBillDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);// 更新数据
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				intent.setClass(MyAccountBillDetailActivity.this,
						BillDetailActivity.class);
				// The click position is one ahead of the list index, e.g. position 1 opens
				// list.get(0).
				intent.putExtra("id", list.get(position - 1).getId());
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

	private void showList() {
		if (adapter == null) {
			adapter = new MyAccountBillDetailAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * b chooses the next page (true) or a reload from page 1 (false); each response path ends with
	 * onRefreshComplete, so the indicator started here stops.
	 */
	public void loadData(final boolean b) {
		lv.setRefreshing();

		String url = "http://203.0.113.10:8085/" + "/book/web/queryBilldetail";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// Example: after page 2 has loaded, a pull-up sends pageNo 3, while a pull-down sends 1.
		if (b) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo + "");
		params.put("token", token);
		params.put("tpId", 1);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					private int total, pagesize, totalpage;

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						try {
							JSONObject allObj = new JSONObject(str);
							boolean res = allObj.getBoolean("state");
							if (res) {
								// The server's page number replaces the local counter, so later
								// pull-ups continue from the page that was actually returned.
								pageNo = allObj.getInt("curpage");
								totalpage = allObj.getInt("totalpage");
								total = allObj.getInt("total");
								pagesize = allObj.getInt("pagesize");
								if (pageNo <= 1) {
									list.clear();
								}
								// Example: curpage 3 of totalpage 3 leaves only pull-down enabled,
								// so a pull-up cannot request page 4.
								if (pageNo >= totalpage) {
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								JSONArray result = allObj.getJSONArray("rows");
								// Fields read with getInt, getString or getDouble must be present,
								// or the JSONException handler ends the refresh and skips
								// showList; tp, payMethod and remo fall back to 0 or an empty
								// string through the opt methods.
								for (int i = 0; i < result.length(); i++) {
									int id = result.getJSONObject(i).getInt(
											"id");
									int status = result.getJSONObject(i)
											.getInt("status");
									int memberId = result.getJSONObject(i)
											.getInt("memberId");
									int tp = result.getJSONObject(i).optInt(
											"tp");
									int payMethod = result.getJSONObject(i)
											.optInt("payMethod");
									String serialNumber = result
											.getJSONObject(i).getString(
													"serialNumber");
									double price = result.getJSONObject(i)
											.getDouble("price");
									String createtimeStr = result
											.getJSONObject(i).getString(
													"createtimeStr");
									String billNm = result.getJSONObject(i)
											.getString("billNm");
									String remo = result.getJSONObject(i)
											.optString("remo");
									BillDetailBean bdb = new BillDetailBean();
									bdb.setId(id);
									bdb.setSerialNum(serialNumber);// 产品序列号
									bdb.setProduct_type(billNm);// 账单名称
									bdb.setState(status);// 账单状态
									bdb.setPay_type(payMethod);// 支付类型
									bdb.setCreate_time(createtimeStr);// 消费时间
									bdb.setNote(remo);
									bdb.setMoney(price);
									
									list.add(bdb);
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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Undoes the increment from a failed pull-up so the next pull-up asks for
						// the same page again.
						if (b) {
							pageNo--;
						}
						lv.onRefreshComplete();
					}

				});
	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return from another screen, such as the bill detail, so
		// the list restarts at page 1.
		loadData(false);
		super.onResume();
	}
}
