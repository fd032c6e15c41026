/*
 * A payment screen for one order: it reads the order number and price from the launching intent,
 * lets the user pick one of four rows, and on commit dispatches on payMethod. Method 1 opens a
 * six-digit password dialog; a full entry is validated by the server, and only then is a balance
 * payment posted. Method 2 hands off to AlipayUtil, which reports back through mHandler. Method 3
 * hands off to WXPayUtil, whose outcome arrives as a broadcast. Each successful route ends in
 * payComplete, which opens LibraryCardChecking, and the broadcast receiver lives from onCreate to
 * onDestroy.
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
import android.view.View.OnClickListener;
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

public class LibraryPaymentPageActivity extends BaseActivity implements OnClickListener{

	/**
	 * Parallel lists indexed by row position (0 to 3): the clickable rows, their check marks and
	 * their underline views.
	 */
	ArrayList<RelativeLayout> list_rel = new ArrayList<RelativeLayout>();
	ArrayList<ImageView> list_iv = new ArrayList<ImageView>();
	ArrayList<View> list_v = new ArrayList<View>();
	private Context mContext =this;
	/**
	 * Defaults to 1, so committing without touching any row opens the balance password dialog.
	 */
	private int payMethod = 1,width;
	ArrayList<EditText> list_edt = new ArrayList<EditText>();
	private double price;
	private String pay_pwd,orderNo;
	private Intent intent,intent1;
	/**
	 * Passed as-is to both external payment helpers; nothing in this class assigns it, so it stays
	 * at its int default of 0.
	 */
	private int index;
	
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private LayoutInflater inflaterDl;
	/**
	 * Created by getShowDialog and dismissed by accountPay on success, so accountPay relies on the
	 * password dialog having been shown first.
	 */
	private Dialog dialog;

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_payment_page);
	        width = ScreenUtils.getScreenWidth(this);
	        initView();
	        initListener();
	        // Keeps the launch intent in a field; payComplete and the forget-password link later
	        // reuse or replace this same field.
	        intent = getIntent();
	        // Paired with unregisterReceiver in onDestroy, so the receiver is active for the whole
	        // life of the activity.
	        registerWXBoradcastReceiver();
	    }
	    
	    @Override
	protected void onDestroy() {
	    	unregisterReceiver(wxPayBroadcastReceiver);
		super.onDestroy();
	}

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    
    /**
     * Built during construction on the main thread, so its messages run on the UI thread and can
     * show Toasts.
     */
    Handler mHandler =  new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
	            // For SDK_PAY_FLAG, msg.obj must be a String, because the cast here fails on any
	            // other type.
	            PayResult payResult = new PayResult((String) msg.obj);
	            payResult.getResult();
	            String resultStatus = payResult.getResultStatus();
	            // resultStatus 为“9000”代表支付成功
	            if (TextUtils.equals(resultStatus, "9000")) {
	                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
	                // Only the success status leaves this screen; the pending and failure branches
	                // just show a Toast and stay put.
	                payComplete();
	            } else {
	                // "8000"代表支付结果还在等待确认
	                if (TextUtils.equals(resultStatus, "8000")) {
	                    Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

	                } else {
	                    // 其他值判断为支付失败
	                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

	                }
	            }
	            break;
	        }
	        case SDK_CHECK_FLAG: {
	            Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
	            break;
	        }
	        default:
	            break;
	        }
	    };
	};
	
	
	private void initView(){
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.str_pay);
		
		// The order of these adds defines the index that onClick passes to setViewInVisibility.
		list_rel.add((RelativeLayout)findViewById(R.id.activity_payment_page_rel_chose_1));
		list_rel.add((RelativeLayout)findViewById(R.id.activity_payment_page_rel_chose_2));
		list_rel.add((RelativeLayout)findViewById(R.id.activity_payment_page_rel_chose_3));
		list_rel.add((RelativeLayout)findViewById(R.id.activity_payment_page_rel_chose_4));
		
		list_iv.add((ImageView)findViewById(R.id.activity_payment_page_iv_chose_1));
		list_iv.add((ImageView)findViewById(R.id.activity_payment_page_iv_chose_2));
		list_iv.add((ImageView)findViewById(R.id.activity_payment_page_iv_chose_3));
		list_iv.add((ImageView)findViewById(R.id.activity_payment_page_iv_chose_4));
		
		list_v.add(findViewById(R.id.activity_payment_page_v_chose_1));
		list_v.add(findViewById(R.id.activity_payment_page_v_chose_2));
		// Only three underline views exist, so the fourth row has a check mark but no underline.
		list_v.add(findViewById(R.id.activity_payment_page_v_chose_3));
		
		intent1 = getIntent();
        orderNo = intent1.getStringExtra("orderNo");
        // Falls back to 0 when the launch intent has no "price" extra.
        price = intent1.getDoubleExtra("price", 0);
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_payment_page_tv_commit).setOnClickListener(this);
		
		// All four rows share this activity as their listener, and onClick tells them apart by
		// view id.
		for (int i = 0; i < list_rel.size(); i++) {
			list_rel.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_payment_page_rel_chose_1:
			setViewInVisibility(0);
			list_v.get(0).setBackgroundResource(R.color.thame_color);
			payMethod = 1;
			break;
		case R.id.activity_payment_page_rel_chose_2:
			setViewInVisibility(1);
			list_v.get(1).setBackgroundResource(R.color.thame_color);
			payMethod = 2;
			break;
		case R.id.activity_payment_page_rel_chose_3:
			// Rows 3 and 4 get their highlight only from setViewInVisibility.
			setViewInVisibility(2);
			payMethod = 3;
			break;
		case R.id.activity_payment_page_rel_chose_4:
			setViewInVisibility(3);
			payMethod = 4;
			break;

		case R.id.activity_payment_page_tv_commit:
			commitPay();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void commitPay(){
		// No case matches 4, so committing with the fourth row selected starts no payment.
		switch (payMethod) {
		case 1:
			getShowDialog();
			break;
		case 2:
			String subject = "书魔方消费";
			String body = "支付宝支付";
			// String.valueOf on a double always keeps a decimal point; for example, 10 becomes
			// "10.0" and 12.5 becomes "12.5".
			String totalFee = String.valueOf(price);
			AlipayUtil aliUtil = new AlipayUtil();
			aliUtil.pay(this, orderNo, subject, body, totalFee, mHandler,index);
			break;
		case 3:
			// Converts the price to integer hundredths, rounding instead of truncating: 0.29 * 100
			// evaluates to 28.999999999999996, which a plain cast would turn into 28, while
			// Math.round gives 29.
			int price_wx = (int) Math.round(price * 100);
			WXPayUtil wXPayUtil = new WXPayUtil(this, "library", price_wx, orderNo,index);
			wXPayUtil.pay();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置vIew控件可见
	 * @param index
	 */
	private void setViewInVisibility(int index){
		// Clears every check mark and underline first, so exactly one row looks selected
		// afterwards.
		for (int i = 0; i < list_iv.size(); i++) {
			list_iv.get(i).setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < list_v.size(); i++) {
			list_v.get(i).setBackgroundResource(R.color.bg_color);
		}
		list_iv.get(index).setVisibility(View.VISIBLE);
		// The guard keeps index 3 from reading past list_v, which holds only three views.
		if (index < 3) {
			list_v.get(index).setBackgroundResource(R.color.thame_color);
		}
	}
	
	/**
	 * 账户余额支付
	 * @throws JSONException
	 */
	private void accountPay() throws JSONException{
		// The session token saved under "share_token" is sent unchanged with the balance request.
		String token = SharedPreUtils.getString("share_token");
        String url = "http://203.0.113.1:8085//book/web/permitPaymentByBalance";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("price", price);
        params.put("orderNo", orderNo);
        // The response callbacks run on the thread that made the request, which is the UI thread
        // here, so they can update views and dismiss the dialog.
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                System.out.println("----str-->>" + str);

                try {
                    JSONObject info = new JSONObject(str);
                    // On state true, this closes the password dialog, opens the checking screen
                    // and finishes this one. On false, it shows the server message and leaves the
                    // dialog open.
                    if (info.getBoolean("state")) {
                        Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        payComplete();
                        finish();
                    } else {
                        Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressDialog.dialogHide();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP error only hides the shared progress dialog; no message is
                // shown.
                MyProgressDialog.dialogHide();
            }
        });
	}
	
    // 支付完成后跳转页面
    public void payComplete() {
        // Replaces the field that held the launch intent, so later uses of intent see this new
        // one.
        intent = new Intent();
		intent = new Intent();
		intent.setClass(this,
				LibraryCardChecking.class);
		startActivity(intent);
    }
	
    /**注册广播*/
    private void registerWXBoradcastReceiver() {
        // Each action gets its own filter on the same receiver; unregisterReceiver in onDestroy
        // removes both registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction("payment_wx_success");
        registerReceiver(wxPayBroadcastReceiver, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("payment_wx_fail");
        registerReceiver(wxPayBroadcastReceiver, filter2);
    }


    /**接收广播*/
    private BroadcastReceiver wxPayBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only the success action triggers navigation; "payment_wx_fail" is received but
                // nothing is done with it.
                if (action.equals("payment_wx_success")) {
                    payComplete();
                }
            }
        }
    };
    
    /**
     * 显示账户余额支付密码输入框
     */
    private void getShowDialog() {
        // A new dialog is built on each commit and stored in the field, so accountPay dismisses
        // the most recent one.
        dialog = new Dialog(mContext,R.style.DialogThemeNoTitle);
        inflaterDl = LayoutInflater.from(this);
        layout = (LinearLayout) inflaterDl.inflate(R.layout.dialog_account_pay, null);
        dialog.setContentView(layout);
        dialog.show();
        LinearLayout lin_pay = (LinearLayout) layout.findViewById(R.id.dialog_account_pay_lin);
        // The cast requires the dialog layout to place this LinearLayout inside a FrameLayout. The
        // width of 600 and height of 400 are raw pixels, whatever the screen size.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lin_pay.getLayoutParams();
        layoutParams.width= 600;
        layoutParams.height= 400;
        lin_pay.setLayoutParams(layoutParams);
        // Six dots mirror the password length, one per entered character.
        final ImageView iv_list[] = {(ImageView) layout.findViewById(R.id.iv1),
                (ImageView) layout.findViewById(R.id.iv2),
                (ImageView) layout.findViewById(R.id.iv3),
                (ImageView) layout.findViewById(R.id.iv4),
                (ImageView) layout.findViewById(R.id.iv5),
                (ImageView) layout.findViewById(R.id.iv6)
        };
         TextView tv_money = (TextView) layout.findViewById(R.id.dialog_account_pay_tv_money);
        tv_money.setText("¥"+price);
        final EditText edt_pwd = (EditText) layout.findViewById(R.id.dialog_account_pay_edt_pwd);
        edt_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears all six dots, then fills the first n for n characters, so deletions also
                // update the display. This assumes the input never holds more than six characters.
                String pwd = edt_pwd.getText().toString().trim();
                for (ImageView view : iv_list) {
                    view.setImageResource(R.color.transparency);
                }
                for (int i = 0; i < pwd.length(); i++) {
                    iv_list[i].setImageResource(R.drawable.shape_dot_black);
                }
                // Validation starts as soon as the sixth character is typed; any later edit that
                // leaves six characters sends the request again.
                if (pwd.length() >= 6) {
                    setPwd(pwd);
                }
            }
        });
        layout.findViewById(R.id.dialog_account_pay_iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_account_pay_tv_forget).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the intent field rather than a new Intent, so any extras it holds go
                // along to PaymentPasswordActivity.
                intent.setClass(LibraryPaymentPageActivity.this, PaymentPasswordActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks the payment password on the server; only a state of true leads on to accountPay,
     * chaining the two requests.
     */
    private void setPwd(String str){

        String token = SharedPreUtils.getString("share_token");
        String url = "http://203.0.113.1:8085//book/web/validatePaymentPwd";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("pwd", str);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String str = new String(bytes);
                System.out.println("----str-->>" + str);

                try {
                    JSONObject info = new JSONObject(str);
                    if (info.getBoolean("state")) {
                        Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
                        // accountPay declares JSONException, and the surrounding catch handles it
                        // the same way as a parse error of this reply.
                        accountPay();
                    } else {
                        Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressDialog.dialogHide();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyProgressDialog.dialogHide();
            }
        });
    }
}
