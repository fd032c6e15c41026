/*
 * Lists score entries in the account bill detail row layout, each row showing the entry name,
 * creation time and signed amount. Views are inflated once per row and cached in a ViewHolder tag.
 * The money view's own text colors are saved at that point, so getView can switch between green
 * for non-negative amounts and those saved colors for negative ones.
 */
package com.velnono.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.ScoreBean;

import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyScoreAdapter extends BaseAdapter {

    private List<ScoreBean> mList;
    private Context mContext;
    private Boolean mIs_manage;

    public MyScoreAdapter(Context context, List<ScoreBean> list) {
        mContext = context;
        mList = list;

    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public ScoreBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {

            vh = new ViewHolder();
            convertView = LayoutInflater
                    .from(mContext).inflate(R.layout.activity_my_account_bill_detail_listview, null);

            // 名称
            vh.title = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_title);
            // 时间
            vh.create_time = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_create_time);
            // 钱
            vh.money = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_money);
            // These colors are captured before any change, so they hold the layout's own colors.
            // Negative rows restore them; without that, a recycled row once turned green would
            // stay green.
            vh.moneyColors = vh.money.getTextColors();

            vh.rmb = (TextView) convertView.findViewById(R.id.activity_my_account_bill_detail_listview_tv_rmb);


            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        ScoreBean bean = mList.get(position);
        vh.title.setText(bean.getIntegralNm());
        vh.create_time.setText(bean.getCreatetimeStr());
        // The rows show scores rather than money, so the currency view of the layout is hidden on
        // every bind.
        vh.rmb.setVisibility(View.GONE);
        // The pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5
        // and 10.0 shows as 10.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Zero counts as non-negative and is shown in green.
        if (bean.getIntegral() >= 0) {
            vh.money.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            vh.money.setTextColor(vh.moneyColors);
        }


        // The leading U+2000 en quad puts a fixed space before the number.
        vh.money.setText("\u2000" + decimalFormat.format(bean.getIntegral()));


        return convertView;
    }


    private static class ViewHolder {
        // 标题
        private TextView title;
        //创建时间
        private TextView create_time;
        // 积分
        private TextView money;

        private ColorStateList moneyColors;

        private TextView rmb;

    }
}
