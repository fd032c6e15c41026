/*
 * Shows the library devices as a list and opens MobileLibraryActivity for the tapped row, passing
 * its deviceId and deviceName. Data arrives through the static setData, which stores the list and
 * calls show to build the adapter. The view and activity are kept in static fields so that these
 * static methods can reach the instance whose view was created most recently. onCreateView does
 * not call show, so setData must run after the view exists for the list to appear.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnono.library.R;
import com.velnono.library.activity.main.MobileLibraryActivity;
import com.velnono.library.adapter.MobileLibraryListAdapter;
import com.velnono.library.bean.LibDeviceBean;

import java.util.ArrayList;

/**
 * 
 * @ClassName: MobileLibraryListFragment
 * @Description: 移动图书馆列表的fragment
 *
 */
public class MobileLibraryListFragment extends Fragment{

	/**
	 * Static so that the static show can reach it; it is set in initView and cleared in
	 * onDestroyView.
	 */
	private static ListView lv;
	private static FragmentActivity activity;
	private View rootView;// 缓存Fragment view
	private int width;
	private int height;
	private static ArrayList<LibDeviceBean> device_list;
	private Intent intent;

	public MobileLibraryListFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		DisplayMetrics metric = new DisplayMetrics();
		  getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);//获取宽度
		  width = metric.widthPixels; // 屏幕宽度（像素）
		  height = metric.heightPixels; // 屏幕高度（像素）
		  activity = getActivity();
		  // The inflated view is cached across view recreations and inflated only the first time.
		  if(rootView == null){
			  rootView = inflater.inflate(R.layout.
					  fragment_mobile_lib_list, null);
		  }else{
			   // A cached view may still be attached to its old container, and a view with a
			   // parent cannot be added again, so it is detached first.
			   ViewGroup parent = (ViewGroup) rootView.getParent();
				if(parent!=null){
					parent.removeView(rootView);
				}
		  }
		  initView();
		  initListener();
		  intent = new Intent();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the statics only if they still belong to this fragment's activity, so a newer
		// instance's list view is not cleared.
		if(activity == getActivity()){
			lv = null;
			activity = null;
		}
	}
	
	/**
	* @Description: 初始化所有View
	*/
	private void initView() {
		
		lv = (ListView) rootView.findViewById(
				R.id.fragment_mobile_lib_list_lv);
		
	}
	
	/**
	* @Description: 初始化点击事件监听
	*/
	private void initListener() {
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				intent.setClass(activity, MobileLibraryActivity.class);
				// The row position indexes device_list directly, which holds because show builds
				// the adapter from this same list.
				intent.putExtra("deviceId", device_list.get(position).getDeviceId());
				intent.putExtra("deviceName", device_list.get(position).getDeviceName());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 
	* @Description: 接受数据
	* @param list
	 */
	public static void setData(ArrayList<LibDeviceBean> list){
		
		device_list = list;
		show();
				
	}
	
	/**
	* @Description: 为列表设置适配器
	*/
	protected static void show() {
		
		// With no list view yet, the list stays in device_list and nothing is drawn until the next
		// setData call.
		if(lv == null){
			return;
		}
		MobileLibraryListAdapter adapter = new MobileLibraryListAdapter(activity, device_list);
		lv.setAdapter(adapter);
		
	}
	
}
