/*
 * Binds NearByLibraryListBean entries to rows that show each entry's device name, recycling rows
 * through a holder kept in the view's tag.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.NearByLibraryListBean;

import java.util.ArrayList;

/**
 * Library guide: the libraries of the chosen city and area, by name.
 */
public class LibListAdapter extends BaseAdapter {

	private ArrayList<NearByLibraryListBean> mList = new ArrayList<NearByLibraryListBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public LibListAdapter(Context context, ArrayList<NearByLibraryListBean> list) {
		mContext = context;
		// Stored as given, so the adapter reflects the caller's current list after
		// notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NearByLibraryListBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; no stable id comes from the bean.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters of the row layout are not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.activity_guide_library_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.activity_guide_library_listview_tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NearByLibraryListBean bean = getItem(position);
		vh.name.setText(bean.getDeviceName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
	}
}
