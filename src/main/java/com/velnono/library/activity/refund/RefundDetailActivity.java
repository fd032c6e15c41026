package com.velnono.library.activity.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one refund record's details, looked up by orderBookId from the launching Intent, and opens
 * the shipping screen for its order. loadData posts the token and orderBookId; a successful reply
 * fills ten TextViews and replaces orderId with the server's value. The shipping button passes
 * whatever orderId holds when it is pressed. Before the reply arrives, that is the Intent's value,
 * or -1 if the extra is missing.
 */
public class RefundDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private int orderBookId;
	/**
	 * Starts from the "orderId" extra, or -1, and is replaced by the server's orderId after a
	 * successful load.
	 */
	private int orderId;

	private TextView tv_state_title;
	private TextView tv_shop;
	private TextView tv_state;
	private TextView tv_money_buy;
	private TextView tv_money_refund;
	private TextView tv_reason;
	private TextView tv_explanation;
	private TextView tv_order_number;
	private TextView tv_refund_number;
	private TextView tv_apply_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);

		// 退款记录ID
		orderBookId = getIntent().getIntExtra("orderBookId", -1);
		orderId = getIntent().getIntExtra("orderId", -1);
		initView();
		initListener();
		loadData();
		intent = new Intent();

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("退款详情");
		tv_state_title = (TextView) findViewById(R.id.tv_refund_detail_title_state); 
		tv_shop = (TextView) findViewById(R.id.tv_refund_detail_shop); 
		tv_state = (TextView) findViewById(R.id.tv_refund_detail_state); 
		tv_money_buy = (TextView) findViewById(R.id.tv_refund_detail_money_buy); 
		tv_money_refund = (TextView) findViewById(R.id.tv_refund_detail_money_refund); 
		tv_reason = (TextView) findViewById(R.id.tv_refund_detail_reason); 
		tv_explanation = (TextView) findViewById(R.id.tv_refund_detail_explanation); 
		tv_order_number = (TextView) findViewById(R.id.tv_refund_detail_order_number); 
		tv_refund_number = (TextView) findViewById(R.id.tv_refund_detail_refund_number); 
		tv_apply_time = (TextView) findViewById(R.id.tv_refund_detail_apply_time); 
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		((Button) findViewById(R.id.btn_refund_detail_look_btn))
				.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		// The shared intent field is reused for each launch, carrying the current orderId to
		// EMSActivity.
		case R.id.btn_refund_detail_look_btn:
			intent.setClass(RefundDetailActivity.this, EMSActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// ----------------网络数据处理--------------------
	public void loadData() {

		String url = "http://203.0.113.10:8085//book/web/queryRefundByOrderId";
		String share_token = SharedPreUtils.getString("share_token");

		RequestParams params = new RequestParams();
		// The session token comes from shared preferences, as in the refund list screen.
		params.put("token", share_token);
		// 退款记录ID
		params.put("orderBookId", orderBookId);

		HttpClientUtil.getInstance(RefundDetailActivity.this).post(
				RefundDetailActivity.this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("--str->>" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// If state is false nothing is shown; a missing required key throws
							// before any view is updated and shows the load-failure toast.
							if (jsonObject.getBoolean("state")) {
								/** 退款id */
								jsonObject.getInt("refundId");
								/** 订单id */
								orderId = jsonObject.getInt("orderId");
								/** 用户名称 */
								String userNm = jsonObject.getString("userNm");
								/** 退款状态 1-处理中 2-退款成功 3-退款失败 */
								int status = jsonObject.getInt("status");
								/** 商品总价 */
								double price = jsonObject.getDouble("price");
								/** 成交价 */
								double dealPrice = jsonObject
										.getDouble("dealPrice");
								/** 退款原因 */
								String reason = jsonObject.getString("reason");
								/** 退款说明 */
								String remo = jsonObject.getString("remo");
								/** 订单号 */
								String orderNo = jsonObject.getString("orderNo");
								/** 退款单号 */
								String refundNo = jsonObject
										.getString("refundNo");
								/** 退款时间 */
								String createtimeStr = jsonObject
										.getString("createtimeStr");
								//退款状态
								String state = null;
								// Status 1, 2 and 3 map to the processing, success and failure
								// labels; any other value leaves state null for both state views.
								switch (status) {
								case 1:
									state = "处理中";
									break;
								case 2:
									state = "退款成功";
									break;
								case 3:
									state = "退款失败";
									break;
								}

								tv_state_title.setText(state);
								tv_shop.setText(userNm);
								tv_state.setText(state);
								// The deal price is shown inside the bracketed label built by this
								// format string.
								tv_money_buy.setText("\u2000(成交价:\u2000\u00a5" + dealPrice + ")");
								// The refund-amount view gets the reply's price field, not
								// dealPrice.
								tv_money_refund.setText(price + "");
								tv_reason.setText(reason);
								tv_explanation.setText(remo);
								tv_order_number.setText(orderNo);
								tv_refund_number.setText(refundNo);
								tv_apply_time.setText(createtimeStr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RefundDetailActivity.this, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});
	}
}
