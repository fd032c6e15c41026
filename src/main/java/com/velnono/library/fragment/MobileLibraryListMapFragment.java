/*
 * Shows the libraries as Baidu map markers, with a header for the selected library, custom zoom
 * buttons and a dropdown list of all libraries. setData must run before the view is created,
 * because initView calls setLib, which reads list_lib at index 0 at once. Selecting a library by
 * tapping its marker or a popup row goes through getNewStatus, which recentres the map, fills the
 * header texts and keeps temp_position. Tapping the header area then opens MobileLibraryActivity
 * for temp_position. The MapView follows the fragment's pause, resume and destroy.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.velnono.library.activity.main.MobileLibraryActivity;
import com.velnono.library.adapter.PopLibraryAdapter;
import com.velnono.library.bean.LibDeviceBean;

import java.util.ArrayList;

/**
 * 移动图书馆的地图界面fragment
 */
public class MobileLibraryListMapFragment extends Fragment implements View.OnClickListener{

	// 展示地图的容器
	private BaiduMap mBaiduMap = null;
	/**
	 * Static, so every instance of this fragment shares the list last passed to setData.
	 */
	static ArrayList<LibDeviceBean> list_lib;
	private LinearLayout zoom_lens_lin;
	private TextView zoom_lens_tv_minus;
	private TextView zoom_lens_tv_plus;
	private View rootView;// 缓存Fragment view
	private FragmentActivity activity;
	private int width;
	/**
	 * 0 means the map has not been positioned yet; getNewStatus replaces it with 13 on its first
	 * call.
	 */
	private float zoom;
	/**
	 * Icon for every marker except the first.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.img_lot_red_s);
	BitmapDescriptor bd_mLot = BitmapDescriptorFactory
			.fromResource(R.drawable.img_lot_green);// 第一个图书馆的标志图标
	private float zoomLevel;
	private MapView mapView;
	private TextView map_tv_name;
	private TextView map_tv_address;
	private TextView map_tv_phone;
	private LinearLayout map_lin_list;
	private TextView map_tv_list;
	private Intent intent;
	private PopupWindow popupWindow;
	/**
	 * Index into list_lib of the library last selected; it starts at 0, which matches the first
	 * library that setLib shows.
	 */
	private int temp_position;
	
	/**
	 * 传递图书馆列表过来
	 * @param list 图书馆列表
	 */
	public void setData(ArrayList<LibDeviceBean> list){
		list_lib = list;
	}
	
	public MobileLibraryListMapFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		  getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);//获取宽度
		  width = metric.widthPixels;     // 屏幕宽度（像素）
		  activity = getActivity();
		  // The root view is inflated once and reused when the view is recreated.
		  if(rootView == null){
			  rootView = inflater.inflate(R.layout.
					  fragment_mobile_lib_list_map, null);
		  }else{
			   // A view with a parent cannot be added to another container, so the cached root is
			   // detached first.
			   ViewGroup parent = (ViewGroup) rootView.getParent();
				if(parent!=null){
					parent.removeView(rootView);
				}
		  }

		  initView();
		  // Runs after initView, because mapView is only assigned there.
		  hideZoomView(mapView);
		  initListener();
		  intent = new Intent();
		return rootView;
	}
	
	/**
	* @Description: 初始化view
	*/
	private void initView() {
		
		//图书馆list样式
		map_lin_list = (LinearLayout) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_lin_list);
		map_tv_list = (TextView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_tv_list);
		ViewGroup.LayoutParams params1 = map_lin_list.getLayoutParams();
		// Sizes are fractions of screen width: at 1080 px the list bar is 1080*18/25 = 777 by
		// 1080*3/25 = 129 pixels.
		params1.width = (width*18)/25;
		params1.height = (width*3)/25;
		map_lin_list.setLayoutParams(params1);
		
		//放大缩小镜
		zoom_lens_lin = (LinearLayout) rootView.findViewById(
				R.id.zoom_lens_lin);
		ViewGroup.LayoutParams params = zoom_lens_lin.getLayoutParams();
		// At 1080 px the zoom panel is 129 wide and 1080*6/25 = 259 tall, which leaves room for
		// the two buttons stacked.
		params.width = (width*3)/25;
		params.height = (width*6)/25;
		zoom_lens_lin.setLayoutParams(params);
		
		zoom_lens_tv_plus = (TextView) rootView.findViewById(R.id.zoom_lens_tv_plus);
		zoom_lens_tv_minus = (TextView) rootView.findViewById(R.id.zoom_lens_tv_minus);
		
		//地图上方图书馆介绍
		map_tv_name = (TextView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_tv_name);
		map_tv_address = (TextView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_tv_address);
		map_tv_phone = (TextView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_tv_phone);
		map_tv_list = (TextView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_tv_list);
		
		//地图容器
		mapView = (MapView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map);
		mBaiduMap = mapView.getMap();
		// 设置地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// Runs last because it needs mBaiduMap and the header TextViews found above.
		setLib();
		
	}
	
	/**
	* @Description: 初始化点击监听
	*/
	private void initListener() {
		
		zoom_lens_tv_plus.setOnClickListener(this);
		zoom_lens_tv_minus.setOnClickListener(this);
		map_tv_list.setOnClickListener(this);
		RelativeLayout rel = (RelativeLayout) rootView.findViewById(
				R.id.fragment_mobile_lib_list_map_rel);
		rel.setOnClickListener(this);
		
	}
	
	/**
	 * @Description: 在地图上标示出图书馆
	 */
	private void setLib() {
		
		// 定义Maker坐标点
		mBaiduMap.clear();
		// The map was just cleared, so calling this again does not duplicate markers; index 0 is
		// placed apart from the loop so that it gets the green icon.
		LatLng latlng = new LatLng(list_lib.get(
			0).getLatitude(), list_lib.get(
				0).getLongitude());
		//让地图移动到第一个图书馆的位置
		getNewStatus(0);
		String str = null;
		//为覆盖物设置一个唯一标识Bundle
		Bundle extras = new Bundle();
		// 第一个点使用单独的图标
		extras.putInt("position", 0);
		//构建覆盖物Overlay
		str = list_lib.get(
				0).getDeviceName();
		// The Bundle stores the list index, which the marker click listener reads back.
		addOverLay(latlng, bd_mLot, str, extras);

		//开始设定其他Maker点
		System.out.println("----list.size->>"+list_lib.size());
		// Starts at 1 because index 0 was added above.
		for (int i = 1; i < list_lib.size(); i++) {
			extras = new Bundle();
			//为覆盖物设置一个唯一标识Bundle
			extras.putInt("position", i);
			//构建覆盖物Overlay
			str = list_lib.get(i)
					.getDeviceName();
			LatLng latlng1 = new LatLng(list_lib.get(
					i).getLatitude(), list_lib.get(i)
					.getLongitude());
			addOverLay(latlng1, bdA, str, extras);
		}
		//为地图设置监听
		setListener();

	}

	/**
	* @Description: 让地图移动到指定图书馆的位置
	* @param position
	*/
	private void getNewStatus(int position) {
		
		// 目标图书馆的坐标
		LatLng latl = new LatLng(list_lib.get(
				position).getLatitude(), list_lib.get(position)
				.getLongitude());
		// The current zoom is read so that a zoom the user chose is kept.
		float new_zoom = mBaiduMap.getMapStatus().zoom;
		// On the first call 13 is used; after that, if the user zoomed to 16, selecting another
		// library stays at 16.
		if (zoom == 0) {// 首次定位，默认缩放级别13
			zoom = 13;
		} else {
			if(new_zoom != zoom){// 沿用地图当前的缩放级别
				zoom = new_zoom;
			}
		}
		MapStatus mMapStatus = new MapStatus.Builder()
				.zoom(zoom)
				.target(latl).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// Only the centre changes here; the header texts below are updated to the same index.
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		//更新图书馆名称
		map_tv_name.setText(list_lib.get(position).getDeviceName());
		//更新地址
		map_tv_address.setText(list_lib.get(position).getAddress());;
		map_tv_phone.setText(list_lib.get(position).getTel());
		map_tv_list.setText(list_lib.get(position).getDeviceName());
		
	}

	/**
	* @Description: 构建覆盖物Overlay
	* @param latlng 位置
	* @param bd 使用的图片
	* @param address 文字
	* @param b 打标识的
	* @return 添加的覆盖物
	*/
	private Overlay addOverLay(LatLng latlng, BitmapDescriptor bd,
			String address, Bundle b) {
		// Each marker gets the same zIndex, the list size, and its title holds the device name
		// that the click listener displays.
		OverlayOptions oomarker = new MarkerOptions().position(latlng)
				.icon(bd).zIndex(list_lib.size()).draggable(false).title(address)
				.extraInfo(b);
		return mBaiduMap.addOverlay(oomarker);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwards the fragment's pause to the MapView so the map pauses along with the screen.
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Both icons are created once per fragment, so they are released here.
		bdA.recycle();
		bd_mLot.recycle();
	}
	
	/**
	* @Description: 为mark添加点击事件，从而更新地图上半部分的内容
	*/
	private void setListener() {
		
		/**
		 * maker 事件点击选择跳转
		 */
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(final Marker marker) {
						
						// The title is the device name set in addOverLay.
						String title = marker.getTitle();
						// 基础组件：TextView转成view，利用InfoWindow显示在地图上
						TextView location = new TextView(
								activity
										.getApplicationContext());
						// 设置LayoutParams
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						location.setLayoutParams(layoutParams);
						location.setBackgroundResource(R.drawable.shape_white_transparent);
						location.setGravity(Gravity.CENTER);
						location.setPadding(30, 20, 30, 20);
						location.setText(title);
						location.setTextColor(Color.WHITE);
						location.setTextSize(12.0f);
						location.setEnabled(false);//使按钮不可用，不可被点击的意思
						location.setClickable(false);
						//实例化一个infowindow,在当前的经纬度的位置显示一个标题(这里我的title标题就是所需要的图书馆的名称)
						final InfoWindow mInfoWindow = new InfoWindow(location,marker.getPosition(), -70);
						//InfoWindow点击事件监听
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
							  mBaiduMap.hideInfoWindow();//影藏当前的InfoWindow
							}
						};
						//获得点击事件--传递过来标识的int值--Marker的标识
						Bundle extraInfo = marker.getExtraInfo();
						// The index comes from the marker's extras; keeping it in temp_position
						// makes a later header tap open this library.
						int position = extraInfo.getInt("position");
						temp_position = position;
						//让地图移动到某个点
						getNewStatus(position);
						//显示
						mBaiduMap.showInfoWindow(mInfoWindow);
						// Returning true marks the marker tap as handled.
						return true;
					}
				});
		
		/**
		 * 地图点击事件处理（用来处理当点击地图是关闭弹出框）
		 */
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// 地图被点击，则隐藏弹出框
				mBaiduMap.hideInfoWindow();

			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps unhandled.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
				
		// One listener serves all four views registered in initListener, so the branch is chosen
		// by view id.
		switch (v.getId()) {
			case R.id.fragment_mobile_lib_list_map_tv_list:
				getpopupWindow();
				break;
			case R.id.fragment_mobile_lib_list_map_rel:
				intent.setClass(activity, MobileLibraryActivity.class);
				// temp_position is 0 or the index last chosen by a marker or a popup row.
				intent.putExtra("deviceId", list_lib.get(temp_position).getDeviceId());
				intent.putExtra("deviceName", list_lib.get(temp_position).getDeviceName());
				startActivity(intent);
				break;
			case R.id.zoom_lens_tv_plus:// 地图缩放
				zoomLevel = mBaiduMap.getMapStatus().zoom;
				// Zooming in is allowed only below level 20; at 20 or above the plus button is
				// disabled and a toast is shown.
				if (zoomLevel < 20) {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.zoomIn());
					// Both buttons are enabled again after a step, so a button disabled at one
					// limit works once the map moves back from it.
					zoom_lens_tv_plus.setEnabled(true);
					zoom_lens_tv_minus.setEnabled(true);
				} else {
					Toast.makeText(activity, "已经放至最大！", Toast.LENGTH_SHORT)
							.show();
					zoom_lens_tv_plus.setEnabled(false);
				}
				break;
			case R.id.zoom_lens_tv_minus:// 地图缩小
				zoomLevel = mBaiduMap.getMapStatus().zoom;
				// Zooming out is allowed only above level 4; at 4 or below the minus button is
				// disabled.
				if (zoomLevel > 4) {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.zoomOut());
					zoom_lens_tv_minus.setEnabled(true);
					zoom_lens_tv_plus.setEnabled(true);
				} else {
					Toast.makeText(activity, "已经缩至最小！",
							Toast.LENGTH_SHORT).show();
					zoom_lens_tv_minus.setEnabled(false);
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	* @Description: 隐藏地图上的缩放控件
	* @param mMapView
	*/
	private void hideZoomView(MapView mMapView) {
		
		// Finds the first ZoomControls child of the MapView and hides it, so only the custom zoom
		// buttons show.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		
	}
	
	/**
	* @Description: 点击图书馆列表弹出popwindow
	*/
	private void getpopupWindow() {
		
		// Works as a toggle: a showing popup is dismissed and dropped, otherwise a new one is
		// built.
		if (null != popupWindow && popupWindow.isShowing()) {// 如果已经创建
			popupWindow.dismiss();
			popupWindow = null;
			return;
		} else {
			initPopuptWindow2();
		}
		
	}
	
	/**
	* @Description: 创建并显示图书馆列表popwindow，点击条目时移动地图到对应图书馆
	*/
	protected void initPopuptWindow2() {
		
		// 获取自定义布局文件pop_window_dialog_public.xml的视图
		View popupWindow_view = activity.getLayoutInflater()
				.inflate(
						R.layout.
						pop_window_dialog_public,
						null, false);
		
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popupWindow_view,
				((width-16) * 72) / 125, 150, true);
		popupWindow.showAsDropDown(map_tv_list, 0, 0);// 设置layout在PopupWindow中显示的位置
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		
		// Any touch on the popup's content dismisses it; returning false leaves the touch
		// unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;

				}
				return false;
			}
		});
		
		
		LinearLayout pop_window_dialog_lin = (LinearLayout) popupWindow_view
				.findViewById(R.id.pop_window_dialog_lin);
		pop_window_dialog_lin.setBackgroundColor(getResources()
				.getColor(R.color.map));
		ListView pop_window_dialog_public_lv1 = (ListView) popupWindow_view
				.findViewById(R.id.pop_window_dialog_public_lv);
		//适配
		PopLibraryAdapter adapter = new PopLibraryAdapter(activity, list_lib);
		pop_window_dialog_public_lv1.setAdapter(adapter);
		
		pop_window_dialog_public_lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap selects that library as a marker tap would, then closes the popup.
				temp_position = position;
				getNewStatus(position);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
	}

}
