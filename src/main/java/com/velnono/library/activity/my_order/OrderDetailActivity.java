/*
 * Shows one book order fetched from the server by the id passed in the launching intent, and
 * offers actions that depend on the order's status. onCreate binds the views and listeners, reads
 * "orderId" and calls loadData, which posts that id, fills the labels and the book list from the
 * JSON reply, and keeps status, orderNo, freight and price in fields. onClick reads those fields:
 * the first button goes to payment or confirms receipt, the second cancels after a confirm dialog
 * or returns to the main screen, and the express link opens tracking. OperateOrder posts the
 * cancel or confirm request and closes the screen when the server reports success. The buttons
 * rely on loadData having succeeded; until then status is 0 and orderNo is null.
 */
package com.velnono.library.activity.my_order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.PaymentPageActivity;
import com.velnono.library.activity.refund.EMSActivity;
import com.velnono.library.adapter.OrderDetailAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RemindDialogUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyListView;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 宽
     */
    private int width;
    /**
     * 高
     */
    private int height;
    /**
     * Written once by loadData's success handler; they show the receiver, the amounts, the order
     * number, the shop name and the creation time.
     */
    private TextView tv_frieght, tv_reciever, tv_phone, tv_reciever_address, tv_order_num,
            tv_shop_name, tv_amount, tv_create_time, tv_state, tv_money, tv_pay_amount, tv_voucher;
    private MyListView lv;
    private OrderDetailAdapter adapter;
    /**
     * Books of this order. loadData appends one bean per entry of "books", and showList gives this
     * same list to the adapter, so later additions appear after notifyDataSetChanged.
     */
    ArrayList<BooksBean> list_book = new ArrayList<BooksBean>();
    /**
     * One Intent is reused by every navigation in onClick. setClass only changes the target, so
     * extras put by one branch stay on it when another branch starts an activity later.
     */
    private Intent intent;
    private TextView tv_btn1, tv_btn2;
    /**
     * Order status code from the server; loadData handles 1 to 6. It picks the button labels and
     * what the buttons do, and it is 0 before a successful load.
     */
    private int status;
    private String orderNo, orderId;
    /**
     * Both come from the reply ("freight" and "price"). Their sum is the amount shown and sent to
     * payment; for example, 45.5 plus 10.0 sends 55.5.
     */
    private double freight, amount;
    private boolean isdo;

    /**
     * Binding the views before loadData is needed because the network callback writes straight
     * into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_reciever);
        width = ScreenUtils.getScreenWidth(this);
        height = ScreenUtils.getScreenHeight(this);
        initView();
        initListener();
        intent = new Intent();
        // Must be a numeric string: loadData and the express branch both pass it through
        // Integer.parseInt, which throws on null or on non-digit text.
        orderId = getIntent().getStringExtra("orderId");
        loadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_top_tv_title)).setText("订单详情");
        tv_state = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_state);
        tv_money = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_money);
        tv_frieght = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_frieght);
        tv_reciever = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_reciver);
        tv_phone = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_phone);
        tv_reciever_address = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_address);
        tv_shop_name = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_shop_name);
        tv_amount = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_amount);
        lv = (MyListView) findViewById(R.id.activity_order_detail_reciever_lv);
        tv_order_num = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_order_num);
        tv_pay_amount = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_pay_amount);
        tv_create_time = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_create_time);
        tv_btn1 = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_btn1);
        tv_btn2 = (TextView) findViewById(R.id.activity_order_detail_reciever_tv_btn2);
    }

    /**
     * Every click is routed to onClick, which tells the sources apart by view id.
     */
    private void initListener() {
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_order_detail_reciever_tv_view_express).setOnClickListener(this);
        tv_btn1.setOnClickListener(this);
        tv_btn2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_top_lin_left:
                finish();
                break;
            case R.id.activity_order_detail_reciever_tv_btn1:
                // Only statuses 1 (awaiting payment) and 3 (awaiting receipt) have an action on
                // the first button. For any other status the tap falls through the switch.
                switch (status) {
                    case 1:
                        //去结算
                        intent.setClass(this, PaymentPageActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        // The price extra is a double holding goods plus freight, the same total
                        // that loadData shows.
                        intent.putExtra("price", freight + amount);
                        startActivity(intent);
                        break;
                    case 3:
                        //确认收货
                        OperateOrder();
                        break;
                }
                break;
            case R.id.activity_order_detail_reciever_tv_btn2:
                // loadData sets the cancel label on this button only for status 1. For any other
                // status it keeps its layout text, and the tap opens the main screen.
                if (status == 1) {
                    //如果是待支付，按钮为取消按钮
                    RemindDialogUtil.showRemindDialog(this, "您确定要取消订单!", new RemindDialogUtil.DialogCallBack() {
                        @Override
                        public void clickYes() {
                            OperateOrder();
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                } else {
                    //继续购物
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.activity_order_detail_reciever_tv_view_express:
                intent.setClass(this, EMSActivity.class);
                System.out.println("---orderId->>" + orderId);
                // The id arrives as a string extra but is passed on as an int extra, so it has to
                // parse.
                intent.putExtra("orderId", Integer.parseInt(orderId));
                startActivity(intent);
                break;

        }
    }

    /**
     * The first call builds the adapter with the status as it is at that moment. Later calls only
     * refresh it, so the adapter keeps the status it was created with.
     */
    private void showList() {
        if (adapter == null) {
            adapter = new OrderDetailAdapter(this, list_book, status);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The endpoint depends on status: 1 cancels and 3 confirms receipt. Both requests send orderNo
     * and the saved token. onClick reaches this method only in those two states, so a URL is
     * always set.
     */
    private void OperateOrder() {
        String url = null;
        // Both callbacks hide the progress dialog again.
        MyProgressDialog.dialogShow(this);
        switch (status) {
            case 1:
                //待付款
                url = "http://203.0.113.1:8085//book/web/cancelOrder";
                break;
            case 3:
                //待收货
                url = "http://203.0.113.1:8085//book/web/confirmOrder";
                break;
        }
        String token = SharedPreUtils.getString("share_token");
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        params.put("token", token);
        HttpClientUtil.getInstance(this).post(OrderDetailActivity.this, url,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String string = new String(responseBody);
                        JSONObject info;
                        try {
                            // The reply must be a JSON object with a boolean "state" and a "msg".
                            // The message is shown in either case, and only a true state closes
                            // the screen.
                            info = new JSONObject(string);
                            boolean state = info.getBoolean("state");
                            Toast.makeText(OrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (state) {
                                OrderDetailActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(OrderDetailActivity.this, "操作结果未知，请刷新后查看", Toast.LENGTH_SHORT).show();
                        }finally{
                            MyProgressDialog.dialogHide();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure shows a fixed message and hides the dialog, and the
                        // screen stays open.
                        Toast.makeText(OrderDetailActivity.this, "订单取消失败", Toast.LENGTH_SHORT).show();
                        MyProgressDialog.dialogHide();
                    }
                });
    }

    /**
     * 订单详情
     */
    public void loadData() {
        MyProgressDialog.dialogShow(this);
        // Posts the numeric order id. The reply carries the order fields at its top level, plus a
        // "books" array.
        String url = "http://203.0.113.1:8085//book/web/queryOrderByOrderId";
        SharedPreUtils.getString("share_token");
        RequestParams params = new RequestParams();
        // parseInt runs on the UI thread before the request is sent, so a bad orderId throws here,
        // while the progress dialog is already showing.
        params.put("orderId", Integer.parseInt(orderId));
        System.out.println("---params-->>" + params);
        HttpClientUtil.getInstance(OrderDetailActivity.this).post(OrderDetailActivity.this, url,
                params, new AsyncHttpResponseHandler() {

                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String str = new String(responseBody);
                        System.out.println("----str-->>" + str);
                        JSONObject info = null;
                        try {
                            info = new JSONObject(str);
                            // On a false state the dialog is hidden and the server's "msg" is
                            // shown, and no field is changed.
                            if (info.getBoolean("state")) {
                                // This local shadows the string field, and each bean stores the
                                // numeric id from the reply.
                                int orderId = info.getInt("orderId");
                                status = info.getInt("status");
                                freight = info.getDouble("freight");
                                amount = info.getDouble("price");
                                String createtime = info.getString("createtimeStr");
                                String shopName = info.getString("userNm");
                                orderNo = info.getString("orderNo");
                                String reciever = info.getString("name");
                                String tel = info.getString("tel");
                                String address = info.getString("address");
                                JSONArray books = info.getJSONArray("books");
                                // Each book entry is turned into a BooksBean whose numbers are
                                // stored as strings. refundStatus uses optInt, so a missing key
                                // gives 0. Every other key is required, and a missing one throws
                                // into the catch below; beans already added stay in list_book.
                                for (int j = 0; j < books.length(); j++) {
                                    BooksBean bean = new BooksBean();
                                    int bookId = books.getJSONObject(j).getInt("id");
                                    int orderBookId = books.getJSONObject(j).getInt("orderBookId");
                                    int refundStatus = books.getJSONObject(j).optInt("refundStatus");
                                    double price = books.getJSONObject(j).getDouble("price");
                                    int bookNum = books.getJSONObject(j).getInt("num");
                                    String bookNm = books.getJSONObject(j).getString("bookNm");
                                    String pic = books.getJSONObject(j).getString("pic");
                                    bean.setOrderId(orderId);
                                    bean.setBsId(bookId+"");
                                    bean.setOrderBookId(orderBookId+"");
                                    bean.setRefundStatus(refundStatus+"");
                                    bean.setUntiprice(price+"");
                                    bean.setBookNum(bookNum+"");
                                    bean.setBook_name(bookNm);
                                    // The image URL is the fixed upload path with the entry's
                                    // "pic" value appended.
                                    bean.setImgUrl("http://203.0.113.1:8085/book/upload/book/"
                                            + pic);
                                    list_book.add(bean);
                                }
                                // The switch maps status to the state label (reusing str) and to
                                // the first button's text. Statuses 2, 5 and 6 also grey out the
                                // first button's background and text.
                                String op_str = null;
                                switch (status) {
                                    case 1:
                                        str = "待付款";
                                        op_str = "去付款";
                                        tv_btn2.setText("取消订单");
                                        break;
                                    case 2:
                                        str = "待发货";
                                        op_str = "等待发货";
                                        tv_btn1.setBackgroundResource(R.drawable.tv_shape_gray_nocolor);
                                        tv_btn1.setTextColor(getResources().getColor(R.color.deep_gray));
                                        break;
                                    case 3:
                                        str = "待收货";
                                        op_str = "去收货";
                                        break;
                                    case 4:
                                        str = "交易成功";
                                        op_str = "发表评价";
                                        break;
                                    case 5:
                                        str = "已完成";
                                        op_str = "删除订单";
                                        tv_btn1.setBackgroundResource(R.drawable.tv_shape_gray_nocolor);
                                        tv_btn1.setTextColor(getResources().getColor(R.color.deep_gray));
                                        break;
                                    case 6:
                                        str = "已关闭";
                                        op_str = "删除订单";
                                        tv_btn1.setBackgroundResource(R.drawable.tv_shape_gray_nocolor);
                                        tv_btn1.setTextColor(getResources().getColor(R.color.deep_gray));
                                        break;
                                }
                                //设置控件的值
                                tv_state.setText(str);
                                // The total is amount plus freight, joined as a double. For
                                // example, 45.5 and 10.0 show as "55.5" after the currency sign
                                // and a space character.
                                tv_money.setText("订单金额（含运费）：\u00A5\u2000"
                                        + (amount + freight));
                                tv_frieght.setText("运费：\u00A5\u2000" + freight);
                                tv_reciever.setText("收货人：" + reciever
                                        );
                                tv_phone.setText(tel);
                                tv_reciever_address.setText("收货地址：" + address
                                        );
                                tv_shop_name.setText(shopName);
                                tv_amount.setText("\u00A5\u2000" + amount);
                                tv_order_num.setText(orderNo);
                                tv_pay_amount.setText("\u00A5\u2000" + (amount + freight));
                                tv_create_time.setText(createtime);
                                tv_btn1.setText(op_str);
                                // The list is shown only after every bean has been added, and the
                                // dialog is hidden only once all the labels are set.
                                showList();
                                MyProgressDialog.dialogHide();
                            } else {
                                MyProgressDialog.dialogHide();
                                Toast.makeText(OrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyProgressDialog.dialogHide();
                            Toast.makeText(OrderDetailActivity.this, "订单数据加载失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request only hides the dialog, so the labels keep their layout
                        // defaults and status stays 0.
                        MyProgressDialog.dialogHide();
                    }


                });

    }


}
