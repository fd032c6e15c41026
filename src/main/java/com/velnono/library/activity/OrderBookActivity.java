/*
 * Books a reservation of a library item at a pickup device. onCreate reads the screen width, fills
 * the form from the current time, shared preferences and the launching intent, starts loadData to
 * fetch the library's devices into device_list, and registers the click handlers. The chosen
 * device is held in deviceid and deviceName, set either from the intent or from the drop-down
 * popup, and commit posts it with the reader id, item id and library id. A parsed response opens
 * BookReserveResultActivity through the intent field created at the end of onCreate, carrying 1
 * for success or -1 otherwise.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.adapter.PopDeviceadAdapter;
import com.velnono.library.bean.LibDeviceBean;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.util.TimeUtil;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBookActivity extends BaseActivity implements View.OnClickListener {
	private TextView activity_order_book_tv_lib_name;
	private TextView activity_order_book_tv_address;
	private EditText activity_order_book_edt_time;
	/**
	 * Created at the end of onCreate and reused by commit's success handler, so every reservation
	 * response fills and starts this same instance.
	 */
	private Intent intent;
	private int width;
	/**
	 * Filled asynchronously by loadData; the popup adapter wraps this list, so a popup opened
	 * before the response arrives shows no devices.
	 */
	ArrayList<LibDeviceBean> device_list = new ArrayList<LibDeviceBean>();
	private String itemid;
	private String bookNm;
	private PopupWindow popupWindow2;
	private String deviceid;
	private String deviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_book);
		// Must be set before initView, which sizes the address label from it, and before any
		// popup, which uses it for its width.
		width = ScreenUtils.getScreenWidth(this);

		initView();
		loadData();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		TextView activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText("预约");
		activity_order_book_tv_lib_name = (TextView) findViewById(R.id.activity_order_book_tv_lib_name);
		activity_order_book_edt_time = (EditText) findViewById(R.id.activity_order_book_edt_time);
		activity_order_book_tv_address = (TextView) findViewById(R.id.activity_order_book_tv_address);
		//限制宽度
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) activity_order_book_tv_address.getLayoutParams();
		// The address label takes half the screen, e.g. 540 px on a 1080 px wide screen.
		params1.width = width * 1 / 2;
		activity_order_book_tv_address.setLayoutParams(params1);
		//获得时间
		String time = TimeUtil.timeStamp2Date(TimeUtil.timeStamp(),"yyyy-MM-dd HH:mm:ss");
		activity_order_book_edt_time.setText(time);
		//获得图书馆名称
		String libName = SharedPreUtils.getString("library_name");
		activity_order_book_tv_lib_name.setText(libName);

		itemid = this.getIntent().getStringExtra("itemid");
		bookNm = this.getIntent().getStringExtra("bookNm");

		//获得设备id
		deviceid = this.getIntent().getStringExtra("deviceid");
		//获得设备名
		deviceName = this.getIntent().getStringExtra("deviceName");

		// When the caller already names a device, the choice is fixed: the label shows its name,
		// the drop-down icon is removed and no click listener is set, so the popup can't be
		// opened.
		if(!TextUtils.isEmpty(deviceid)){
			activity_order_book_tv_address.setText(deviceName);
			activity_order_book_tv_address.setCompoundDrawables(null, null, null, null);
		}else{

			activity_order_book_tv_address.setOnClickListener(this);
		}


	}

	private void initListener() {
		findViewById(R.id.activity_order_book_btn_ensure).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_order_book_tv_address:
				getpopupWindow2();

				break;
			case R.id.activity_order_book_btn_ensure:
				commit();
				break;
			case R.id.activity_top_lin_left:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 预约
	 */
	private void commit() {
		String mcNm = SharedPreUtils.getString("readId", "");
		String libId = SharedPreUtils.getString("library_id");

		// With no stored reader id no request is sent; the library card dialog is shown instead.
		if(TextUtils.isEmpty(mcNm)){
			MyProgressDialog.dialogHide();
			new DialogIsLibCard(this).getShowDialog();
		} else {
			MyProgressDialog.dialogShow(this);
			String url = "http://203.0.113.20:8085//book/web/reserveBook";
			RequestParams params = new RequestParams();
			params.put("readerid", mcNm);
			params.put("itemid", itemid);
			// deviceid is still null here if the caller passed none and the user never picked one
			// from the popup.
			params.put("deviceid", deviceid);
			params.put("libId", libId);
			System.out.println("----550params>>"+params);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						private int result;

						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							MyProgressDialog.dialogHide();
							String string = new String(responseBody);
							System.out.println("--150-string->" + string);
							try {
								JSONObject info = new JSONObject(string);
								intent.setClass(OrderBookActivity.this, BookReserveResultActivity.class);
								// A code of "0" means success and sets result to 1; any other code
								// sets -1, and in both cases the server message goes to the result
								// screen as str_notice and into a toast.
								if (info.getString("code").equals("0")) {
									//预约成功
									result = 1;

								}else{
									result = -1;
								}
								intent.putExtra("deviceName",deviceName);
								intent.putExtra("bookNm",bookNm);
								intent.putExtra("result",result);
								intent.putExtra("str_notice",info.getString("message"));
								startActivity(intent);
								Toast.makeText(OrderBookActivity.this, info.getString("message"), Toast.LENGTH_LONG).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}finally {
								MyProgressDialog.dialogHide();
							}
						}

						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							MyProgressDialog.dialogHide();
							// Network or HTTP errors show a generic failure toast and stay on this
							// screen.
							Toast.makeText(OrderBookActivity.this, "预约失败", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	private void getpopupWindow2() {
		// A tap on the address toggles the popup: hide it if it is showing, otherwise build a new
		// one.
		if (popupWindow2 != null && popupWindow2.isShowing()) {// 消失
			popupWindow2.dismiss();
		} else {// 出现
			initPopuptWindow2();
		}
	}

	// 提供popwindow显示的View
	protected void initPopuptWindow2() {
		// 获取弹框布局的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_window_dialog_public, null, false);
		// 创建PopupWindow实例
		popupWindow2 = new PopupWindow(popupWindow_view,
				width * 1 / 2, 200, true);
		// 显示在地址控件下方
		popupWindow2.showAsDropDown(activity_order_book_tv_address, 0, 0);

		popupWindow2.setAnimationStyle(R.style.AnimationFade);
		// 设置弹框消失的监听
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses and clears the reference so the next tap on the address builds a fresh
				// popup; returning false leaves the touch unconsumed.
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
					popupWindow2 = null;
				}
				return false;
			}
		});

		ListView pop_window_dialog_public_lv = (ListView) popupWindow_view
				.findViewById(R.id.pop_window_dialog_public_lv);
		PopDeviceadAdapter pop_adapter = new PopDeviceadAdapter(this,
				device_list);
		pop_window_dialog_public_lv.setAdapter(pop_adapter);
		pop_window_dialog_public_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// 点击事件
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// position indexes device_list directly because the popup adapter was
						// built over that same list.
						deviceid = device_list.get(position).getDeviceId();
						deviceName = device_list.get(position).getDeviceName();
						activity_order_book_tv_address.setText(deviceName);
						popupWindow2.dismiss();
						// Clearing the reference makes getpopupWindow2 create a new popup on the
						// next tap.
						popupWindow2 = null;

					}
				});
	}
	private void loadData() {
		String libId = SharedPreUtils.getString("library_id");

		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.20:8085//book/web/queryDevices";
		RequestParams params = new RequestParams();
		params.put("libId", libId);
		// Longitude and latitude are sent as fixed values, not read from the device's location.
		params.put("longitude", 118.191838);
		params.put("latitude",488809);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						MyProgressDialog.dialogHide();
						String string = new String(responseBody);
						System.out.println("----558-string>>"+string);
						try {
							JSONObject info = new JSONObject(string);
							String code = info.getString("code");
							// On code "0" the name and deviceid of each element of result become a
							// LibDeviceBean appended to device_list; the list is not cleared, so a
							// repeated load would append duplicates.
							if ("0".equals(code)) {
								JSONArray array = info.getJSONArray("result");

								for (int i = 0; i < array.length(); i++) {
									String deviceName = array.getJSONObject(i).getString("name");
									String deviceId = array.getJSONObject(i).getString("deviceid");
									LibDeviceBean deviceBean = new LibDeviceBean();
									deviceBean.setDeviceId(deviceId);
									deviceBean.setDeviceName(deviceName);
									device_list.add(deviceBean);
								}

							} else {
								// Any other code shows the server message and leaves device_list
								// unchanged.
								Toast.makeText(OrderBookActivity.this, info.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Devices parsed before a JSON error stay in device_list.
							e.printStackTrace();
						}finally {
							MyProgressDialog.dialogHide();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// On failure device_list stays empty, so the popup lists nothing.
						MyProgressDialog.dialogHide();
					}
				});
	}
}
