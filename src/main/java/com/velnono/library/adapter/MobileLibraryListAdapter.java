/*
 * Binds LibDeviceBean entries to rows with three text fields: name, address, and a distance string
 * taken ready-made from the bean. Rows are recycled; the three views are looked up once per
 * inflated row and kept in a holder set as the view's tag.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.LibDeviceBean;

import java.util.ArrayList;

/**
 * Mobile library devices: name, address and distance of each device.
 */
public class MobileLibraryListAdapter extends BaseAdapter {

	private ArrayList<LibDeviceBean> mList = new ArrayList<LibDeviceBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MobileLibraryListAdapter(Context context, ArrayList<LibDeviceBean> list) {
		mContext = context;
		// Held by reference, so the caller refreshes the list by changing it and calling
		// notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LibDeviceBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_mobile_lib_list_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.fragment_mobile_lib_list_listview_tv_name);
			vh.address = (TextView) convertView.findViewById(R.id.fragment_mobile_lib_list_listview_tv_address);
			vh.distance = (TextView) convertView.findViewById(R.id.fragment_mobile_lib_list_listview_tv_distance);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		LibDeviceBean bean = getItem(position);
		vh.name.setText(bean.getDeviceName());
		vh.address.setText(bean.getAddress());
		// The distance is shown as the bean's formatted string; this adapter does no unit or
		// number formatting.
		vh.distance.setText(bean.getDistanceStr());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private TextView address;
		private TextView distance;
	}
}
