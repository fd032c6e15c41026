/*
 * Shows one bill's details. onCreate builds the views, reads the bill id from the launching
 * Intent's "id" extra (-1 when absent), then posts that id to the server. The async response
 * handler parses the JSON reply and fills the seven text views, turning the numeric status and
 * pay-method codes into labels. The id has to be read in initView before loadData runs, because
 * loadData sends the field as it stands. The back button in the top bar just finishes the
 * activity.
 */
package com.velnono.library.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

@SuppressLint("ResourceAsColor")
public class BillDetailActivity extends BaseActivity implements View.OnClickListener{
         
	private TextView tv_serial_num,tv_state,tv_product_type,tv_create_time,tv_note,tv_money,tv_pay_type;
	private Intent intent;
	/**
	 * Bill id from the launching Intent; it stays -1 when the extra is missing, and that value is
	 * still sent in the request.
	 */
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		initView();
		loadData();
		initListener();
		intent=new Intent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_bill_detail);
		tv_serial_num=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_serial_num);
		tv_product_type=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_product_type);
		tv_state=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_state);
		tv_pay_type=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_pay_type);
		tv_create_time=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_create_time);
		tv_note=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_note);
		tv_money=(TextView) findViewById(R.id.activity_my_account_bill_detail_tv_money);
		// Read here because loadData, called right after initView in onCreate, posts this field;
		// read later, the request would carry the default 0.
		id=getIntent().getIntExtra("id", -1);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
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
	
	/**
	 * 网络请求
	 */
	public void loadData() {
		// 网络访问地址
		String url = "http://203.0.113.1:8085//book/web/queryBilldetailById";

		SharedPreUtils.getString("share_token");

		RequestParams params = new RequestParams();
		// 传递参数
		params.put("id", id);
		System.out.println("---params-->>" + params);

		// 开始请求
		HttpClientUtil.getInstance(this).post(BillDetailActivity.this, url,
				params, new AsyncHttpResponseHandler() {
					// Label fields of the handler, which is created fresh for each load; a status
					// or pay method outside the known codes leaves them null, and setText then
					// shows an empty view.
					private String str1;
					private String str2;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						// 解析数据
						String str = new String(response);
						try {
							JSONObject result = new JSONObject(str);

							// A false state leaves every view unchanged and shows no message; only
							// a JSON parse error or a missing required key reaches the catch and
							// shows the failure toast.
							boolean state = result.getBoolean("state");
							if (state) {

								// 请求成功
								result.getInt("id");
								int status=result.getInt("status");
								// optInt and optString accept a missing payMethod or remo (giving
								// 0 and ""), while the getX calls throw JSONException when their
								// keys are absent.
								int payMethod=result.optInt("payMethod");
								String serialNumber=result.getString("serialNumber");
								double price=result.getDouble("price");
								String createtimeStr=result.getString("createtimeStr");
								String billNm=result.getString("billNm");
								String remo=result.optString("remo");
								switch (status) {
								case 1:
									str1="支付成功";
									break;
								case 2:
									str1="支付失败";
									break;
								case 3:
									str1="待支付";
									break;
								default:
									break;
								}
								tv_serial_num.setText(serialNumber);
								tv_state.setText(str1);
								tv_product_type.setText(billNm);
								tv_create_time.setText(createtimeStr);
								tv_note.setText(remo);
								// A negative amount such as -12.5 is coloured green, and a
								// non-negative one keeps the layout's colour; the text is "¥", an
								// en quad space, then the double, so 12.5 shows as "¥ 12.5" and 10
								// as "¥ 10.0".
								if (price<0) {
									tv_money.setTextColor(getResources().getColor(R.color.green));
								}
								tv_money.setText("¥\u2000"+price);
								switch (payMethod) {
								case 1:
									str2="支付宝";
									break;
									
								case 2:
									str2="微信支付";
									break;
								case 3:
									str2="网银支付";
									break;
								case 4:
									str2="账户余额";
									break;
								default:
									break;
								}
								tv_pay_type.setText(str2);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(BillDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Toast.makeText(BillDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

				});
	}

}
