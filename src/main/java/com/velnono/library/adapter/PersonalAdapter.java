/*
 * Shows a list of BookRoomBean entries. Each row has a picture sized from screen width, the brNm
 * name, the num count in parentheses and the remo text. Rows are recycled through a ViewHolder
 * kept in the view's tag, and the list given to the constructor is read directly on each getCount
 * and getView call.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BookRoomBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class PersonalAdapter extends BaseAdapter {
    private Context mContext;
    private Object mInflater;
    private ArrayList<BookRoomBean> mList;
    /**
     * Screen width in pixels, read once at construction and not refreshed afterwards.
     */
    private int width;

    public PersonalAdapter(Context context, ArrayList<BookRoomBean> list) {
        mContext = context;
        mList = list;
        width = ScreenUtils.getScreenWidth(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BookRoomBean getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.personal_listview, null);
            vh.pesonal_listview_iv = (ImageView) view
                    .findViewById(R.id.pesonal_listview_iv);
            // The picture is 3/20 of screen width wide and 1/5 of it tall, for example 162 by 216
            // px on a 1080 px screen. The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.pesonal_listview_iv
                    .getLayoutParams();
            lp.width = width * 3 / 20;
            lp.height = width * 1 / 5;
            vh.pesonal_listview_iv.setLayoutParams(lp);
            vh.pesonal_listview_tv_name = (TextView) view
                    .findViewById(R.id.pesonal_listview_tv_name);
            vh.pesonal_listview_tv_num = (TextView) view
                    .findViewById(R.id.pesonal_listview_tv_num);
            vh.pesonal_listview_tv_content = (TextView) view
                    .findViewById(R.id.pesonal_listview_tv_content);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Binding runs for both new and recycled rows, so the image and all three texts are
        // rewritten on every call and no stale values remain.
        BookRoomBean bean = mList.get(position);
        ImageLoaderUtil.DisplayImage(bean.getPic(), vh.pesonal_listview_iv,
                R.drawable.img_book_default);
        vh.pesonal_listview_tv_name.setText(bean.getBrNm());
        // num is a string shown as given inside parentheses, so "12" becomes (12).
        vh.pesonal_listview_tv_num.setText("(" + bean.getNum() + ")");
        vh.pesonal_listview_tv_content.setText(bean.getRemo());
        return view;
    }

    public static class ViewHolder {
        private ImageView pesonal_listview_iv;
        private TextView pesonal_listview_tv_name, pesonal_listview_tv_num,
                pesonal_listview_tv_content;
    }
}
