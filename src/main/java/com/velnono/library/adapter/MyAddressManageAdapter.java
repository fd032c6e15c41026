/*
 * Binds saved addresses to list rows, showing name, phone, a joined address line, a
 * default-address marker and a selection icon. The owner switches mode by calling
 * notifyDataSetChanged(Boolean). That call stores the flag and redraws the visible rows, so
 * getView can show or hide the icon. Rows are recycled through a ViewHolder kept in each view's
 * tag.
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
import com.velnono.library.bean.MyAddressBean;

import java.util.List;

public class MyAddressManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyAddressBean> mList;
	private Boolean mIs_manage;

	/**
	 * is_manage is unboxed in getView, so it must not be null by the time rows are drawn.
	 */
	public MyAddressManageAdapter(Context context, List<MyAddressBean> list, Boolean is_manage) {
		this.mContext = context;
		this.mList = list;
		this.mIs_manage = is_manage;
	}

	public void notifyDataSetChanged(Boolean is_manage) {
		this.mIs_manage = is_manage;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyAddressBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_address_manage_listview, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.activity_my_address_manage_listview_iv);
			vh.name = (TextView) convertView.findViewById(R.id.activity_my_address_manage_listview_tv_name);
			vh.phone = (TextView) convertView.findViewById(R.id.activity_my_address_manage_listview_tv_phone);
			vh.normal = (TextView) convertView.findViewById(R.id.activity_my_address_manage_listview_tv_default);
			vh.address = (TextView) convertView.findViewById(R.id.activity_my_address_manage_listview_tv_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyAddressBean bean = mList.get(position);
		vh.name.setText(bean.getName());
		vh.phone.setText(bean.getPhone());
		// Province, city, area and street are joined with no separator, so the parts "A", "B", "C"
		// and "12 Road" display as "ABC12 Road".
		vh.address.setText(bean.getProvince() + bean.getCity() + bean.getArea() + bean.getAddress());
		if (mIs_manage) {
			vh.iv.setVisibility(View.VISIBLE);
		} else {
			vh.iv.setVisibility(View.GONE);
		}
		// The selected state is copied from the entry on every bind, even while the icon is
		// hidden, so a recycled row shows the current entry's selection.
		vh.iv.setSelected(bean.getIs_selected());
		// Only an isMr of exactly 1 shows the default marker; any other value hides it.
		if (bean.getIsMr() == 1) {
			vh.normal.setVisibility(View.VISIBLE);
		} else {
			vh.normal.setVisibility(View.GONE);

		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView name, phone, address, normal;
		private ImageView iv;

	}

}
