/*
 * Tops up a library card: the user types an amount, picks one of four option rows and confirms.
 * payPrepay parses the amount and posts it with mcNm, libId and payMethod; a true state returns a
 * serialNumber that becomes orderNo, and commitPay then branches on payMethod. Option 1 opens a
 * password dialog whose input setPwd validates before accountPay charges the balance. Option 2
 * hands the order to AlipayUtil together with mHandler, and option 3 hands it to WXPayUtil, whose
 * success comes back as a broadcast. The shared fields price, orderNo and payMethod are set before
 * any payment path reads them.
 */
package com.velnono.library.activity.lib_card;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.mine.PaymentPasswordActivity;
import com.velnono.library.alipay.PayResult;
import com.velnono.library.util.AlipayUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.wxapi.WXPayUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 *
 */
public class LibCardTopUpActivity extends BaseActivity implements View.OnClickListener {
	//充值的金额
	
	private EditText edt_withdraws;
	/**
	 * initView fills the three lists in the same order, so index i means the same option in each;
	 * list_v holds only three separators for the four rows.
	 */
	ArrayList<RelativeLayout> list_rel=new ArrayList<RelativeLayout>();
	ArrayList<ImageView> list_iv=new ArrayList<ImageView>();
	ArrayList<View> list_v=new ArrayList<View>();
	private Intent intent ;
	/**
	 * The field initializer runs at construction, so mContext is this activity itself.
	 */
	private Context mContext=this;
	private String mcNm;
	private String libId;
    /**
     * onClick also sets 3 and 4 for the third and fourth rows; the value is sent to the server by
     * payPrepay and picks the branch in commitPay.
     */
    private int payMethod=1;//1表示账户支付，2表示支付宝支付
    /**
     * Starts from the price extra, 0 when absent, but payPrepay overwrites it with the typed
     * amount before any payment reads it.
     */
    private double price;
	private Dialog dialog;
	private int width;//屏幕的宽度
	private LayoutInflater inflaterDl;//自定义dialog的布局填充器
	private PopupWindow popupWindow;//提示框控件
	private String pay_pwd;//支付密码
	private Intent intent1;
	private LinearLayout layout;
	private int index;//充值的index
	private String orderNo;//订单编号
	/**
	 * 支付宝
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					payComplete();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// This case only toasts whatever object came with the message.
				Toast.makeText(mContext, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * These are compile-time constants, so the handler's case labels can use them even though they
	 * are declared below it.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_top_up);
		width = ScreenUtils.getScreenWidth(this);
		initView();
		initListener();
		// Keeps the launching Intent, which the forget-password link later reuses, so
		// PaymentPasswordActivity receives the same extras.
		intent = getIntent();
		Intent data=getIntent();
		mcNm = data.getStringExtra("mcNm");
		libId = data.getStringExtra("libId");
		//获得提现的金额
		price=data.getDoubleExtra("price", 0);
		// Registered here and unregistered in onDestroy, tying the receiver to this activity's
		// lifetime.
		registerWXBoradcastReceiver();
	}
	//UI广播
	private BroadcastReceiver wxPayBroadcastReceiver = new BroadcastReceiver() {          
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();          
			// Only the success action leads to payComplete; any other action received is ignored.
			if(action != null && action.equals("payment_wx_success")) {
				payComplete();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(wxPayBroadcastReceiver);
		super.onDestroy();
	}
	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_top_up);
		edt_withdraws = (EditText) findViewById(R.id.activity_lib_top_up_edt_withdraws);
		list_rel.add((RelativeLayout) findViewById(R.id.activity_lib_top_up_rel_chose_1));
		list_rel.add((RelativeLayout) findViewById(R.id.activity_lib_top_up_rel_chose_2));
		list_rel.add((RelativeLayout) findViewById(R.id.activity_lib_top_up_rel_chose_3));
		list_rel.add((RelativeLayout) findViewById(R.id.activity_lib_top_up_rel_chose_4));
		list_iv.add((ImageView) findViewById(R.id.activity_lib_top_up_iv_chose_1));
		list_iv.add((ImageView) findViewById(R.id.activity_lib_top_up_iv_chose_2));
		list_iv.add((ImageView) findViewById(R.id.activity_lib_top_up_iv_chose_3));
		list_iv.add((ImageView) findViewById(R.id.activity_lib_top_up_iv_chose_4));
		list_v.add( findViewById(R.id.activity_lib_top_up_v_chose_1));
		list_v.add( findViewById(R.id.activity_lib_top_up_v_chose_2));
		list_v.add( findViewById(R.id.activity_lib_top_up_v_chose_3));
		
		
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_lib_top_up_tv_commit).setOnClickListener(this);
		// Only the four option rows get this listener; check marks and separators change only
		// through setViewInVisibility.
		for (int i = 0; i < list_rel.size(); i++) {
			list_rel.get(i).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_lib_top_up_rel_chose_1:
			// Rows 1 and 2 also recolor their separator here, which setViewInVisibility has
			// already done for indices below 3.
			setViewInVisibility(0);
			list_v.get(0).setBackgroundResource(R.color.thame_color);
			payMethod=1;
			break;
		case R.id.activity_lib_top_up_rel_chose_2:
			setViewInVisibility(1);
			list_v.get(1).setBackgroundResource(R.color.thame_color);
			payMethod=2;
			break;
		// Rows 3 and 4 rely on setViewInVisibility alone for highlighting; index 3 has no
		// separator.
		case R.id.activity_lib_top_up_rel_chose_3:
			setViewInVisibility(2);
			payMethod=3;
			break;
		case R.id.activity_lib_top_up_rel_chose_4:
			setViewInVisibility(3);
			payMethod = 4;
			break;
		// Confirming only starts the prepay request; the chosen payment path runs after the server
		// returns an order number.
		case R.id.activity_lib_top_up_tv_commit:
			payPrepay();
			break;

		default:
			break;
		}
	}

	/**
	 * 进行支付
	 */
	private void commitPay() {
		// A payMethod with no case here, such as 4, reaches default and starts no payment.
		switch (payMethod) {
		case 1://账户支付
			getShowDialog();
			break;
		case 2://支付宝支付
			String biaoti="书魔方消费";
			String neirong="支付宝支付";
			// String.valueOf gives the double's decimal form, e.g. 12.5 becomes "12.5".
			String jine=String.valueOf(price);
			AlipayUtil payUtil = new AlipayUtil();
			payUtil.pay(this, orderNo, biaoti, neirong,jine,mHandler,index);
			break;
		case 3:
			// Converts the amount to hundredths for WXPayUtil: 0.29 * 100 evaluates to
			// 28.999999999999996, so a plain cast would give 28 while Math.round gives 29.
			double temp=price*100;
			int price_wx=(int)Math.round(temp);
			WXPayUtil mWXPayUtil=new WXPayUtil(this, "library", price_wx,orderNo,index);
			mWXPayUtil.pay();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 设置控件的显示
	 * @param i 选中项的序号
	 */
	private void setViewInVisibility(int i) {
		// 采用遍历的方式
		for (int j = 0; j < list_iv.size(); j++) {
			// Every check mark is hidden and every separator reset first, so after the call only
			// option i is highlighted.
			list_iv.get(j).setVisibility(View.INVISIBLE);
		}
		// 遍历分隔线
		for (int j = 0; j < list_v.size(); j++) {
			list_v.get(j).setBackgroundResource(R.color.bg_color);
		}
		list_iv.get(i).setVisibility(View.VISIBLE);
		// The guard keeps index 3 from reading past list_v, which holds three separators.
		if (i < 3) {
			list_v.get(i).setBackgroundResource(R.color.thame_color);
		}
	}
	
	
	/**
	 * 进行账户支付
	 * @throws JSONException
	 */
	private void accountPay() throws JSONException {
		// Runs only after setPwd's validation succeeds, and sends the price and orderNo that
		// payPrepay produced, so the charge matches the prepaid order.
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/payPrepayByBalance";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("price", price);
		params.put("orderNo", orderNo);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String str = new String(arg2);
				System.out.println("----str-->>" + str);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					// On success the password dialog is dismissed and the activity finishes; on a
					// false state both stay open.
					if (state) {
						Toast.makeText(mContext,info.getString("msg"), Toast.LENGTH_SHORT)
						.show();
						payComplete();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						finish();
					} else {
						Toast.makeText(mContext, info.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A malformed body only logs and hides the progress dialog; the password
					// dialog stays open.
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyProgressDialog.dialogHide();
			}
		});
	}

	
	/**
	 * 支付后回调动作
	 */
	public void payComplete() {
		
	}
	
	private void registerWXBoradcastReceiver() {
	    IntentFilter successFilter = new IntentFilter();
	    successFilter.addAction("payment_wx_success");
	    registerReceiver(wxPayBroadcastReceiver, successFilter);
	    // The same receiver object is registered a second time for the failure action, which
	    // onReceive does not act on.
	    IntentFilter failureFilter = new IntentFilter();
	    failureFilter.addAction("payment_wx_fail");
	    registerReceiver(wxPayBroadcastReceiver, failureFilter);
	}
	

	/**
	 * 账户支付包的控件点击事件
	 */
	private void getShowDialog() {
		// A new Dialog is built on each call and stored in dialog, so accountPay and the close
		// button act on the latest one.
		dialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
		inflaterDl = LayoutInflater.from(this);
		//获得layout布局引用
		layout = (LinearLayout) inflaterDl.inflate(R.layout.dialog_account_pay, null);
		//从dialog中实例化加载布局
		dialog.setContentView(layout);
		//显示提示框
		dialog.show();
		//控件实例化与初始化
		LinearLayout lin_pay = (LinearLayout) layout.findViewById(R.id.dialog_account_pay_lin);
		//设置控件的宽高
		FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) lin_pay.getLayoutParams();
		// Fixed pixel sizes, independent of the screen width stored in width.
		lp.width=600;
		lp.height=400;

		lin_pay.setLayoutParams(lp);
		
		//线条数组的获得引用
		final ImageView[] iv_list={(ImageView)layout.findViewById(R.id.iv1),
				(ImageView)layout.findViewById(R.id.iv2),
				(ImageView)layout.findViewById(R.id.iv3),
				(ImageView)layout.findViewById(R.id.iv4),
				(ImageView)layout.findViewById(R.id.iv5),
				(ImageView)layout.findViewById(R.id.iv6)
		};
		
		// 填上金额
		TextView tv_money = (TextView) layout.findViewById(R.id.dialog_account_pay_tv_money);
		// The currency sign is prefixed to the double's string form, e.g. ¥12.5.
		tv_money.setText("\u00A5"+price);
		// 密码输入的edt
		final EditText edt_pwd = (EditText) layout.findViewById(R.id.dialog_account_pay_edt_pwd);
		
		// 监听文本框的内容
		edt_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each edit clears the six dots and then fills one per character of the trimmed
				// text, so deleting characters also shrinks the display.
				String pwd=edt_pwd.getText().toString().trim();
				for (ImageView view : iv_list) {
					view.setImageResource(R.color.transparency);
				}
				for(int i=0;i<pwd.length();i++){
					iv_list[i].setImageResource(R.drawable.shape_dot_black);
				}
				// Once six characters are present the password goes to setPwd; any further edit at
				// that length sends it again.
				if(pwd.length()>=6){
					setPwd(pwd);
				}
			}
		});
		
		// 关闭账户支付的dialog
		layout.findViewById(R.id.dialog_account_pay_iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		//忘记密码的操作
		layout.findViewById(R.id.dialog_account_pay_tv_forget).setOnClickListener(new View.OnClickListener() {
			//跳转到支付密码设置页面
			@Override
			public void onClick(View v) {
				// Reuses the launching Intent, so its extras travel to PaymentPasswordActivity;
				// the payment dialog is closed after the new screen is started.
				intent.setClass(LibCardTopUpActivity.this,PaymentPasswordActivity.class);
                startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 查看密码是否正确
	 * @param pwd 支付密码
	 */
	private void setPwd(String pwd) {
		// The typed password goes to validatePaymentPwd; only a true state continues to
		// accountPay, so a wrong password leaves the dialog open for retyping.
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/validatePaymentPwd";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("pwd", pwd);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String str = new String(arg2);
				System.out.println("----str-->>" + str);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					if (state) {
						Toast.makeText(mContext,info.getString("msg"), Toast.LENGTH_SHORT)
						.show();
						// The balance charge is chained from inside this response callback and
						// uses the current price and orderNo.
						accountPay();
					} else {
						Toast.makeText(mContext, info.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	/**
	 * 预支付
	 */
	private void payPrepay() {
		// Empty or non-numeric input stops here with a toast and no request; e.g. "12a" fails
		// parseDouble.
		String str_price=edt_withdraws.getText().toString().trim();
		if (TextUtils.isEmpty(str_price)) {
			Toast.makeText(mContext, "请输入充值的金额", Toast.LENGTH_SHORT).show();
		}else {
			try {
				price=Double.parseDouble(str_price);
			} catch (NumberFormatException e) {
				Toast.makeText(mContext, "请输入充值的金额", Toast.LENGTH_SHORT).show();
				return;
			}
			String url="http://203.0.113.10:8085//book/web/payPrepay";
			String token = SharedPreUtils.getString("share_token");
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("mcNm", mcNm);
			// libId must be a decimal integer string, as Integer.parseInt requires.
			params.put("libId", Integer.parseInt(libId));
			params.put("payMethod", payMethod);
			params.put("price", price);
			HttpClientUtil.getInstance(mContext).post(mContext, url, params, new  AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String string = new String(arg2);
					System.out.println("--524-string->>>"+string);
					try {
						JSONObject info=new JSONObject(string);
						boolean state=info.getBoolean("state");
						// Only a true state stores serialNumber as orderNo and continues to
						// commitPay; a false state shows nothing.
						if (state) {
							Toast.makeText(mContext,info.getString("msg"), Toast.LENGTH_SHORT).show();
							orderNo=info.getString("serialNumber");
							commitPay();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				
				}
			});
		}
	}
}
