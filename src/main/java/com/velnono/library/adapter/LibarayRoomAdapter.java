package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.NewsNoticeBean;

import java.util.ArrayList;

/**
 * Library room (e-book collections): one row per collection title.
 */
public class LibarayRoomAdapter extends BaseAdapter {

	private ArrayList<NewsNoticeBean> mList = new ArrayList<NewsNoticeBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public LibarayRoomAdapter(Context context, ArrayList<NewsNoticeBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsNoticeBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.activity_library_room_listview, null);
			vh.title = (TextView) convertView.findViewById(R.id.activity_library_room_listview_tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NewsNoticeBean bean = getItem(position);
		vh.title.setText(bean.getTitle());

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
	}
}
