/*
 * Binds LibraryCardBean entries to single-line drop-down rows, using the same popup row layout as
 * PopLibraryAdapter. Each row takes its text from the bean: the library name when present,
 * otherwise the card style with its price.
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
import com.velnono.library.bean.LibraryCardBean;

import java.util.ArrayList;

/**
 * Drop-down list of the library card form: either the libraries (lib_name) or the card styles
 * (card_style and price, as the form shows the chosen one).
 */
public class PopdAdapter extends BaseAdapter {

	private ArrayList<LibraryCardBean> mList = new ArrayList<LibraryCardBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public PopdAdapter(Context context, ArrayList<LibraryCardBean> list) {
		mContext = context;
		// Held by reference; the caller changes its contents and calls notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LibraryCardBean getItem(int position) {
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

		LibraryCardBean bean = getItem(position);
		// A bean with an empty or null lib_name is treated as a card style: style S with price 30
		// renders as S, an ideographic space, then 30元.
		if (TextUtils.isEmpty(bean.getLib_name())) {
			vh.name.setText(bean.getCard_style() + "\u3000" + bean.getCard_style_price() + "元");
		} else {
			vh.name.setText(bean.getLib_name());
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
	}
}
