/*
 * Binds a list of SortModel entries to rows that show only each entry's name, reusing recycled
 * rows through a holder stored as the view's tag.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.view.sortlistview.SortModel;

import java.util.ArrayList;

/**
 * Hot cities of the city picker, by name.
 */
public class CityListAdapter extends BaseAdapter {

	private ArrayList<SortModel> mList = new ArrayList<SortModel>();
	private Context mContext;
	private LayoutInflater mInflater;

	public CityListAdapter(Context context, ArrayList<SortModel> list) {
		mContext = context;
		// Kept by reference, not copied, so changes the caller makes to this list show once
		// notifyDataSetChanged is called.
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SortModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		// A new row is inflated only when no recycled view is offered; a recycled view already
		// carries its holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_city_location_hot_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.activity_city_location_hot_listview_tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		SortModel bean = getItem(position);
		vh.name.setText(bean.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
	}
}
