/*
 * Binds MyMessageBean entries to rows that show title, content and creation time as they come from
 * the bean. Each inflated row has its three text views found once and stored in a holder on the
 * view's tag, which recycled rows reuse.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.MyMessageBean;

import java.util.ArrayList;

/**
 * My messages: title, content and time of each message.
 */
public class MyMassageAdapter extends BaseAdapter {

	private ArrayList<MyMessageBean> mList = new ArrayList<MyMessageBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public MyMassageAdapter(Context context, ArrayList<MyMessageBean> list) {
		mContext = context;
		// No copy is made; updates to the caller's list appear after notifyDataSetChanged.
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyMessageBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.activity_my_message_listview, null);
			vh.title = (TextView) convertView.findViewById(R.id.activity_my_message_listview_tv_title);
			vh.content = (TextView) convertView.findViewById(R.id.activity_my_message_listview_tv_content);
			vh.time = (TextView) convertView.findViewById(R.id.activity_my_message_listview_tv_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MyMessageBean bean = getItem(position);
		vh.title.setText(bean.getTitle());
		vh.content.setText(bean.getContent());
		// createtime is shown as the bean's string, without parsing or reformatting.
		vh.time.setText(bean.getCreatetime());

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
	}
}
