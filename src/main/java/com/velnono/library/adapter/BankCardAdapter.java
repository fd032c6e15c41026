/*
 * Binds a list of card entries to rows that show the bank name with the card's last four digits,
 * plus a ring icon whose look follows the entry's selected flag. Rows are recycled: a new row gets
 * its views looked up once and stored in a ViewHolder tag, and a reused row takes them back from
 * that tag.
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
import com.velnono.library.bean.CardInfoBean;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {

	private Context mContext;
	private List<CardInfoBean> mList;
	private LayoutInflater mInflater;

	public BankCardAdapter(Context context, List<CardInfoBean> list) {
		super();
		mContext = context;
		mList = list;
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
	public CardInfoBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_bank_card_other_listview, null);
			vh.card_info = ((TextView) convertView.findViewById(R.id.activity_bank_card_other_listview_tv));
			vh.img = ((ImageView) convertView.findViewById(R.id.activity_bank_card_other_listview_iv));
			vh.divider_view = convertView.findViewById(R.id.activity_bank_card_other_listview_v);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		CardInfoBean bean = getItem(position);
		// The card string needs at least four characters, since substring(b - 4, b) throws
		// otherwise; for "12345678" b is 8 and the row shows "5678".
		int b = bean.getBankCard().length();
		vh.card_info.setText(bean.getBankNm() + "(" + bean.getBankCard().substring((b - 4), b) + ")");
		// Both branches set the icon and the divider, so a recycled row never keeps the look of
		// its previous entry.
		if (bean.getSelected()) {
			vh.img.setImageResource(R.drawable.img_ring_green);
			vh.divider_view.setBackgroundResource(R.color.bg_color);
		} else {
			vh.img.setImageResource(R.drawable.img_ring_default);
			vh.divider_view.setBackgroundResource(R.color.white_pure);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView card_info;
		private ImageView img;
		private View divider_view;
	}

}
