/*
 * Renders a delivery tracking timeline from EMSBean entries, one row per entry showing its station
 * text and time. The last row gets the red dot and loses its connecting line, and every other row
 * gets the normal dot. A new row is inflated on each call with convertView ignored, which is why
 * the else branch need not make the line visible again.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.EMSBean;

import java.util.ArrayList;
import java.util.List;

public class EMSAdapter extends BaseAdapter {
	private Context mContext;
	private List<EMSBean> mList;
	private LayoutInflater mInflater;

	public EMSAdapter(Context context, ArrayList<EMSBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Adds nothing beyond calling the BaseAdapter version.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		private ImageView img;
		private View view;
		private TextView tv_time, tv_title;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public EMSBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_ems_listview, null);
		vh.img = (ImageView) convertView
				.findViewById(R.id.activity_ems_listview_iv);
		vh.tv_title = (TextView) convertView
				.findViewById(R.id.activity_ems_listview_tv_title);
		vh.tv_time = (TextView) convertView
				.findViewById(R.id.activity_ems_listview_tv_time);
		vh.view = convertView
				.findViewById(R.id.activity_ems_listview_v);
		EMSBean bean = getItem(position);
		vh.tv_title.setText(bean.getAcceptStation());
		vh.tv_time.setText(bean.getAcceptTime());
		// With 5 entries only position 4 takes this branch. An empty list gives a count of 0, so
		// getView is not asked for rows.
		if (position == mList.size() - 1) {
			// 如果最后一个位置，红色圆点图片
			vh.img.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.dot_red_ems));
			// 如果最后一个位置，没有灰色竖条
			vh.view.setVisibility(View.GONE);
		} else {
			vh.img.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.dot_normal_ems));
		}
		return convertView;
	}
}
