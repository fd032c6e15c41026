/*
 * Binds a list of bill entries to list rows, showing each entry's product type, creation time and
 * amount. getView inflates a row only when no view is offered for reuse. It caches the row's four
 * text views in a ViewHolder stored as the view's tag. On reuse it takes the holder back from the
 * tag before filling it from the entry at that position.
 */
package com.velnono.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BillDetailBean;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyAccountBillDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<BillDetailBean> mList;
	private Boolean mIs_manage;

	public MyAccountBillDetailAdapter(Context context, List<BillDetailBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BillDetailBean getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_account_bill_detail_listview, null);
			vh.title = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_title);
			vh.create_time = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_create_time);
			vh.money = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_money);
			vh.rmb = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_rmb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BillDetailBean bean = mList.get(position);
		vh.title.setText(bean.getProduct_type());
		vh.create_time.setText(bean.getCreate_time());
		// Entries with a negative amount get both the amount and the currency label tinted green,
		// so -5.0 turns green. Non-negative amounts leave the colors untouched here.
		if(bean.getMoney()<0){
			vh.rmb.setTextColor(mContext.getResources().getColor(R.color.green));
			vh.money.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		// The amount is shown through string concatenation after a U+2000 en quad space, so the
		// double's text form such as -5.0 follows that leading space.
		vh.money.setText("\u2000"+bean.getMoney());
		return convertView;
	}

	/**
	 * Keeps a row's views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		private TextView title, create_time, money, rmb;
	}

}
