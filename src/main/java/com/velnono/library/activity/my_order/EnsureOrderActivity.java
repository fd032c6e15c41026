/*
 * Runs the order-confirmation screen. The shops and book quantities passed in the launching intent
 * become a JSON array that is posted to the order-confirm endpoint, and its reply fills list_shop,
 * each shop's coupon and book lists, the saved addresses and the displayed total. The user may
 * pick another address through MyAddressManageActivity; the result comes back through
 * onActivityResult and replaces addressId. Tapping pay rebuilds a second JSON array from list_shop
 * with prices, the chosen coupon and remarks, recomputes the total, and posts it to the add-order
 * endpoint. A successful reply opens PaymentPageActivity and closes this screen, so jsonArray must
 * exist before loadData and addressId must be set before an order is sent.
 */
package com.velnono.library.activity.my_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.PaymentPageActivity;
import com.velnono.library.activity.mine.MyAddressManageActivity;
import com.velnono.library.adapter.EnsureOrderShopAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.CouponsBean;
import com.velnono.library.bean.MyAddressBean;
import com.velnono.library.bean.ShopBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.view.ScrollDisabledListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnsureOrderActivity extends BaseActivity implements View.OnClickListener{

	private int width , height ;
	private Intent intent;
	
	private TextView tv_reciever , tv_phone , tv_reciever_address , tv_amount_1,tv_voucher,tv_frieght,tv_amount;
	private EditText edt_msg;
	private ScrollDisabledListView lv_shop ;
	
	/**
	 * Sum of every shop's goods price plus freight. It is accumulated from the confirm reply for
	 * display, then reset and recomputed in getData before it is sent as the order price;
	 * str_toal_price holds the same value formatted to two decimals.
	 */
	private double toal_price ;
	private String str_toal_price ;
	/**
	 * jsonArray is the confirm request body built from the intent; jsonArray1 is the add-order
	 * body built from list_shop when pay is tapped.
	 */
	private JSONArray jsonArray ,jsonArray1;
	/**
	 * Shops as returned by the confirm reply. The adapter shows this same list object, so it is
	 * appended to rather than replaced.
	 */
	ArrayList<ShopBean> list_shop = new ArrayList<ShopBean>();
	ArrayList<MyAddressBean> list_address = new ArrayList<MyAddressBean>();
	private final int ADDRESS_REQUEST = 1;
	
	private EnsureOrderShopAdapter adapter ;
	private String orderId ;
	
	/**
	 * -1 means no delivery address yet, and CreateOrder refuses to send while it holds this value;
	 * it is set by a default address in the confirm reply or by the address picker.
	 */
	private int addressId = -1 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ensure_order);
		width = ScreenUtils.getScreenWidth(this);
		height = ScreenUtils.getScreenHeight(this);
		// The request body must be built before loadData posts it, and the views must be bound
		// before the reply handler writes to them, hence this order of calls.
		getEnsureData();
		initView();
		initListener();
		// One Intent instance serves both the address picker and the payment screen, so extras put
		// on it for one screen remain on it when it is used for the next.
		intent = new Intent();
		loadData();
	}
	
	private void getEnsureData(){
		ArrayList<ShopBean> ShopBeanList = (ArrayList<ShopBean>) getIntent().getSerializableExtra("ShopBeanList");
		jsonArray = new JSONArray();
		// temp counts only selected shops, so the array stays dense: with shops [selected,
		// unselected, selected], the two entries go to positions 0 and 1. Putting at i instead
		// would leave a null entry, because JSONArray pads with nulls up to the given index.
		int temp = 0 ;
		for(int i = 0 ; i < ShopBeanList.size() ; i++){
			ShopBean temp_shopBean = ShopBeanList.get(i);
			try {
				if(temp_shopBean.isSelect()){
					// The shop id is sent under the key userId, the same key the reply uses for
					// each shop.
					int userId = temp_shopBean.getShopId();
					JSONObject jsonObject = new JSONObject();
					JSONArray books = new JSONArray();
					ArrayList<BooksBean> temp_booksBean = temp_shopBean.getBookList();
					for(int j = 0 ; j < temp_booksBean.size() ; j++){
						JSONObject book = new JSONObject();
						// Books from the intent carry their id in getId, while books rebuilt from
						// the reply carry it in getBsId, which is what getData reads.
						book.put("bookId",Integer.parseInt(temp_booksBean.get(j).getId()) );
						book.put("num",Integer.parseInt(temp_booksBean.get(j).getBookNum()));
						books.put(j, book);
					}
					
					jsonObject.put("userId", userId);
					jsonObject.put("books",books);
					jsonArray.put(temp, jsonObject);
					temp++ ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView(){
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_ensure_order);
		
		tv_reciever = (TextView) findViewById(R.id.activity_ensure_order_tv_reciever);
		tv_phone = (TextView) findViewById(R.id.activity_ensure_order_tv_phone);
		tv_reciever_address = (TextView) findViewById(R.id.activity_ensure_order_tv_reciever_address);
		tv_amount_1 = (TextView) findViewById(R.id.activity_ensure_order_tv_amount_1);
		
		lv_shop = (ScrollDisabledListView) findViewById(R.id.activity_ensure_order_lv_shop);
		
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_ensure_order_lin_reciever).setOnClickListener(this);
		findViewById(R.id.activity_ensure_order_tv_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_top_lin_left:
			finish();
			break ;
		case R.id.activity_ensure_order_lin_reciever:
			intent.setClass(this, MyAddressManageActivity.class);
			intent.putExtra("index", 0);
			startActivityForResult(intent, ADDRESS_REQUEST);
			break ;
		case R.id.activity_ensure_order_tv_pay:
			getData();
			break ;
		}
	}
	
	private void showList(){
		// The adapter is created once over list_shop and later calls only notify it, so list_shop
		// must stay the same list object.
		if(adapter == null ){
			adapter = new EnsureOrderShopAdapter(EnsureOrderActivity.this, list_shop);
			lv_shop.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		tv_amount_1.setText(str_toal_price);
	}
	
	public void loadData(){
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.1:8085//book/web/orderConfirm";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("jsonStr", jsonArray);
		System.out.println("---params-->>"+jsonArray);
		HttpClientUtil.getInstance(EnsureOrderActivity.this).post(EnsureOrderActivity.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				System.out.println("----str-->>"+str);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					// When state is false, the server's msg is shown and nothing is added to the
					// lists.
					if(state){
						JSONArray orders = info.getJSONArray("orders");
						for(int i = 0 ; i < orders.length() ; i++){
							ShopBean shopBean = new ShopBean();
							JSONObject orders_item = orders.getJSONObject(i);
							int num = orders_item.getInt("num");
							int userId = orders_item.getInt("userId");
							String userNm = orders_item.getString("userNm");
							double freight = orders_item.getDouble("freight");
							double price_total = orders_item.getDouble("price");
							// Each shop adds its goods price plus its freight to the running
							// total, and the formatted text is refreshed per shop so it is current
							// after the last one; e.g. 12.5 + 3 and then 20 + 0 give 35.5, shown
							// as 35.50.
							toal_price += price_total + freight ;
							DecimalFormat format = new DecimalFormat("0.00");
							str_toal_price = format.format(toal_price);
							
							ArrayList<CouponsBean> list_coupons = new ArrayList<CouponsBean>();
							
							JSONArray coupons = orders_item.getJSONArray("coupons");
							for(int j = 0 ; j < coupons.length() ; j++){
								JSONObject coupons_item = coupons.getJSONObject(j);
								// Coupon fields are read with opt getters, so a missing field
								// gives a default value instead of throwing. Every coupon starts
								// unselected, and getData later sends the first one marked
								// selected.
								int couponId = coupons_item.optInt("couponId");
								double full = coupons_item.optDouble("full");
								double reduce = coupons_item.optDouble("reduce");
								String remo = coupons_item.optString("remo");
								CouponsBean couponsBean = new CouponsBean();
								couponsBean.setCouponId(couponId);
								couponsBean.setFull(full);
								couponsBean.setReduce(reduce);
								couponsBean.setRemo(remo);
								couponsBean.setSelect(false);
								list_coupons.add(couponsBean);
							}
								
							JSONArray books  = orders_item.getJSONArray("books");
							ArrayList<BooksBean> list_book = new ArrayList<BooksBean>();
							for(int k = 0 ; k < books.length() ; k++){
								JSONObject books_item = books.getJSONObject(k);
								BooksBean bean = new BooksBean();
								int bookId = books_item.getInt("id");
								double price = books_item.getDouble("price");
								int bookNum = books_item.getInt("num");
								String bookNm = books_item.getString("bookNm");
								String pic = books_item.getString("pic");
								double freight_book = books_item.getDouble("freight");
								// The reply's book id goes into BsId, and the price and count are
								// stored as strings; getData parses them back with
								// Integer.parseInt and Double.parseDouble.
								bean.setBsId(bookId+"");
								bean.setUntiprice(price+"");
								bean.setBookNum(bookNum+"");
								bean.setBook_name(bookNm);
								// Each book's image name is appended to the server's upload folder
								// to form a full image URL.
								bean.setImgUrl("http://203.0.113.1:8085/book/upload/book/"+pic);
								bean.setFreight(freight_book);
								list_book.add(bean);
							}
							
							shopBean.setShopId(userId);
							shopBean.setShopName(userNm);
							shopBean.setNum(num);
							shopBean.setFreight(freight);
							shopBean.setTotal_price(price_total);
							shopBean.setBookList(list_book);
							shopBean.setCoupons(list_coupons);
							list_shop.add(shopBean);
						}
						
						JSONArray addresses = info.getJSONArray("addresses");
						for(int a = 0 ; a < addresses.length() ; a++){
							JSONObject addresses_item = addresses.getJSONObject(a);
							MyAddressBean bean = new MyAddressBean();
							String province = addresses_item.getString("province");
							String city = addresses_item.getString("city");
							String area = addresses_item.optString("area");
							String address = addresses_item.optString("address");
							String name = addresses_item.getString("name");
							String tel = addresses_item.getString("tel");
							int id = addresses_item.getInt("id");
							int memberId = addresses_item.getInt("memberId");
							int zipcode = addresses_item.getInt("zipcode");
							int isMr = addresses_item.getInt("isMr");
							bean.setAddress(address);
							bean.setIs_default(false);
							bean.setIs_selected(false);
							bean.setName(name);
							bean.setPhone(tel);
							bean.setId(id);
							bean.setIsMr(isMr);
							bean.setZipcode(zipcode);
							bean.setProvince(province);
							bean.setCity(city);
							bean.setArea(area);
							list_address.add(bean);
							// A default address (isMr 1) fills the receiver fields and addressId.
							// If several are marked, the last one wins; if none is, addressId
							// stays -1 until the user picks one.
							if(isMr == 1){
								tv_reciever.setText(name);
								tv_phone.setText(tel);
								tv_reciever_address.setText(province+city+area+address);
								addressId = id ;
							}
						}
						
						// Only the success path shows the list, but every outcome of the request,
						// including a JSON error and a network failure, hides the progress dialog.
						showList();
						
						MyProgressDialog.dialogHide();
						
					}else{
						MyProgressDialog.dialogHide();
						Toast.makeText(EnsureOrderActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}

			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	private void CreateOrder(){
		// Without an address, the user is prompted to choose one and no request is sent.
		if(addressId == -1){
			Toast.makeText(this, "请选择送货地址", Toast.LENGTH_SHORT).show();
		}else{
			MyProgressDialog.dialogShow(this);
			String url = "http://203.0.113.1:8085//book/web/addOrder";
			String token = SharedPreUtils.getString("share_token");
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("addressId", addressId);
			// This is the total just recomputed by getData, not the one accumulated while loadData
			// parsed the reply.
			params.put("price", Double.valueOf(toal_price));
			params.put("jsonStr", jsonArray1);
			System.out.println("---params->>"+jsonArray1);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					System.out.println("---string->>"+string);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.getBoolean("state");
						if(state){
							// The payment screen receives the order number and the price returned
							// by the server rather than the local total, and this screen finishes
							// after starting it.
							String orderNo = info.getString("orderNo");
							double price = info.getDouble("price");
							intent.setClass(EnsureOrderActivity.this,PaymentPageActivity.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("price", price);
							startActivity(intent);
							finish();
							Toast.makeText(EnsureOrderActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(EnsureOrderActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally {
						// The dialog is hidden whether the reply was accepted, rejected or could
						// not be parsed.
						MyProgressDialog.dialogHide();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(EnsureOrderActivity.this, "创建订单失败", Toast.LENGTH_SHORT).show();
					MyProgressDialog.dialogHide();
				}
			});
		}
	}
	
	private void getData(){
		// toal_price still holds the total summed while parsing the confirm reply, so it is reset
		// first; without the reset, every shop would be counted twice, and a second tap on pay
		// would count them again.
		toal_price = 0 ;
		ArrayList<ShopBean> ShopBeanList = list_shop;
		jsonArray1 = new JSONArray();
		// Every shop in list_shop is sent, so index i can be used directly as the array position.
		for(int i = 0 ; i < ShopBeanList.size() ; i++){
			ShopBean temp_shopBean = ShopBeanList.get(i);
			try {
				JSONObject jsonObject = new JSONObject();
				JSONArray books = new JSONArray();
				ArrayList<BooksBean> temp_booksBean = temp_shopBean.getBookList();
				for(int j = 0 ; j < temp_booksBean.size() ; j++){
					JSONObject book = new JSONObject();
					book.put("bookId",Integer.parseInt(temp_booksBean.get(j).getBsId()) );
					book.put("num",Integer.parseInt(temp_booksBean.get(j).getBookNum()));
					book.put("price", Double.parseDouble(temp_booksBean.get(j).getUntiprice()));
					books.put(j, book);
				}
				jsonObject.put("userId", temp_shopBean.getShopId());
				// Discount is always sent as 0.0. Only couponId tells the server which coupon
				// applies, and the key is left out when no coupon is selected.
				jsonObject.put("discount", 0.0);
				if(list_shop.get(i).getCoupons().size() != 0){
					for(CouponsBean coupon : list_shop.get(i).getCoupons()){
						// Only the first selected coupon is sent, because the loop stops at it.
						if(coupon.isSelect()){
							jsonObject.put("couponId", coupon.getCouponId());
							break ;
						}
					}
				}
				jsonObject.put("freight", temp_shopBean.getFreight());
				jsonObject.put("price", temp_shopBean.getTotal_price());
				jsonObject.put("num", temp_shopBean.getNum());
				jsonObject.put("remo", temp_shopBean.getRemo());
				jsonObject.put("books",books);
				jsonArray1.put(i, jsonObject);
				toal_price += temp_shopBean.getTotal_price() + temp_shopBean.getFreight();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// CreateOrder checks the address, then sends jsonArray1 together with the total summed
		// above.
		CreateOrder();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out of the picker, leave the current
		// address untouched.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case ADDRESS_REQUEST:
				// A result without an id gives -1, which CreateOrder treats as no address chosen.
				addressId = data.getIntExtra("id", -1);
				String address = data.getStringExtra("address") ;
				String reciever = data.getStringExtra("name") ;
				String tel = data.getStringExtra("tel") ;
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String area = data.getStringExtra("area");
				tv_reciever.setText(reciever);
				tv_phone.setText(tel);
				// The address line is the plain concatenation of province, city, area and street,
				// the same format loadData uses.
				tv_reciever_address.setText(province+city+area+address);
				break ;
			}
		}
	}
}
