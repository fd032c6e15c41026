/*
 * Binds a list of ordered books to rows that show the cover, title, unit price and quantity, and
 * opens ApplyRefundActivity with that row's order data when the row's button is tapped. The list
 * passed to the constructor is held by reference, so callers change it and then call
 * notifyDataSetChanged to redraw. Screen width is read once in the constructor and sizes every
 * cover. The status value is fixed for the adapter's life and picks which title view each row
 * shows.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.refund.ApplyRefundActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

/**
 * 图书订单详情
 */

public class OrderDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<BooksBean> mList;
    private LayoutInflater mInflater;
    private int width;
    /**
     * One Intent is shared by every row's click listener. Each click sets the target class and
     * writes the same four extra keys before starting the activity, so values from an earlier row
     * are always overwritten.
     */
    private Intent intent;
    /**
     * Order status supplied by the caller. Only the values 2 and 3 change the row layout in
     * getView.
     */
    private int status;

    public OrderDetailAdapter(Context mContext,
                              List<BooksBean> mList, int status) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.status = status;
        width = ScreenUtils.getScreenWidth(mContext);
        intent = new Intent();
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
    public BooksBean getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_ensure_order_listview, null);
            vh.img = (ImageView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_iv);
            // Cover size comes from screen width, multiplying before dividing so integer
            // truncation happens only once. On a 1080 px wide screen the image is 270 px wide and
            // 8640 / 25 = 345 px tall. The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.img.getLayoutParams();
            lp.width = width * 1 / 4;
            lp.height = width * 8 / 25;
            vh.img.setLayoutParams(lp);
            vh.tv_title1 = (TextView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_tv_title1);
            vh.lin_title1 = (LinearLayout) convertView
                    .findViewById(R.id.activity_ensure_order_listview_lin_title1);
            vh.tv_btn = (TextView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_tv_btn);
            vh.tv_title = (TextView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_tv_title);
            vh.tv_amount = (TextView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_tv_amount);
            vh.tv_num = (TextView) convertView
                    .findViewById(R.id.activity_ensure_order_listview_tv_num);
            convertView.setTag(vh);
        } else {
            // A recycled row reuses the holder saved with setTag. This skips the findViewById
            // lookups and the resize, which stay valid for that row.
            vh = (ViewHolder) convertView.getTag();
        }
        final BooksBean bean = mList.get(position);
        ImageLoaderUtil.DisplayImage(bean.getImgUrl(), vh.img,
                R.drawable.img_book_default);
        vh.tv_title.setText(bean.getBook_name());
        vh.tv_title1.setText(bean.getBook_name());
        // Price and count are shown exactly as stored, as strings after a currency sign or an x
        // plus a space. For example, a bookNum of "2" shows as x, a space, then 2.
        vh.tv_amount.setText("\u00a5\u2000"+bean.getUntiprice());
        vh.tv_num.setText("x\u2000"+bean.getBookNum());
        // For status 2 or 3 the lin_title1 block replaces the plain title. Because status never
        // changes, every row of one adapter takes the same branch.
        if (status == 2 || status == 3) {
            vh.lin_title1.setVisibility(View.VISIBLE);
            vh.tv_title.setVisibility(View.GONE);
        }
        // The listener is set on every bind, not only when the row is inflated, so a recycled
        // row's button uses the bean of the position it now shows.
        vh.tv_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.setClass(mContext, ApplyRefundActivity.class);
                // orderId is put as an int extra, while orderBookId, price and num are put as
                // strings, so the receiving activity must read each with the matching type.
                intent.putExtra("orderId", bean.getOrderId());
                intent.putExtra("orderBookId", bean.getOrderBookId());
                intent.putExtra("price", bean.getUntiprice());
                intent.putExtra("num", bean.getBookNum());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private ImageView img;
        private TextView tv_title, tv_title1, tv_amount, tv_num, tv_btn;
        private LinearLayout lin_title1;
    }

}
