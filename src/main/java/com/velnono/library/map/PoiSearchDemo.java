/*
 * Shows a library and its branches on a Baidu map. On creation it posts the stored library id to a
 * server and turns the JSON reply into list_lib, with the parent library first and then each
 * branch, and it draws one marker per entry. An entry's index in list_lib is shared by its
 * marker's extra bundle, the drop-down list rows and getNewStatus, which recentres the map and
 * fills the name, address, phone and list-bar text. The first load, marker taps and list taps all
 * reach getNewStatus, while the zoom buttons and the back button are handled in onClick.
 */
package com.velnono.library.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.velnono.library.R;
import com.velnono.library.adapter.PopLibraryAdapter;
import com.velnono.library.bean.LibDeviceBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchDemo extends FragmentActivity implements View.OnClickListener{
	/**
	 * Overwritten by each entry as the reply is parsed, so after a load these hold the coordinates
	 * of the last parsed entry.
	 */
	private double longitude;
	private double latitude;
	/**
	 * MapView 是地图主控件
	 */

	private BaiduMap mBaiduMap = null;
	private MapView mapView;
	private int width;
	private PopupWindow popupWindow;
	/**
	 * Read from the map just before each zoom-button decision.
	 */
	private float zoomLevel;
	private LatLng latlng1;
	private TextView map_tv_name;//name
	private TextView map_tv_address;//address
	private TextView map_tv_phone;//phone
	private LinearLayout zoom_lens_lin;//zoom
	private TextView zoom_lens_tv_plus;//zoom_plus
	private TextView zoom_lens_tv_minus;//zoom_minus
	private TextView map_tv_list;//list
	private LinearLayout map_lin_list;
	private TextView activity_top_tv_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Width must be read before initView, which sizes panels from it, and initView must run
		// before initListener, which uses the views it finds; the download then completes
		// asynchronously.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		width = ScreenUtils.getScreenWidth(this);
		initView();
		initListener();
		downLoadLocation();
		hideZoomView(mapView);
	}
	private void initView() {
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText("分馆导航");
		map_lin_list = (LinearLayout) findViewById(R.id.map_lin_list);
		map_tv_list = (TextView) findViewById(R.id.map_tv_list);
		// Sizes the list bar to 18/25 of the screen width and 3/25 of it in height; on a 1080 px
		// wide screen, integer division gives 777 × 129.
		ViewGroup.LayoutParams params1 = map_lin_list.getLayoutParams();
		params1.width = width*18/25;
		params1.height = width*3/25;
		map_lin_list.setLayoutParams(params1);
		zoom_lens_lin = (LinearLayout) findViewById(R.id.zoom_lens_lin);
		// The zoom panel is 3/25 of the width wide and 6/25 high, e.g. 129 × 259 on a 1080 px
		// screen.
		ViewGroup.LayoutParams params = zoom_lens_lin.getLayoutParams();
		params.width = width*3/25;
		params.height = width*6/25;
		zoom_lens_lin.setLayoutParams(params);
		zoom_lens_tv_plus = (TextView) findViewById(R.id.zoom_lens_tv_plus);
		zoom_lens_tv_minus = (TextView) findViewById(R.id.zoom_lens_tv_minus);
		map_tv_name = (TextView) findViewById(R.id.map_tv_name);
		map_tv_address = (TextView) findViewById(R.id.map_tv_address);
		map_tv_phone = (TextView) findViewById(R.id.map_tv_phone);
        mapView = (MapView) findViewById(R.id.map);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}
	String temp = null;
	
	/**
	 * Entry 0 is read directly, so this runs only after the download has added the parent library.
	 * It clears old overlays, centres on entry 0 with a green icon, and gives every other entry a
	 * red icon; each marker's bundle stores its list index under "position".
	 */
	private void setLib() {
		mBaiduMap.clear();
		LatLng latlng = new LatLng(list_lib.get(0).getLatitude(),list_lib.get(0).getLongitude());
		getNewStatus(0);
		Bundle firstBundle = new Bundle();
		firstBundle.putInt("position", 0);
		this.addOverLay(latlng, bd_mLot, list_lib.get(0).getLibNm(), firstBundle);
		System.out.println("----list.size->>"+list_lib.size());
		for (int i = 1; i < list_lib.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", i);
			String str = list_lib.get(i).getLibNm();
			LatLng latlng1 = new LatLng(list_lib.get(i).getLatitude(),list_lib.get(i).getLongitude());
			addOverLay(latlng1, bdA, str, bundle);
		}
		// Marker and map listeners are attached once the markers exist.
		setListener();
	}
	float zoom=0;
	private int load_Index = 0;
	/**
	 * The zoom field starts at 0, meaning no state has been set yet, so the first call uses 13.
	 * Later calls adopt the map's current zoom when the user has changed it: after zooming to 15
	 * and tapping a marker, new_zoom is 15, which differs from 13, so the map recentres at 15.
	 */
	private void getNewStatus(int position) {
		LatLng latl = new LatLng(list_lib.get(position).getLatitude(),list_lib.get(position).getLongitude());
		float new_zoom = mBaiduMap.getMapStatus().zoom;
		if (zoom == 0) {
			zoom = 13;//第一次地图缩放等级
		}else if (new_zoom != zoom) {
			zoom = new_zoom;//之后每次点击地图以后创建的一个新状态（缩放等级默认为上一次缩放地图照片的等级）
		}
		MapStatus mMapStatus = new MapStatus.Builder().zoom(zoom).target(latl).build();//创建地图状态，制定所显示的地图的中心点、缩放等级
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);//根据所指定的新的地图状态，返回底图的一个状态更新对象
		mBaiduMap.setMapStatus(mMapStatusUpdate);//将此状态更新操作队列添加到底图状态
		
		map_tv_name.setText(list_lib.get(position).getLibNm());
		map_tv_address.setText(list_lib.get(position).getAddress());
		map_tv_phone.setText(list_lib.get(position).getTel());
		map_tv_list.setText(list_lib.get(position).getLibNm());
	}
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.img_lot_red_s);//公共
	BitmapDescriptor bd_mLot = BitmapDescriptorFactory.fromResource(R.drawable.img_lot_green);//当前
	ArrayList<LibDeviceBean> list_lib = new ArrayList<LibDeviceBean>();
	/**
	 * Every marker gets a z-index equal to the current list size, so all share one value. setLib
	 * passes the library name as the third argument, and it becomes the title later shown in the
	 * info window.
	 */
	private Overlay addOverLay(LatLng latlng,BitmapDescriptor bdA,String address,Bundle b){
		OverlayOptions oomarker = new MarkerOptions().position(latlng).icon(bdA)
				.zIndex(list_lib.size()).draggable(false).title(address).extraInfo(b);
		Overlay marker = mBaiduMap.addOverlay(oomarker);
		return marker;
	}
	
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		zoom_lens_tv_plus.setOnClickListener(this);
		zoom_lens_tv_minus.setOnClickListener(this);
		map_tv_list.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		// MapView's lifecycle calls are forwarded so the map pauses and resumes with the activity.
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Both icon descriptors are recycled only after the map itself is destroyed.
		bdA.recycle();
		bd_mLot.recycle();
		super.onDestroy();
	}
	
	private void setListener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Builds a non-interactive label with the marker's title in white text and shows
				// it 70 px above the marker's position.
				final String title = marker.getTitle();
				TextView location = new TextView(getApplicationContext());
				location.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				location.setBackgroundResource(R.drawable.shape_white_transparent);
				location.setGravity(Gravity.CENTER);
				location.setPadding(30, 20, 30, 20);
				location.setText(title);
				location.setTextColor(Color.WHITE);
				location.setTextSize(12);
				location.setEnabled(false);
				location.setClickable(false);
				InfoWindow mInfoWindow = new InfoWindow(location, marker.getPosition(), -70);
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				// Uses the index stored by setLib to recentre the map and update the detail panel
				// before the label is shown; returning true consumes the tap.
				Bundle b = marker.getExtraInfo();
				final int position = b.getInt("position");
				getNewStatus(position);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map hides the label, while taps on the map's own points of
				// interest return false and are not consumed.
				mBaiduMap.hideInfoWindow();//小牌消失
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.map_tv_list:
			getpopupWindow();
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.zoom_lens_tv_plus:
			// Zooms in only below level 18; at 18 or above it shows a toast and disables the plus
			// button. A successful step re-enables both buttons, so a button disabled at one limit
			// works again after the other is pressed.
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			if (zoomLevel < 18) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				zoom_lens_tv_plus.setEnabled(true);
				zoom_lens_tv_minus.setEnabled(true);
			}else {
				Toast.makeText(this, "已经放至最大！", Toast.LENGTH_SHORT).show();
				zoom_lens_tv_plus.setEnabled(false);
			}
			break;
		case R.id.zoom_lens_tv_minus:
			zoomLevel = mBaiduMap.getMapStatus().zoom;
			// Mirrors the plus case with a lower limit of 4.
			if (zoomLevel > 4) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				zoom_lens_tv_minus.setEnabled(true);
				zoom_lens_tv_plus.setEnabled(true);
			}else {
				Toast.makeText(this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
				zoom_lens_tv_minus.setEnabled(false);
			}
			break;
		}
	}
	/**
	 * Scans only the MapView's direct children for the built-in ZoomControls and hides the first
	 * one found, leaving the custom plus/minus panel as the zoom control on screen.
	 */
	private void hideZoomView(MapView mapView) {
		int count = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	/**
	 * 从网络上下载位置
	 */
	private void downLoadLocation() {
		String url = "http://203.0.113.10:8085//book/web/queryBranchLibrary";
		String library_id = SharedPreUtils.getString("library_id");
		// Integer.parseInt throws NumberFormatException if the stored value is not a decimal
		// integer, before any request is sent.
		int libId = Integer.parseInt(library_id);
		RequestParams params = new RequestParams();
		//参数libId:对应每一个图书馆的id
		params.put("libId", libId);
		System.out.println("--params->>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decodes the body with the platform's default charset.
				String string = new String(arg2);
				System.out.println("--string->>"+string);
				try {
					JSONObject jsonObject = new JSONObject(string);
					boolean state = jsonObject.getBoolean("state");
					// A reply whose state is false adds nothing and draws nothing, with no message
					// shown. The parent's id is read from the top-level "libId" key, but each
					// branch's id comes from "id".
					if (state) {
						int libId = jsonObject.getInt("libId");//对应的馆的id
						String libNm = jsonObject.getString("libNm");
						String tel = jsonObject.getString("tel");
						String address = jsonObject.getString("address");
						longitude = jsonObject.getDouble("longitude");//父类经度
						latitude = jsonObject.getDouble("latitude");//父类纬度
						LibDeviceBean bean = new LibDeviceBean();
						bean.setAddress(address);
						bean.setTel(tel);
						bean.setLibId(libId);
						bean.setLibNm(libNm);
						bean.setLatitude(latitude);
						bean.setLongitude(longitude);
						list_lib.add(bean);
						// A JSONException from any missing key ends parsing here and skips setLib,
						// leaving the entries already added in list_lib.
						JSONArray jsonArray = jsonObject.getJSONArray("list");//各个子类jsonarray
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							int libId1 = jsonObject1.getInt("id");
							libNm = jsonObject1.getString("libNm");
							tel = jsonObject1.getString("tel");
							address = jsonObject1.getString("address");
							longitude = jsonObject1.getDouble("longitude");//子类经度
							latitude = jsonObject1.getDouble("latitude");//子类纬度
							LibDeviceBean bean1 = new LibDeviceBean();
							bean1.setAddress(address);
							bean1.setTel(tel);
							bean1.setLibId(libId1);
							bean1.setLibNm(libNm);
							bean1.setLatitude(latitude);
							bean1.setLongitude(longitude);
							list_lib.add(bean1);
						}
						// Markers are drawn only once the whole list is built, so positions in the
						// bundles match list_lib.
						setLib();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On a network failure only a toast appears and the map stays without markers.
				Toast.makeText(PoiSearchDemo.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * A non-null, showing popupWindow is taken to mean a list is showing. Every dismissal here, in
	 * the touch handler and in the item click sets it back to null.
	 */
	private void getpopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return;
		} else {
			initPopuptWindow2();
		}
	}
	
	protected void initPopuptWindow2() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_window_dialog_public, null, false);
		// The list is (width - 16) × 72/125 wide and a fixed 150 px high; on a 1080 px screen that
		// is 1064 × 72 / 125 = 612 px.
		popupWindow = new PopupWindow(popupWindow_view, (width-16)*72/125, 150, true);
		popupWindow.showAsDropDown(map_tv_list, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
				// 这里如果返回true的话,touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用,这样点击外部区域无法dismiss
			}
		});
		LinearLayout pop_window_dialog_lin = (LinearLayout) popupWindow_view.findViewById(R.id.pop_window_dialog_lin);
		pop_window_dialog_lin.setBackgroundColor(getResources().getColor(R.color.map));
		ListView pop_window_dialog_public_lv = (ListView) popupWindow_view.findViewById(R.id.pop_window_dialog_public_lv);
		// The adapter is backed by list_lib, so a row's position is the same index that
		// getNewStatus expects.
		PopLibraryAdapter adapter = new PopLibraryAdapter(PoiSearchDemo.this, list_lib);
		pop_window_dialog_public_lv.setAdapter(adapter);
		pop_window_dialog_public_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recentres on the chosen entry, then dismisses the list and clears the field so
				// the next tap on the list bar opens it again.
				getNewStatus(position);
				popupWindow.dismiss();
				popupWindow = null;
			} 
		});
	}
}
