/*
 * Lists open-class entries built from NewsNoticeBean items, each row showing a cover image, title,
 * category and time. The screen width is read once in the constructor and used to size each newly
 * inflated cover. Views are then cached in a ViewHolder tag, and getView rebinds the text and
 * image for the item at that position.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class OpenClassAdapter extends BaseAdapter {

    private ArrayList<NewsNoticeBean> mList = new ArrayList<NewsNoticeBean>();
    private Context mContext;
    private LayoutInflater mInflater;
    private Intent intent;
    /**
     * Screen width in pixels, read once when the adapter is built and not updated afterwards.
     */
    private int width;

    public OpenClassAdapter(Context context,
                            ArrayList<NewsNoticeBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        width = ScreenUtils.getScreenWidth(mContext);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public NewsNoticeBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_open_class_listview, null);
            // 图片
            vh.iv = (ImageView) convertView.findViewById(R.id.activity_open_class_listview_iv_1);
            // The cover size is fixed at inflation as 4/25 by 6/25 of the screen width, using
            // integer arithmetic. At 1080 px that gives 172 × 259 px, from 4320/25 and 6480/25
            // truncated. The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv.getLayoutParams();
            params2.width = width * 4 / 25;
            params2.height = width * 6 / 25;
            vh.iv.setLayoutParams(params2);
            // 标题
            vh.title = (TextView) convertView.findViewById(R.id.activity_open_class_listview_tv_title);
            // 类型
            vh.sorts = (TextView) convertView.findViewById(R.id.activity_open_class_listview_tv_sorts);
            // 时间
            vh.time = (TextView) convertView.findViewById(R.id.activity_open_class_listview_tv_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        NewsNoticeBean bean = getItem(position);

        // An empty or null image URL sets the default cover directly; otherwise the URL goes to
        // the image loader together with that default drawable.
        if (TextUtils.isEmpty(bean.getImg())) {
            vh.iv.setImageResource(R.drawable.img_book_default);

        } else {
            ImageLoaderUtil.DisplayImage(bean.getImg(), vh.iv,
                    R.drawable.img_book_default);
        }
        // All three text fields are set on every bind, so a recycled row never keeps the previous
        // item's title, category or time.
        vh.title.setText(bean.getTitle());
        vh.sorts.setText(bean.getSorts());
        vh.time.setText(bean.getTime());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv;
        private TextView title;
        private TextView sorts;
        private TextView time;

    }

}
