/*
 * Shows the libraries that match a guide search, one row per NearByLibraryListBean with name,
 * address and phone. The search keyword given at construction is highlighted inside each name.
 * This is done by wrapping the keyword in an HTML font tag and rendering the result with
 * Html.fromHtml.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.NearByLibraryListBean;

import java.util.ArrayList;

public class LibraryGuideSearchDetailAdapter extends BaseAdapter {

	private ArrayList<NearByLibraryListBean> mList = new ArrayList<NearByLibraryListBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private String mKeyword;

	public LibraryGuideSearchDetailAdapter(Context context, ArrayList<NearByLibraryListBean> list, String keyword) {
		mContext = context;
		mList = list;
		mKeyword = keyword;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_guide_library_search_detail_listview, null);

			vh.name = (TextView) convertView.findViewById(R.id.activity_guide_library_search_detail_listview_tv_name);
			vh.address = (TextView) convertView.findViewById(R.id.activity_guide_library_search_detail_listview_tv_address);
			vh.phone = (TextView) convertView.findViewById(R.id.activity_guide_library_search_detail_listview_tv_phone);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NearByLibraryListBean bean = getItem(position);
		//找到关键字成淡绿色
		vh.name.setText(Html.fromHtml(bean.getDeviceName().replace(mKeyword, "<font color=#20b3c7>" + mKeyword + "</font>")));
		vh.address.setText(bean.getDeviceAdress());
		vh.phone.setText(bean.getTel());

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private TextView address;
		private TextView phone;
	}
}
