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
 * Drop-down list of the library's devices (where to pick up an ordered book).
 */
public class PopDeviceadAdapter extends BaseAdapter {

	private ArrayList<LibDeviceBean> mList = new ArrayList<LibDeviceBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public PopDeviceadAdapter(Context context, ArrayList<LibDeviceBean> list) {
		mContext = context;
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
		vh.name.setText(bean.getDeviceName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
	}
}
