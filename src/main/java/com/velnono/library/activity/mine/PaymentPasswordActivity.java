/*
 * Shows the payment-password menu. It asks the server whether the member has set a payment
 * password and labels the change button as create or change accordingly. The change button opens
 * ChangePaymentPasswordActivity with the last received isSet value, and the forgot button opens
 * ForgotPasswordActivity with the isPaymentPwd flag. The status is fetched in onCreate and again
 * in onResume, so returning from either screen refreshes the label.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.ForgotPasswordActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPasswordActivity extends BaseActivity implements View.OnClickListener
{
    /* 顶部控件 */
    private ImageView activity_top_iv_left;
    private ImageView activity_payment_psd_top_btn_back;
    private TextView activity_top_tv_title;
    private LinearLayout activity_top_lin_left;

    /* 点击事件跳转意图类 */
    private Intent intent;

    /* 窗口控件 */
    private TextView activity_payment_psd_tv_change;
    private TextView activity_payment_psd_tv_forgot;

    /** 是否设置过支付密码 0:没设置过 */
    private int isSet;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_password);
        initView();
        initListener();
        getUserDate();

        // One Intent is reused for both buttons, so extras from an earlier click stay on it. For
        // example, after tapping forgot, a later tap on change also carries isPaymentPwd.
        intent = new Intent();
    }

    private void initView()
    {
        activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
        activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);

        activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
        activity_top_tv_title.setText(R.string.str_setting_pay_pwd);

        activity_payment_psd_tv_change = (TextView) findViewById(R.id.activity_payment_psd_tv_change);
        activity_payment_psd_tv_forgot = (TextView) findViewById(R.id.activity_payment_psd_tv_forgot);
    }

    private void initListener()
    {
        activity_top_lin_left.setOnClickListener(this);
        activity_payment_psd_tv_change.setOnClickListener(this);
        activity_payment_psd_tv_forgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_top_lin_left:
                finish();
                break;

            case R.id.activity_payment_psd_tv_change:
                intent.setClass(this, ChangePaymentPasswordActivity.class);
                // isSet stays 0 until a successful response arrives, so a tap before then sends 0,
                // the value the field comment reads as not set.
                intent.putExtra("isSet", isSet);
                startActivity(intent);
                break;

            case R.id.activity_payment_psd_tv_forgot:
                intent.setClass(this, ForgotPasswordActivity.class);
                intent.putExtra("isPaymentPwd", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户是否设置过支付密码信息
     */
    private void getUserDate()
    {
        String token = SharedPreUtils.getString("share_token"); // 从SharedPreferences取出Token
        String url = "http://203.0.113.1:8085//book/web/isSetPaymentPwd";
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpClientUtil.getInstance(PaymentPasswordActivity.this).post(this,
                url, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int resultCode, Header[] headers, byte[] responseBody)
                    {

                        String string = new String(responseBody);
                        try
                        {
                            JSONObject info = new JSONObject(string);
                            // getBoolean throws if state is missing or cannot be read as a
                            // boolean, and the catch then leaves isSet and the label unchanged.
                            boolean state = info.getBoolean("state");
                            if (state)
                            {
                                // Any value other than 0 counts as set; for example, 1 labels the
                                // button for changing the password rather than creating one.
                                isSet = info.getInt("isSet");
                                if (isSet == 0)
                                {
                                    activity_payment_psd_tv_change.setText("创建支付密码");
                                }
                                else
                                {
                                    activity_payment_psd_tv_change.setText("修改支付密码");
                                }
                            }
                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves isSet and the label as they were and shows no
                    // message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error)
                    {

                    }
                });
    }

    @Override
    protected void onResume()
    {
        // onResume follows onCreate and runs on every return to this screen, so the label is
        // fetched again after the change or forgot screens close.
        getUserDate();
        super.onResume();
    }
}
