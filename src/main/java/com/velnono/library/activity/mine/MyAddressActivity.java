/*
 * Adds a new delivery address or edits an existing one, using values passed in the launching
 * Intent to prefill the form. A bottom popup with three linked number pickers chooses province,
 * city and area from GetAddressUtil. province, city and area hold the live selection, while
 * savedProvince, savedCity and savedArea keep the last accepted one, which is restored when the
 * popup closes. The default-address toggle sets isMr, and the confirm button runs commit, which
 * checks the form in order and then posts to an add or update endpoint depending on whether an id
 * was passed in.
 */
package com.velnono.library.activity.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.address.GetAddressUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RexUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyNumberPicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 * 
 */
public class MyAddressActivity extends BaseActivity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {
	private EditText activity_my_address_edt_contacts,
			activity_my_address_edt_mobile, activity_my_address_edt_address,
			activity_my_address_edt_postcode;
	private TextView activity_my_address_tv_default, activity_my_address_tv_address;
	private String contacts, mobile, address1, postcode, province, city, area,
			address;// 联系人、手机、地址、邮编、市，县区
	/**
	 * -1 when no id extra was given, which makes operateAddress call addAddress instead of
	 * updateAddress.
	 */
	private int id;
	private int zipcode;
	private PopupWindow addressPop;
	/**
	 * Holds the state the next tap on the default toggle will apply, the opposite of what is
	 * shown.
	 */
	private boolean is_selected=true;
	private MyNumberPicker np_province, np_city, np_area;
	private GetAddressUtil getXml;
	private String[] cities, areas, mProvinceDatas;
	private String zipCode;
	private String mCurrentProviceName;
	private Intent intent;
	private final int QUERRY_PROVINCE = 0, QUERRY_CITY = 1, QUERRY_AREA = 2;
	ArrayList<String> pnmList = new ArrayList<String>();// 省列表名称
	ArrayList<String> cnmList = new ArrayList<String>();
	ArrayList<String> anmList = new ArrayList<String>();
	private String pnm, cnm;
	/**
	 * Selection accepted before the popup opened or when complete was tapped; copied back into
	 * province, city and area on dismiss.
	 */
	private String savedProvince, savedCity, savedArea;

	private Serializable bean1;
	/**
	 * 1 marks the address as default and 2 as not default, and is sent to the server as given.
	 */
	private int isMr=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_address);

		initView();
		initListener();
		intent = new Intent();
		getXml = new GetAddressUtil(this);

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_mine_my_address);
		activity_my_address_edt_contacts = (EditText) findViewById(R.id.activity_my_address_edt_contacts);
		activity_my_address_edt_mobile = (EditText) findViewById(R.id.activity_my_address_edt_mobile);
		activity_my_address_edt_address = (EditText) findViewById(R.id.activity_my_address_edt_address);
		activity_my_address_edt_postcode = (EditText) findViewById(R.id.activity_my_address_edt_postcode);

		activity_my_address_tv_default = (TextView) findViewById(R.id.activity_my_address_tv_default);
		activity_my_address_tv_address = (TextView) findViewById(R.id.activity_my_address_tv_address);
		Intent intent = getIntent();
		isMr = intent.getIntExtra("isMr", 1);
		id = intent.getIntExtra("id", -1);
		System.out.println("---id115-->>" + id);
		zipcode = intent.getIntExtra("zipcode", 1);
		 
		province = intent.getStringExtra("province");
		city = intent.getStringExtra("city");
		area = intent.getStringExtra("area");
		address = intent.getStringExtra("address");
		contacts = intent.getStringExtra("name");
		mobile = intent.getStringExtra("tel");

		// Prefills only when a province was passed; the postcode field shows 1 if the zipcode
		// extra is missing.
		if (!TextUtils.isEmpty(province)) {
			activity_my_address_edt_contacts.setText(contacts);
			activity_my_address_edt_mobile.setText(mobile);
			activity_my_address_edt_address.setText(address);
			activity_my_address_edt_postcode.setText("" + zipcode);
			activity_my_address_tv_address.setText(province + city + area);
		}
		// Example: isMr 1 shows the toggle selected and sets is_selected false, so the first tap
		// deselects it and sets isMr to 2.
		if (isMr == 1) {// 1：默认  2：非默认
			activity_my_address_tv_default.setSelected(true);
			is_selected = false;
		} else {
			activity_my_address_tv_default.setSelected(false);
		}

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_my_address_tv_ensure).setOnClickListener(
				this);

		activity_my_address_tv_default.setOnClickListener(this);
		activity_my_address_tv_address.setOnClickListener(this);

	}

	/* 地址设置 操作 */
	private void commit() {
		contacts = activity_my_address_edt_contacts.getText().toString().trim();// 联系人
		mobile = activity_my_address_edt_mobile.getText().toString().trim();// 手机
		address1 = activity_my_address_edt_address.getText().toString().trim();// 地址
		postcode = activity_my_address_edt_postcode.getText().toString().trim();// 邮编
		// Checks run in order and only the first failure is shown; province and city must be set
		// by the picker or the Intent, but area is not required.
		if (TextUtils.isEmpty(contacts)) {
			Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "联系人方式不能为空", Toast.LENGTH_SHORT).show();
		} else if (!RexUtil.checkMobile(mobile)) {// 手机格式不对
			Toast.makeText(this, "联系方式不正确", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(address1)) {
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(postcode)) {
			Toast.makeText(this, "邮编不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
			Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
		} else {
			operateAddress();
		}
	}

	/*
	 * 地址选择
	 */
	private void showAddressPop() {
		// The popup and its pickers are built once and reused; later opens only reload the picker
		// data.
		if (addressPop == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_address, null);
			np_province = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_province);
			np_city = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_city);
			np_area = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_area);
			contentView.findViewById(R.id.tv_pop_address_close)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_address_complete)
					.setOnClickListener(this);
			np_province
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_area.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_province.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_city.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_area.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			addressPop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addressPop.setAnimationStyle(R.style.popwin_anim_style);
			np_province.setOnValueChangedListener(this);
			np_city.setOnValueChangedListener(this);
			np_area.setOnValueChangedListener(this);
		}
		// The transparent background, together with the outside-touchable and focusable settings
		// below, lets outside touches and the back key dismiss the popup.
		ColorDrawable cd = new ColorDrawable(0x000000);
		addressPop.setBackgroundDrawable(cd);
		// 设置背景色
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity while the popup is open; the dismiss listener restores full opacity
		// 300 ms later.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// setUpData below resets the pickers to index 0 and overwrites province, city and area, so
		// the current choice is saved first to be restored on dismiss.
		savedProvince = province;
		savedCity = city;
		savedArea = area;
		setUpData();
		addressPop.setOutsideTouchable(true);
		// 设置点击popWindow外关闭 popWindow
		addressPop.setFocusable(true);

		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_my_account, null);
		addressPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		addressPop.update();
		addressPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the accepted selection, so closing with the close button, the back key
				// or an outside touch discards the values browsed in the pickers.
				province = savedProvince;
				city = savedCity;
				area = savedArea;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);

					}
				}, 300);
			}
		});
	}

	/**
	 * Example: opening the popup shows the first province, its first city and that city's first
	 * area, not the currently saved address.
	 */
	private void setUpData() {
		mProvinceDatas = getXml.getProvinceList();
		np_province.setDisplayedValues(mProvinceDatas);
		np_province.setMinValue(0);
		np_province.setMaxValue(mProvinceDatas.length - 1);
		np_province.setValue(0);
		updateCities(0);
		updateAreas(0);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == np_province) {
			updateCities(newVal);
		} else if (picker == np_city) {
			updateAreas(newVal);
		} else if (picker == np_area) {
			// Picking an area changes only area and zipCode; province and city stay as set by the
			// other two pickers.
			area = areas[newVal];
			zipCode = getXml.getZipCode(city, areas[newVal]);

		}
	}

	private void updateAreas(int newVal) {
		int pCurrent = newVal;
		areas = getXml.getAreaList(cities[pCurrent]);
		// A missing list becomes one empty entry, so the picker has a value and areas[0] below
		// stays in range.
		if (areas == null) {
			areas = new String[] { "" };
		}
		np_area.setMinValue(0);
		// NumberPicker rejects a displayed-values array shorter than its current range, so the
		// range is collapsed to 0 before the new array is set; e.g. going from 12 areas to 3 would
		// otherwise throw.
		np_area.setMaxValue(0);
		np_area.setDisplayedValues(areas);
		np_area.setMinValue(0);
		np_area.setMaxValue(areas.length - 1);
		// Choosing a city resets the area to that city's first entry.
		city = cities[pCurrent];
		area = areas[0];
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateCities(int newVal) {
		int pCurrent = newVal;
		mCurrentProviceName = mProvinceDatas[pCurrent];
		cities = getXml.getCityList(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		np_city.setMinValue(0);
		np_city.setMaxValue(0);
		np_city.setDisplayedValues(cities);
		np_city.setMinValue(0);
		np_city.setMaxValue(cities.length - 1);
		// Then updateAreas(0) selects the new province's first city and that city's first area.
		province = mCurrentProviceName;
		updateAreas(0);
	}

	/*
	 * 增加修改地址-数据提交
	 */
	private void operateAddress() {
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		String url;
		// Example: id 15 from the Intent posts to updateAddress with id 15, while no id extra
		// posts to addAddress.
		if (id != -1) {
			 url = "http://203.0.113.10:8085/" + "/book/web/updateAddress";
			 params.put("id", id);
		} else {
			 url = "http://203.0.113.10:8085/" + "/book/web/addAddress";
		}
		params.put("token", token);
		params.put("name", contacts);
		params.put("tel", mobile);
		// The postcode is sent as typed in the form, not the zipCode found by the area picker.
		params.put("zipcode", postcode);
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		params.put("address", address1);
		params.put("isMr", isMr);
		System.out.println("---url->>" + url);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String string = new String(arg2);
						System.out.println("----95-string>>>" + string);
						JSONObject responseInfo;
						try {
							responseInfo = new JSONObject(string);
							// getString also returns the text of a JSON boolean, so both true and
							// "true" match; for any other state the server's msg is shown and the
							// form stays open.
							if (responseInfo.getString("state")
									.equals("true")) {
								Toast.makeText(MyAddressActivity.this,
										responseInfo.getString("msg"),
										Toast.LENGTH_SHORT).show();
								finish();

							} else {
								Toast.makeText(MyAddressActivity.this,
										responseInfo.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// An unparseable response is only printed, and the user sees no
							// message.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Toast.makeText(MyAddressActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Runs before every click, so the keyboard is hidden before the popup opens or the form is
		// submitted.
		closeInputMethodManager();
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_my_address_tv_ensure:// 确定
			commit();
			break;
		case R.id.activity_my_address_tv_default:// 设置为默认
			// Each tap flips the shown state and isMr together, then inverts is_selected for the
			// next tap.
			if(is_selected){
				activity_my_address_tv_default.setSelected(is_selected);
				isMr = 1;// 1：默认  2：非默认
				is_selected=false;
			}else{
				activity_my_address_tv_default.setSelected(is_selected);
				isMr = 2;
				is_selected=true;
			}
				
			
			break;
		case R.id.activity_my_address_tv_address:/*收货地址*/
			showAddressPop();
			break;
		case R.id.tv_pop_address_close:
			if (addressPop != null) {
				addressPop.dismiss();
			}
			break;
		case R.id.tv_pop_address_complete:
			if (addressPop != null) {
				// Accepting copies the live selection into the saved values before dismiss,
				// because the dismiss listener restores from them; that keeps the new choice.
				savedProvince = province;
				savedCity = city;
				savedArea = area;
				addressPop.dismiss();
				activity_my_address_tv_address
						.setText(province + city + area);

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void closeInputMethodManager() {
		InputMethodManager im = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		// 没有获取焦点的控件时无需隐藏键盘
		if (focus == null) {
			return;
		}
		// HIDE_NOT_ALWAYS leaves the keyboard open if it was explicitly forced open.
		im.hideSoftInputFromWindow(focus
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
}
