/*
 * Binds LibDeviceBean entries to single-line drop-down rows, choosing per row between the library
 * name and the device name. PopDeviceadAdapter inherits this behaviour unchanged.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.LibDeviceBean;

import java.util.ArrayList;

/**
 * Drop-down list of the places on the map: libraries (libNm) or mobile library devices (deviceName).
 */
public class PopLibraryAdapter extends BaseAdapter {

	private ArrayList<LibDeviceBean> mList = new ArrayList<LibDeviceBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public PopLibraryAdapter(Context context, ArrayList<LibDeviceBean> list) {
		mContext = context;
		// Held by reference, so the popup reflects the caller's list after notifyDataSetChanged.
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
			convertView = mInflater.inflate(R.layout.pop_window_dialog_public_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.pop_window_dialog_public_listview_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		LibDeviceBean bean = getItem(position);
		// An empty or null libNm falls back to deviceName: a bean with libNm X shows X, and a bean
		// without one shows its device name.
		vh.name.setText(TextUtils.isEmpty(bean.getLibNm()) ? bean.getDeviceName() : bean.getLibNm());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
	}
}
