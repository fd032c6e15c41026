/*
 * Lists the mobile library devices near the stored location, with a list tab and a map tab that
 * swap two fragments in one container. onCreate builds the tab views and starts an asynchronous
 * POST. That request fills device_list and hands it to the list fragment's static setData.
 * onCreate then creates or recovers the two fragments, shows the list and wires the clicks.
 * device_list is shared state: the map tab only opens when it holds entries, and the map fragment
 * gets it each time it is shown. Tab labels, underlines and fragments are aligned by index, with 0
 * for the list and 1 for the map.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.bean.LibDeviceBean;
import com.velnono.library.bean.NearByLibraryListBean;
import com.velnono.library.fragment.MobileLibraryListFragment;
import com.velnono.library.fragment.MobileLibraryListMapFragment;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLibraryListActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private FragmentManager fm;
	private ListView lv;
	ArrayList<NearByLibraryListBean> list = new ArrayList<NearByLibraryListBean>();
	/**
	 * Filled only by a successful response in loadData, which appends to it; read by the map-tab
	 * click and by fragmentShow(1).
	 */
	ArrayList<LibDeviceBean> device_list = new ArrayList<LibDeviceBean>();
	/**
	 * Tab labels and their underline views, kept parallel so index i in both lists is the same
	 * tab.
	 */
	ArrayList<TextView> list_tv = new ArrayList<TextView>();
	ArrayList<View> list_v = new ArrayList<View>();
	/**
	 * Index matches the tab index and the fragment tag, so "0" is the list fragment and "1" is the
	 * map fragment.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_lib_list);
		initView();
		loadData();
		InitViewPager();
		initListener();
		intent = new Intent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_home_mobile_lib);

		// The order of these adds fixes the index convention: list first, map second.
		list_tv.add((TextView) findViewById(R.id.activity_mobile_lib_list_tv_list));
		list_tv.add((TextView) findViewById(R.id.activity_mobile_lib_list_tv_map));

		list_v.add(findViewById(R.id.activity_mobile_lib_list_v_list));
		list_v.add(findViewById(R.id.activity_mobile_lib_list_v_map));

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		// Walks both lists with one index, which relies on list_tv and list_v having the same
		// size.
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setOnClickListener(this);
			list_v.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mobile_lib_list_tv_list:
			setColor(0);
			fragmentShow(0);
			break;
		case R.id.activity_mobile_lib_list_tv_map:
			setColor(1);
			// With no parsed devices, the map label is still highlighted by setColor above, but
			// the list fragment stays visible and a toast says there are no mobile devices in this
			// area.
			if (device_list.size() != 0) {
				
			fragmentShow(1);
			}else {
				Toast.makeText(MobileLibraryListActivity.this, "该区域暂无移动设备", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param position
	 */
	private void setColor(int position) {
		// Resets every tab to the inactive colours, then highlights only the chosen one; position
		// must be 0 or 1.
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setTextColor(getResources().getColor(R.color.payment_type_color));
			list_v.get(i).setBackgroundResource(R.color.bg_color);
		}
		list_tv.get(position).setTextColor(getResources().getColor(R.color.thame_color));
		list_v.get(position).setBackgroundResource(R.color.thame_color);
	}

	/**
	 * 初始化Fragment
	 */
	private void InitViewPager() {
		fm = getSupportFragmentManager();
		// Tags "0" and "1" are the ones fragmentShow uses when adding, so after the activity is
		// recreated the existing fragments are reused instead of new ones being added beside them.
		Fragment listTab = fm.findFragmentByTag("0");
		Fragment mapTab = fm.findFragmentByTag("1");
		listfragment.add(listTab != null ? listTab : new MobileLibraryListFragment());
		listfragment.add(mapTab != null ? mapTab : new MobileLibraryListMapFragment());
		fragmentShow(0);
	}

	/**
	 * Fragment切换
	 */
	private void fragmentShow(int position) {
		// 开启事务
		FragmentTransaction bt = fm.beginTransaction();
		// Hides every fragment so that only the one shown below is visible, and calls onPause on
		// each directly.
		for (int i = 0; i < listfragment.size(); i++) {
			bt.hide(listfragment.get(i));
			listfragment.get(i).onPause();
		}
		// 已添加过则直接恢复，否则添加到界面上
		if (listfragment.get(position).isAdded()) {
			if (listfragment.get(position).isResumed()) {
				listfragment.get(position).onResume();
			}
		} else {
			// The first display adds the fragment under the tag String.valueOf(position), which
			// InitViewPager looks up later.
			bt.add(R.id.activity_mobile_lib_list_fl, listfragment.get(position), String.valueOf(position));
		}
		bt.show(listfragment.get(position));
		bt.commit();

		
		// Passes the current device_list every time the map is shown, so the map reflects whatever
		// the request has appended so far.
		if (position == 1) {
			((MobileLibraryListMapFragment) listfragment.get(1)).setData(device_list);
		}
	}
	
	/**
	 * 获取数据
	 */
	private void loadData(){
	// The request uses the library id and coordinates saved in shared preferences.
	String libId=SharedPreUtils.getString("library_id");
	float latitude=SharedPreUtils.getFloat("latitude");
	float longitude=SharedPreUtils.getFloat("longitude");
	MyProgressDialog.dialogShow(MobileLibraryListActivity.this);
	String url="http://203.0.113.10:8085//book/web/queryDevices";
	RequestParams params=new RequestParams();
	params.put("libId",libId);
	params.put("longitude", Float.valueOf(longitude));
	params.put("latitude", Float.valueOf(latitude));
	System.out.println("--158-params-->>"+params);
	// The response arrives later on the callback, so the fragments are set up before device_list
	// is filled.
	HttpClientUtil.getInstance(MobileLibraryListActivity.this).post(MobileLibraryListActivity.this, url, params, new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			MyProgressDialog.dialogHide();
			String string=new String(responseBody);
			System.out.println("--161-string-->>"+string);
			try {
				JSONObject info=new JSONObject(string);
				String code=info.getString("code");
				// Code "0" means success, and each element of "result" becomes one LibDeviceBean;
				// any other code shows the server's "message".
				if ("0".equals(code)) {
					JSONArray result=info.getJSONArray("result");
					// Every field is read with a required getter, so a missing key throws: the
					// beans built so far stay in device_list, but the list fragment's setData is
					// never called.
					for (int i = 0; i < result.length(); i++) {
						String deviceName=result.getJSONObject(i).getString("name");
						String deviceId=result.getJSONObject(i).getString("deviceid");
						String address=result.getJSONObject(i).getString("address");
						String area=result.getJSONObject(i).getString("area");
						String city=result.getJSONObject(i).getString("city");
						String distanceStr=result.getJSONObject(i).getString("distanceStr");
						String province=result.getJSONObject(i).getString("province");
						double latitude=result.getJSONObject(i).getDouble("latitude");
						double longitude=result.getJSONObject(i).getDouble("longitude");
						int id=result.getJSONObject(i).getInt("id");
						LibDeviceBean bean=new LibDeviceBean();
						bean.setDeviceId(deviceId);
						bean.setDistanceStr(distanceStr);
						bean.setDeviceName(deviceName);
						bean.setAddress(address);
						bean.setArea(area);
						bean.setProvince(province);
						bean.setLatitude(latitude);
						bean.setLongitude(longitude);
						bean.setCity(city);
						bean.setId(id);
						device_list.add(bean);
					}
					MobileLibraryListFragment.setData(device_list);
				}else {
					Toast.makeText(MobileLibraryListActivity.this, info.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MobileLibraryListActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}finally {
				MyProgressDialog.dialogHide();
			}
			
		
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// On failure only the progress dialog is hidden; device_list stays empty, so the map
			// tab will show the no-device toast.
			MyProgressDialog.dialogHide();
		}
	});
	}
}
