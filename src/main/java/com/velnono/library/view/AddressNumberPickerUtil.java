/*
 * Shows a bottom popup of three linked pickers for province, city and area, filled from
 * GetAddressUtil. Turning the province picker reloads cities and then areas, and turning the city
 * picker reloads areas. The popup, pickers and listeners are built once and kept in static fields,
 * while the data and callback are replaced on each call. Tapping complete joins the three names
 * and passes them to clickYes, and tapping close calls clickCancel. The activity window is dimmed
 * while the popup shows and restored 300 ms after it is dismissed.
 */
package com.velnono.library.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.velnono.library.R;
import com.velnono.library.address.GetAddressUtil;

public class AddressNumberPickerUtil {

	/**
	 * Cast to Activity on each show and in the dismiss task, so any other kind of Context throws
	 * ClassCastException.
	 */
	static Context mContext;
	private static String mCurrentProviceName;
	private static String[] mProvinceDatas;
	/**
	 * Names behind the city picker's indices. updateCities replaces it, and it is never null after
	 * that.
	 */
	private static String[] cities;
	private static String[] areas;
	private static String province;
	private static String city;
	private static String area;
	/**
	 * Set only when complete is tapped, from the three current names.
	 */
	private static String str_address;
	/**
	 * Updated only when the area picker itself moves. A province or city change leaves the
	 * previous value.
	 */
	private static String zipCode;

	private static MyNumberPicker np_province, np_city, np_area;
	private static PopupWindow addressPop;
	private static GetAddressUtil getXml;
	/**
	 * Replaced on each show, so the listeners built on the first call report to the latest caller.
	 */
	private static PopwindowAddress mPopwindowAddress;

	public static void showAddressPop(Context context, final PopwindowAddress popwindowAddress) {
		mContext = context;
		getXml = new GetAddressUtil(mContext);
		mPopwindowAddress = popwindowAddress;
		// Views and listeners are built only on the first call; later calls reuse them, reload the
		// data and answer their own caller.
		if (addressPop == null) {
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_address, null);
			np_province = (MyNumberPicker) contentView.findViewById(R.id.np_pop_address_province);
			np_city = (MyNumberPicker) contentView.findViewById(R.id.np_pop_address_city);
			np_area = (MyNumberPicker) contentView.findViewById(R.id.np_pop_address_area);
			np_province.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_area.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_province.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_city.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_area.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));

			addressPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addressPop.setAnimationStyle(R.style.popwin_anim_style);

			OnValueChangeListener valChangeListener = new OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if (picker == np_province) {
						updateCities(newVal);
					} else if (picker == np_city) {
						updateAreas(newVal);
					} else if (picker == np_area) {
						// Picker values run from 0, so newVal indexes the current areas array
						// directly.
						AddressNumberPickerUtil.area = areas[newVal];
						zipCode = getXml.getZipCode(city, areas[newVal]);
					}
				}
			};
			OnClickListener cliListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.tv_pop_address_close:
							if (addressPop != null) {
								addressPop.dismiss();
								mPopwindowAddress.clickCancel();
							}
							break;
						case R.id.tv_pop_address_complete:

							if (addressPop != null) {
								addressPop.dismiss();
								// Names are joined with no separator, so "A", "B" and "C" give
								// "ABC".
								str_address = province + city + area;
								mPopwindowAddress.clickYes(str_address);
							}
							break;
						default:
							break;
					}
				}
			};

			np_province.setOnValueChangedListener(valChangeListener);
			np_city.setOnValueChangedListener(valChangeListener);
			np_area.setOnValueChangedListener(valChangeListener);
			contentView.findViewById(R.id.tv_pop_address_close).setOnClickListener(cliListener);
			contentView.findViewById(R.id.tv_pop_address_complete).setOnClickListener(cliListener);
		}// end if

		// 设置弹出窗体的背景
		ColorDrawable cd = new ColorDrawable(0);
		addressPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = 0.4f;
		((Activity) mContext).getWindow().setAttributes(lp);

		setUpData();

		addressPop.setOutsideTouchable(true);
		addressPop.setFocusable(true);
		View parent = ((Activity) mContext).getWindow().getDecorView();
		// Pinned to the bottom of the decor view and shifted 150 pixels on x.
		addressPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		addressPop.update();

		// The listener is set again on each show and replaces the previous one. The delayed task
		// reads mContext when it runs.
		addressPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// The Handler binds to the thread that calls onDismiss, so dismissal must happen
				// on a thread with a Looper, such as the UI thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp =
								((Activity) mContext).getWindow().getAttributes();
						lp.alpha = 1f;
						((Activity) mContext).getWindow().setAttributes(lp);
					}
				},300);
			}
		});
	}

	/**
	 * Resets the pickers to the first province on every show. updateCities(0) already calls
	 * updateAreas(0), so areas are loaded twice with the same result.
	 */
	private static void setUpData() {
		mProvinceDatas = getXml.getProvinceList();
		np_province.setDisplayedValues(mProvinceDatas);
		np_province.setMinValue(0);
		np_province.setMaxValue(mProvinceDatas.length - 1);
		np_province.setValue(0);
		updateCities(0);
		updateAreas(0);
	}

	public interface PopwindowAddress {
		void clickYes(String address);

		void clickCancel();
	}

	/**
	 * 根据当前的市、区，更新区、村数乡据
	 */
	private static void updateAreas(int newVal) {
		int pCurrent = newVal;

		// Uses the cities array loaded last by updateCities, so that array must be set before this
		// runs.
		areas = getXml.getAreaList(cities[pCurrent]);
		// A single blank entry keeps the range at 0..0 valid and keeps areas[0] defined.
		if (areas == null) areas = new String[]{""};

		// The range shrinks to one item before the new labels go in. Otherwise an old range of
		// 0..9 with a new 3-name array would make the picker read past the end of that array.
		np_area.setMinValue(0);
		np_area.setMaxValue(0);
		np_area.setDisplayedValues(areas);
		np_area.setMinValue(0);
		np_area.setMaxValue(areas.length - 1);
		// The chosen city takes this index, and the area falls back to the first entry, matching
		// the picker's reset position.
		city = cities[pCurrent];
		area = areas[0];
	}

	/**
	 * 根据当前的省，更新市和区、村数乡信息
	 */
	@TargetApi(11)
	@SuppressLint("NewApi")
	private static void updateCities(int newVal) {
		int pCurrent = newVal;
		// Province name at the picker index, which is the lookup key for its cities.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		cities = getXml.getCityList(mCurrentProviceName);
		// A blank single entry avoids null and an empty picker, and updateAreas then looks up
		// areas for "".
		if (cities == null) cities = new String[]{""};
		// The range is cut first, as for areas, so a shorter city list never meets a wider old
		// range.
		np_city.setMinValue(0);
		np_city.setMaxValue(0);
		np_city.setDisplayedValues(cities);
		np_city.setMinValue(0);
		np_city.setMaxValue(cities.length - 1);

		province = mCurrentProviceName;
		updateAreas(0);
	}

}
