/*
 * Lists coupons, one row per CouponsBean. Row views are inflated once and cached in a ViewHolder
 * tag, and getView then writes the coupon's reduce amount and remark into the row.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.CouponsBean;

import java.util.List;

public class MyVoucherAdapter extends BaseAdapter {

    /**
     * This is the caller's list, which getCount, getItem and getView read at call time; call
     * notifyDataSetChanged after changing it.
     */
    private List<CouponsBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MyVoucherAdapter(Context context, List<CouponsBean> list) {
        mContext = context;
        mList = list;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public CouponsBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is kept only for a newly inflated row; a recycled row takes the holder
        // from its tag instead.
        ViewHolder vh = new ViewHolder();
        CouponsBean bean;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_voucher_listview, null);

            vh.lin = (LinearLayout) convertView.findViewById(R.id.activity_voucher_listview_lin);

            vh.tv_money = (TextView) convertView.findViewById(R.id.activity_voucher_listview_money);

            vh.tv_remo = (TextView) convertView.findViewById(R.id.activity_voucher_listview_remo);

            vh.tv_time = (TextView) convertView.findViewById(R.id.activity_voucher_listview_time);

            vh.tv_status = (TextView) convertView.findViewById(R.id.activity_voucher_listview_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        bean = getItem(position);

        // Concatenating with an empty string turns either value into text whatever its type, so a
        // null remark would show as the word null.
        vh.tv_money.setText("" + bean.getReduce());
        vh.tv_remo.setText("" + bean.getRemo());

        return convertView;
    }

    // 缓存类
    private static class ViewHolder {

        private LinearLayout lin;

        private TextView tv_time;//显示  到期

        private TextView tv_money;//显示 多少钱

        private TextView tv_remo;//显示  备注

        private TextView tv_status;// 优惠卷目前的状态
    }
}
