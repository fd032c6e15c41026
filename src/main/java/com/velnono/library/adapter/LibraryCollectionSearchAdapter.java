/*
 * Fills a ListView with holding rows for a collection search. Every row shows the same fixed
 * status, library and room text rather than values from a BooksBean. The row count is fixed and
 * item lookups return placeholder values.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BooksBean;

import java.util.ArrayList;

public class LibraryCollectionSearchAdapter extends BaseAdapter {

	private ArrayList<BooksBean> mList;
	private Context mContext;
	private int mWidth;
	private LayoutInflater mInflater;

	public LibraryCollectionSearchAdapter(Context context, ArrayList<BooksBean> list, int width) {
		mContext = context;
		mList = list;
		mWidth = width;
		mInflater = LayoutInflater.from(mContext);
	}
	public LibraryCollectionSearchAdapter(Context context, int width) {
		mContext = context;
		mWidth = width;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Always six rows, whichever constructor was used and whatever the list holds.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// No backing object exists, so every caller of getItem receives null for any position, and
		// getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_libarary_catalog_listview, null);

			vh.state = (TextView) convertView.findViewById(R.id.activity_libarary_catalog_listview_tv_state);
			vh.where = (TextView) convertView.findViewById(R.id.activity_libarary_catalog_listview_tv_where);
			vh.address = (TextView) convertView.findViewById(R.id.activity_libarary_catalog_listview_tv_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Fixed labels written on every bind, so reused rows show the same three texts.
		vh.state.setText("预约");
		vh.where.setText("厦门图书馆");
		vh.address.setText("自助阅览室");

		return convertView;
	}

	private static class ViewHolder {
		private TextView state;
		private TextView where;
		private TextView address;
	}

}
