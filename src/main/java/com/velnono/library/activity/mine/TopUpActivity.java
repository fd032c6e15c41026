/*
 * Takes a top-up amount and a payment method, asks the server to create a bill, and passes the
 * returned serial number to the Alipay or WeChat pay helper. onClick sets payMethod and moves the
 * check mark through changeColor. commit checks that an amount was entered and posts it with the
 * token and method; on a true state it stores no and calls commitPay. The fields price, no, name,
 * body and payType are shared state that commitPay reads. Alipay reports back through mHandler,
 * which turns the result status into a toast.
 */
package com.velnono.library.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.alipay.PayResult;
import com.velnono.library.util.AlipayUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.wxapi.WXPayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes that mHandler switches on. SDK_PAY_FLAG carries an Alipay result string, and
	 * SDK_CHECK_FLAG carries a value that is shown as is.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 1;
	//左上角的返回
	private LinearLayout activity_top_lin_left;
	private ImageView activity_top_iv_left;
	private TextView activity_top_tv_title;
	//输入的总金额
	private EditText activity_top_up_edt_withdraws;
	private LinearLayout activity_activity_top_up_rel_edt;
	//支付宝
	private View activity_activity_top_up_v_chose_1;//条带
	private RelativeLayout activity_activity_top_up_rel_chose_1;//行
	private ImageView activity_activity_top_up_iv_chose_1;//钩钩
	//微信
	private View activity_activity_top_up_v_chose_2;
	private RelativeLayout activity_activity_top_up_rel_chose_2;
	private ImageView activity_activity_top_up_iv_chose_2;
	//银行卡
	private RelativeLayout activity_activity_top_up_rel_chose_3;
	private ImageView activity_activity_top_up_iv_chose_3;
	//提交
	private TextView activity_top_up_tv_commit;
	//intent
	private Intent intent;
	//支付 方式
	private int payMethod = 1;//默认是支付宝
	/**
	 * price is filled by commit from the input box and no by the server reply. name and body are
	 * fixed labels passed to Alipay.
	 */
	private String price,no,name = "充值",body = "充值";
	/**
	 * Passed unchanged to both pay helpers.
	 */
	private int payType = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up);
		initView();
		initListener();
		intent = new Intent();
	}
	private void initView() {
		//左上角的标题
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_top_up);
		// 输入金额
		activity_top_up_edt_withdraws = (EditText) findViewById(R.id.activity_top_up_edt_withdraws);
		activity_activity_top_up_rel_edt = (LinearLayout) findViewById(R.id.activity_activity_top_up_rel_edt);
		//支付宝
		activity_activity_top_up_v_chose_1 = findViewById(R.id.activity_activity_top_up_v_chose_1);
		activity_activity_top_up_rel_chose_1 = (RelativeLayout) findViewById(R.id.activity_activity_top_up_rel_chose_1);
		activity_activity_top_up_iv_chose_1 = (ImageView) findViewById(R.id.activity_activity_top_up_iv_chose_1);
		//微信
		activity_activity_top_up_v_chose_2 = findViewById(R.id.activity_activity_top_up_v_chose_2);
		activity_activity_top_up_rel_chose_2 = (RelativeLayout) findViewById(R.id.activity_activity_top_up_rel_chose_2);
		activity_activity_top_up_iv_chose_2 = (ImageView) findViewById(R.id.activity_activity_top_up_iv_chose_2);
		//银行卡 
		activity_activity_top_up_rel_chose_3 = (RelativeLayout) findViewById(R.id.activity_activity_top_up_rel_chose_3);
		activity_activity_top_up_iv_chose_3 = (ImageView) findViewById(R.id.activity_activity_top_up_iv_chose_3);
		//提交
		activity_top_up_tv_commit = (TextView) findViewById(R.id.activity_top_up_tv_commit);
		
	}
	
	private void initListener() {
		//左上角的标题
		activity_top_lin_left.setOnClickListener(this);
		//输入金额
		activity_activity_top_up_rel_edt.setOnClickListener(this);
		activity_activity_top_up_rel_chose_1.setOnClickListener(this);
		activity_activity_top_up_rel_chose_2.setOnClickListener(this);
		activity_activity_top_up_rel_chose_3.setOnClickListener(this);
		activity_top_up_tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_activity_top_up_rel_chose_1://支付宝
			changeColor(1);
			payMethod = 1;
			break;
		case R.id.activity_activity_top_up_rel_chose_2://微信
			changeColor(2);
			payMethod = 2;
			break;
		case R.id.activity_activity_top_up_rel_chose_3://银行卡
			changeColor(3);
			payMethod = 3;
			break;
		case R.id.activity_top_up_tv_commit://提交
			commit();
			break;
		case R.id.activity_top_lin_left://左上角的返回
			finish();
			break;
		}
	}
	/**
	 * 改变颜色
	 * @param chose
	 */
	private void changeColor(int chose) {
		// Resets every option, then highlights the chosen one. Option 3 has no strip view, so only
		// its check mark changes.
		activity_activity_top_up_v_chose_1.setBackgroundResource(R.color.divide_color);
		activity_activity_top_up_v_chose_2.setBackgroundResource(R.color.divide_color);
		
		activity_activity_top_up_iv_chose_1.setVisibility(View.INVISIBLE);
		activity_activity_top_up_iv_chose_2.setVisibility(View.INVISIBLE);
		activity_activity_top_up_iv_chose_3.setVisibility(View.INVISIBLE);
		switch (chose) {
		case 1:
			activity_activity_top_up_iv_chose_1.setVisibility(View.VISIBLE);
			activity_activity_top_up_v_chose_1.setBackgroundResource(R.color.thame_color);
			break;
		case 2:
			activity_activity_top_up_iv_chose_2.setVisibility(View.VISIBLE);
			activity_activity_top_up_v_chose_2.setBackgroundResource(R.color.thame_color);
			break;
		case 3:
			activity_activity_top_up_iv_chose_3.setVisibility(View.VISIBLE);
			break;
		}
	}
	//付款	
	private Context mContext = TopUpActivity.this;
	/**
	 * Created with the activity on the main thread, so handleMessage and its toasts run on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string that AlipayUtil sends with SDK_PAY_FLAG.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();// 同步返回需要验证的信息
				// Only this status picks the toast: "9000" means success, "8000" means pending,
				// and anything else means failure.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows the check result exactly as it was sent.
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	private void commitPay() {
		switch (payMethod) {
		case 1:
			// Alipay receives the amount as the entered text. Its result returns later through
			// mHandler.
			new AlipayUtil().pay(this, no, name, body, price, mHandler,payType);
			break;
		case 2:
			// WeChat takes the amount in fen. For example "0.29" times 100 gives
			// 28.999999999999996: a plain cast would yield 28, while Math.round yields 29.
			double temp = Double.parseDouble(price) *100;
			// 四舍五入到分，避免浮点误差少算一分
			int price_wx = (int) Math.round(temp);
			new WXPayUtil(this, "library",price_wx, no,payType).pay();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void commit() {
		// Only emptiness is checked here. The number format is left to the server, and later to
		// parseDouble in commitPay.
		price = activity_top_up_edt_withdraws.getText().toString().trim();
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
		}else {
			// Hidden again in both onSuccess and onFailure.
			MyProgressDialog.dialogShow(this);
			String url = "http://203.0.113.1:8085//book/web/addBilldetail";
			
			String token = SharedPreUtils.getString("share_token");
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("price", price);
			params.put("payMethod", payMethod);//支付方式  1：支付宝   2：微信
			HttpClientUtil.getInstance(TopUpActivity.this).post(TopUpActivity.this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					MyProgressDialog.dialogHide();
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						// getBoolean throws if "state" is missing. The catch below then prints the
						// error and no payment starts.
						boolean state = info.getBoolean("state");
						if (state) {
							//支付单号
							no = info.getString("serialNumber");
							commitPay();
						}else {
							Toast.makeText(TopUpActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Hides the progress dialog even when parsing fails.
						MyProgressDialog.dialogHide();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// No bill was created, so nothing is paid.
					Toast.makeText(TopUpActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					MyProgressDialog.dialogHide();
				}
			});
		}
		
	}
}
