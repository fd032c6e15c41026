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
 * All cities of the city picker, sorted by letter; the first city of each letter shows the letter
 * above it (not in search results, where isSearch is true).
 */
public class CityLocationListAdapter extends BaseAdapter {

	private ArrayList<SortModel> mList = new ArrayList<SortModel>();
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isSearch;

	public CityLocationListAdapter(Context context, ArrayList<SortModel> list, boolean isSearch) {
		mContext = context;
		mList = list;
		this.isSearch = isSearch;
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
		return position;
	}

	/** First position of the cities filed under the letter, -1 if none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (mList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_city_location_listview, null);
			vh.letter = (TextView) convertView.findViewById(R.id.activity_city_location_listview_tv_letter);
			vh.name = (TextView) convertView.findViewById(R.id.activity_city_location_listview_tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		SortModel bean = getItem(position);
		// the letter heading goes above the first city filed under it
		if (!isSearch && position == getPositionForSection(bean.getSortLetters().charAt(0))) {
			vh.letter.setText(bean.getSortLetters());
			vh.letter.setVisibility(View.VISIBLE);
		} else {
			vh.letter.setVisibility(View.GONE);
		}
		vh.name.setText(bean.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView letter;
		private TextView name;
	}
}
