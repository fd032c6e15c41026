/*
 * Shows the shipping details for one order: it reads orderId from the launching Intent, posts it
 * to the logistics query service, and on a successful reply fills the carrier name and tracking
 * number headers and a ListView of trace entries. onCreate must call initView before loadData,
 * because the asynchronous response handler writes into the views that initView looks up. Trace
 * rows go into list, which EMSAdapter receives by reference; showList builds the adapter once and
 * only notifies it afterwards.
 */
package com.velnono.library.activity.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.EMSAdapter;
import com.velnono.library.bean.EMSBean;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMSActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the "orderId" Intent extra, and -1 when the extra is missing; loadData sends it
	 * to the server unchanged.
	 */
	private int orderId;
	private TextView activity_ems_tv_title,activity_ems_tv_emsno;
	private Intent intent;
	private EMSAdapter adapter;
	ArrayList<EMSBean> list = new ArrayList<EMSBean>();
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ems);

		// 获取上个界面传来的参，必须为orderId
		orderId = getIntent().getIntExtra("orderId", -1);

		// The order matters: loadData's callback uses lv and both header TextViews, so they must
		// already be found.
		initView();
		initListener();
		loadData();
		intent = new Intent();

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("物流");
		lv = (ListView) findViewById(R.id.activity_ems_lv);
		/** 物流名称 */
		activity_ems_tv_title = (TextView) findViewById(R.id.activity_ems_tv_title);
		/** 物流单号 */
		activity_ems_tv_emsno = (TextView) findViewById(R.id.activity_ems_tv_emsno);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);

	}

	/**
	 * The first call binds a new EMSAdapter over the shared list; later calls only notify it,
	 * since the adapter already holds the same ArrayList instance.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new EMSAdapter(this, list);
			lv.setAdapter(adapter);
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

		default:
			break;
		}

	}

	// ----------------网络数据处理--------------------
	/**
	 * 物流
	 */
	public void loadData() {

		String url = "http://203.0.113.10:8085//book/web/queryLogistics";

		RequestParams params = new RequestParams();
		// 传递订单ID
		params.put("orderId", orderId);

		// Logs the request parameters to standard output.
		System.out.println("---params-->>" + params);

		HttpClientUtil.getInstance(EMSActivity.this).post(EMSActivity.this, url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("--str->>" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// If state is false, nothing changes and no message appears; a missing
							// state key throws and leads to the parse-failure toast.
							if (jsonObject.getBoolean("state")) {
								// 物流名称
								String LogNm = jsonObject.getString("LogNm");
								// 物流代号
								jsonObject.getString("ShipperCode");
								// 物流单号
								String LogisticCode = jsonObject.getString("LogisticCode");
								// 物流状态，2-在途中,3-签收,4-问题件
								jsonObject.optString("State");
								
								// 物流节点信息
								JSONArray traces = jsonObject.getJSONArray("traces");
								// Each element of traces becomes one EMSBean; acceptTime and
								// acceptStation are required, but a missing remark becomes an
								// empty string through optString. The ShipperCode and State values
								// read above are discarded, yet a missing ShipperCode, LogNm,
								// LogisticCode or traces still throws JSONException.
								for (int i = 0; i < traces.length(); i++) {
									JSONObject item = traces.getJSONObject(i);
									String acceptTime = item.getString("acceptTime");
									String acceptStation = item.getString("acceptStation");
									String remark = item.optString("remark");
									EMSBean bean = new EMSBean();
									bean.setAcceptStation(acceptStation);
									bean.setAcceptTime(acceptTime);
									bean.setRemark(remark);
									// Appends without clearing first; in this file loadData runs
									// only once from onCreate, so the list starts empty.
									list.add(bean);
									
								}
								
								/** name 物流名称 */
								activity_ems_tv_title.setText(LogNm);
								/** 物流单号 */
								activity_ems_tv_emsno.setText("物流单号："
										+ LogisticCode);
								showList();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Reached for malformed JSON or a missing required key; the list and
							// headers may already be partly filled at that point.
							Toast.makeText(EMSActivity.this, "物流信息解析失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(EMSActivity.this, "物流信息加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
