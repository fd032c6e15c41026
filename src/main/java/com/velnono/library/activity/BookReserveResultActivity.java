/*
 * Shows the outcome of a book reservation from the launch-intent extras result, bookNm, deviceName
 * and str_notice. A result of -1, which is also the default when the extra is missing, shows the
 * failure text. Any other value shows success and the pickup location. The buttons go back, to the
 * reservation list or to the main screen; the last two also finish this screen so it is not left
 * behind on the back stack.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.mine.MyReservationActivity;

/**
 * 图书馆藏 预约结果页面
 *
 */
public class BookReserveResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One intent reused by onClick; its target class is set just before each start.
     */
    private Intent intent;

    private String barcode;
    
    private ImageView activity_top_iv_right;
    
    private String bookNm;
    private String libId;
    private String mcNm;
	private String deviceName;
    
    private String token;
    
    private TextView activity_borrow_success_tv_title;
    private TextView activity_borrow_success_tv_price;
    
    private TextView activity_borrow_success_tv_lib_address;

    private TextView activity_borrow_success_tv_arrive_time;
    private TextView activity_borrow_success_tv_notice;
    private TextView activity_borrow_success_tv_back_order;
    
    private int result ;//-1:预约失败   其他：预约成功
    private String str_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_success);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Intent data = this.getIntent();
        // The -1 default means a missing result extra is reported as a failed reservation.
        result = data.getIntExtra("result", -1);
        bookNm = data.getStringExtra("bookNm");
        deviceName = data.getStringExtra("deviceName");
        str_notice= data.getStringExtra("str_notice");

        initView();
        initListener();
        intent = new Intent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_lib_collection_order);
        
        activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
        activity_top_iv_right.setImageResource(R.drawable.img_home);
        activity_top_iv_right.setVisibility(View.VISIBLE);
        
        activity_borrow_success_tv_title= (TextView) findViewById(R.id.activity_borrow_success_tv_title);
        activity_borrow_success_tv_price= (TextView) findViewById(R.id.activity_borrow_success_tv_price);
        activity_borrow_success_tv_notice= (TextView) findViewById(R.id.activity_borrow_success_tv_notice);
        activity_borrow_success_tv_arrive_time= (TextView) findViewById(R.id.activity_borrow_success_tv_arrive_time);
        activity_borrow_success_tv_lib_address= (TextView) findViewById(R.id.activity_borrow_success_tv_lib_address);

        // The layout is shared with the borrow-success screen, so this button is relabelled here
        // to open the reservation list.
        activity_borrow_success_tv_back_order= (TextView) findViewById(R.id.activity_borrow_success_tv_back_order);
        activity_borrow_success_tv_back_order.setText("查看预约");

        // The back-to-main button has no use on this screen and is hidden.
        findViewById(R.id.activity_borrow_success_tv_back_main).setVisibility(View.GONE);
        activity_borrow_success_tv_title.setText("亲，您的《"+bookNm+"》");
        
        if(result==-1){
            // Builds the failure label by replacing 成功 in the success text with 失败 wrapped in a
            // red font tag, then renders it through Html.fromHtml so only that word is coloured.
            activity_borrow_success_tv_price.setText(Html.fromHtml("预约成功".replace("成功", "<font color=#F43914>失败</font>")));

        }else {
            activity_borrow_success_tv_price.setText("预约成功");
            // The pickup address row is made visible only on success; on failure it keeps the
            // layout's own visibility.
            activity_borrow_success_tv_lib_address.setText("取书地址："+deviceName);
            activity_borrow_success_tv_lib_address.setVisibility(TextView.VISIBLE);

        }
        // The notice from the intent is shown for both success and failure.
        activity_borrow_success_tv_notice.setText("温馨提示："+str_notice);
    }

    private void initListener() {
        // 顶部
        LinearLayout activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
        activity_top_lin_left.setOnClickListener(this);
        LinearLayout activity_top_lin_right = (LinearLayout) findViewById(R.id.activity_top_lin_right);
        activity_top_lin_right.setOnClickListener(this);
        
        //查看预约
        TextView activity_borrow_success_tv_back_order = (TextView) findViewById(R.id.activity_borrow_success_tv_back_order);
        activity_borrow_success_tv_back_order.setOnClickListener(this);
        
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //查看预约
            case R.id.activity_borrow_success_tv_back_order:
                // After opening the reservation list, this screen finishes so going back skips the
                // result page.
                intent.setClass(this, MyReservationActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.activity_top_lin_left:
                finish();
                break;
                
            case R.id.activity_top_lin_right:
				// The home icon opens the main screen and finishes this one.
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
                break;

            default:
                break;
        }
    }

}
