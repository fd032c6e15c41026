/*
 * Shows one order so the user can review it, then submits that review. onCreate reads the screen
 * width, sizes the picture views, reads "orderId" from the launching intent and calls loadData.
 * loadData posts the order id, parses the returned order and its books into list_book, and shows
 * either one large picture or up to three thumbnails. Tapping submit calls comment, which posts
 * the order id, stored token, product rating and trimmed text, and closes the screen when the
 * server reports success. Both requests show the shared progress dialog and hide it in their
 * callbacks.
 */
package com.velnono.library.activity.my_order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class MyOrderCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Single-book picture; initView sizes it from the screen width.
	 */
	private ImageView activity_my_order_comment_iv;  //商品图片
	private RatingBar rb_product_satisfaction;//商品满意度
	private RatingBar rb_cost_performance;//成本效益
	private RatingBar rb_service_satisfaction;//服务满意度
	private RatingBar rb_logistics_satisfaction;//物流满意度
	private TextView activity_my_order_comment_tv_store_name;  //店家名称
	private TextView activity_my_order_comment_tv_state;  //订单类型
	private TextView activity_my_order_comment_tv_title;  //标题
	private TextView activity_my_order_comment_tv_amount;  //金额
	private TextView activity_my_order_comment_tv_amount_1;  //金额
	private TextView activity_my_order_comment_tv_num;  //购买数量
	private EditText activity_my_order_comment_edt_comment;
	/**
	 * Filled by loadData, one entry per element of the response's "books" array, in response
	 * order.
	 */
	ArrayList<BooksBean> list_book = new ArrayList<BooksBean>();
	/**
	 * Holds exactly three thumbnail views, added in num1, num2, num3 order, so index i shows book
	 * i.
	 */
	ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
	/**
	 * lin_1 holds the single-book layout and lin_2 the multi-book layout; loadData makes one
	 * visible and hides the other.
	 */
	private LinearLayout lin_1;
	private LinearLayout lin_2;
	private int width;
	private int height;
	private Intent intent;
	private String orderId;
	/**
	 * Refilled on each submit from the trimmed edit text.
	 */
	private String str_comment = "";// 评价内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_comment);
		
		// Must be read before initView, because initView sizes views from width; at zero the views
		// would get zero size.
		width = ScreenUtils.getScreenWidth(this);
		height = ScreenUtils.getScreenHeight(this);
		
		initView();
		initListener();
		
		intent = new Intent();
		
		// Read before loadData, which sends this value, and also used later by comment.
		orderId = getIntent().getStringExtra("orderId");
		
		loadData();
	}

	/** 初始化界面 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.str_order_logistics_comment);
		
		activity_my_order_comment_iv = (ImageView) findViewById(R.id.activity_my_order_comment_iv);
		// Multiplying before dividing keeps integer precision; for width 1000 the picture becomes
		// 250 wide by 320 high.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity_my_order_comment_iv.getLayoutParams();
		layoutParams.width = width*1/4;
		layoutParams.height = width*8/25;
		activity_my_order_comment_iv.setLayoutParams(layoutParams);
		rb_product_satisfaction = (RatingBar) findViewById(R.id.activity_my_order_comment_rb_product_satisfaction);
		rb_cost_performance = (RatingBar) findViewById(R.id.activity_my_order_comment_rb_cost_performance);
		rb_service_satisfaction = (RatingBar) findViewById(R.id.activity_my_order_comment_rb_service_satisfaction);
		rb_logistics_satisfaction = (RatingBar) findViewById(R.id.activity_my_order_comment_rb_logistics_satisfaction);
		activity_my_order_comment_tv_store_name = (TextView) findViewById(R.id.activity_my_order_comment_tv_store_name);
		activity_my_order_comment_tv_state = (TextView) findViewById(R.id.activity_my_order_comment_tv_state);
		activity_my_order_comment_tv_title = (TextView) findViewById(R.id.activity_my_order_comment_tv_title);
		activity_my_order_comment_tv_amount = (TextView) findViewById(R.id.activity_my_order_comment_tv_amount);
		activity_my_order_comment_tv_amount_1 = (TextView) findViewById(R.id.activity_my_order_comment_tv_amount_1);
		activity_my_order_comment_tv_num = (TextView) findViewById(R.id.activity_my_order_comment_tv_num);
		activity_my_order_comment_edt_comment = (EditText) findViewById(R.id.activity_my_order_comment_edt_comment);
		
		// The order of these adds sets which thumbnail each book index uses in loadData.
		iv_list.add((ImageView)findViewById(R.id.activity_my_order_comment_iv_num1));
		iv_list.add((ImageView)findViewById(R.id.activity_my_order_comment_iv_num2));
		iv_list.add((ImageView)findViewById(R.id.activity_my_order_comment_iv_num3));
		
		// Each thumbnail gets a fifth of the width by a quarter of it; for width 1000 that is 200
		// by 250.
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams)iv_list.get(0).getLayoutParams();
		p1.width = width*1/5;
		p1.height = width*1/4;
		iv_list.get(0).setLayoutParams(p1);
		
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)iv_list.get(1).getLayoutParams();
		p2.width = width*1/5;
		p2.height = width*1/4;
		iv_list.get(1).setLayoutParams(p2);
		
		LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams)iv_list.get(2).getLayoutParams();
		p3.width = width*1/5;
		p3.height = width*1/4;
		iv_list.get(2).setLayoutParams(p3);
		
		lin_1 = (LinearLayout)findViewById(R.id.activity_my_order_comment_lin_1);
		lin_2 = (LinearLayout)findViewById(R.id.activity_my_order_comment_lin_2);

	}

	/** 初始化监听 */
	private void initListener() {
		// Only the back area and the submit button are wired; other taps reach the default branch
		// and do nothing.
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_my_order_comment_tv_commit_1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_order_comment_tv_commit_1://提交
			comment();
			break;
		case R.id.activity_top_lin_left://返回
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 评论
	 */
	private void comment(){
		// Hidden again in both callbacks, including when the response is not valid JSON.
		MyProgressDialog.dialogShow(MyOrderCommentActivity.this);
		String url = "http://203.0.113.1:8085//book/web/addOrderComment";
		// Only the product-satisfaction bar is sent, as "mark"; the other three bars are not read
		// here.
		float mark = rb_product_satisfaction.getRating();
		str_comment = activity_my_order_comment_edt_comment.getText().toString().trim();
		// Token is sent as saved, with no check for absence.
		String token = SharedPreUtils.getString("share_token");
		RequestParams param = new RequestParams();
		param.put("orderId", orderId);
		param.put("token", token);
		param.put("mark", Float.valueOf(mark));
		param.put("remo", str_comment);
		System.out.println("----param>>"+param);
		HttpClientUtil.getInstance(MyOrderCommentActivity.this).post(
			MyOrderCommentActivity.this, url, param,
			new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					System.out.println("----string>>"+string);
					boolean state;
					try {
						// If "state" is false, the server "msg" is still toasted and the screen
						// stays open so the user can retry.
						JSONObject obj = new JSONObject(string);
						state = obj.getBoolean("state");
						Toast.makeText(MyOrderCommentActivity.this, obj.getString("msg"),Toast.LENGTH_SHORT).show();
						if(state){
							finish();
						}
				
					} catch (JSONException e) {
						e.printStackTrace();
					}finally
					{
						// The finally block hides the dialog whether parsing succeeded or threw.
						MyProgressDialog.dialogHide();
					}
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Network or HTTP failure leaves the screen open with the entered text intact.
					Toast.makeText(MyOrderCommentActivity.this, "订单取消失败", Toast.LENGTH_SHORT).show();
					MyProgressDialog.dialogHide();
				}
			});
	}
	
	/**
	 * 加载数据
	 */
	public void loadData(){
		MyProgressDialog.dialogShow(MyOrderCommentActivity.this);
		String url = "http://203.0.113.1:8085//book/web/queryOrderByOrderId";
		SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		// Only the order id is posted.
		params.put("orderId", orderId);	
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(MyOrderCommentActivity.this).post(
			MyOrderCommentActivity.this, url, params,
			new AsyncHttpResponseHandler() {
	         private String op_str;
				@SuppressLint("ResourceAsColor")
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					System.out.println("----str-->>" + str);
					boolean state;
					try {
						JSONObject obj = new JSONObject(str);
						state = obj.getBoolean("state");
						// When state is false nothing is displayed and only the dialog is hidden.
						if (state) {
							// Each getInt/getString throws JSONException if its key is absent,
							// jumping to the catch block before any view is updated.
							int orderId = obj.getInt("orderId");
							int status = obj.getInt("status");
							int freight = obj.getInt("freight");
							int price = obj.getInt("price");
							String create_time = obj.getString("createtimeStr");
							String userNm = obj.getString("userNm");
							String orderNo = obj.getString("orderNo");
							String name = obj.getString("name");
							String tel = obj.getString("tel");
							String address = obj.getString("address");
							// Books are appended to list_book, so a second successful load would
							// add duplicates after the first set.
							JSONArray ba =obj.getJSONArray("books");
							for (int i = 0; i < ba.length(); i++) {
								BooksBean bookBean = new BooksBean();
								int id =ba.getJSONObject(i).getInt("id");
								int orderBookId = ba.getJSONObject(i).getInt("orderBookId");
								// optInt returns 0 when "refundStatus" is missing, unlike the
								// other book fields, which are required.
								int refundStatus = ba.getJSONObject(i).optInt("refundStatus");
								int price_book =ba.getJSONObject(i).getInt("price");
								int num =ba.getJSONObject(i).getInt("num");
								String bookNm =ba.getJSONObject(i).getString("bookNm");
								String pic = ba.getJSONObject(i).getString("pic");
								// Numeric fields are stored as strings via concatenation with "",
								// which is how the TextViews below take them.
								bookBean.setBsId(id+"");// 商品id
								bookBean.setOrderBookId(orderBookId+"");
								bookBean.setRefundStatus(refundStatus+"");
								bookBean.setUntiprice(price_book+"");// 商品价格
								bookBean.setBookNum(num+"");// 商品数量
								bookBean.setBook_name(bookNm);// 商品名称
								// The image URL is the server upload path plus the "pic" file
								// name.
								bookBean.setImgUrl("http://203.0.113.1:8085/book/upload/book/" + pic);
								list_book.add(bookBean);
							}
						
							// More than one book switches to the thumbnail row; one book uses the
							// large picture.
							if (list_book.size() > 1) {
								lin_1.setVisibility(View.GONE);
								lin_2.setVisibility(View.VISIBLE);
								// 最多显示三张图片
								for(int i =0;i<list_book.size();i++){
									ImageLoaderUtil.DisplayImage(list_book.get(i).getImgUrl(),
											iv_list.get(i),R.drawable.img_book_default);
									if(i==2){
										break;
									}
								}
								// The dot marker appears only when books remain beyond the three
								// thumbnails, e.g. 4 or more.
								if(list_book.size()>3){
									((TextView)findViewById(R.id.activity_my_order_comment_tv_dot)).setVisibility(View.VISIBLE);
								}
							} else {
								// Reached for one book and also for an empty array, where get(0)
								// throws an IndexOutOfBoundsException, which this catch does not
								// handle.
								lin_2.setVisibility(View.GONE);
								lin_1.setVisibility(View.VISIBLE);
								ImageLoaderUtil.DisplayImage(list_book.get(0).getImgUrl(),
										activity_my_order_comment_iv,R.drawable.img_book_default);
							}
							// Title, price and quantity always come from the first book, even when
							// several are shown.
							activity_my_order_comment_tv_title.setText(list_book.get(0).getBook_name());
							activity_my_order_comment_tv_amount.setText(list_book.get(0).getUntiprice());
							activity_my_order_comment_tv_num.setText(list_book.get(0).getBookNum());
							activity_my_order_comment_tv_store_name.setText(userNm);
							// The status label is fixed text and does not use the parsed "status"
							// value.
							activity_my_order_comment_tv_state.setText("已完成");
							MyProgressDialog.dialogHide();
						} else {
							MyProgressDialog.dialogHide();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Parse errors hide the dialog and leave the views at their layout
						// defaults.
						MyProgressDialog.dialogHide();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On failure only the dialog is hidden; no message is shown.
					MyProgressDialog.dialogHide();
				}
			});
	}
}
