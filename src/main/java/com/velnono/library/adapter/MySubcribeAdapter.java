/*
 * Shows the user's subscribed books as rows with a cover, title, author, publisher and an
 * unsubscribe button. Views are inflated once and cached in a ViewHolder tag, and getView rebinds
 * each row from the book at that position. A missing image URL falls back to a default cover, and
 * a missing author or publisher falls back to empty text, so recycled rows lose old values.
 * Tapping the button shows the book's title in a toast and opens LibraryCatalogSearchActivity; the
 * list itself is left as it is.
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
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.search.LibraryCatalogSearchActivity;
import com.velnono.library.bean.SearchBookBean;
import com.velnono.library.util.ImageLoaderUtil;

import java.util.ArrayList;

public class MySubcribeAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, which the adapter then shares with its
     * owner.
     */
    private ArrayList<SearchBookBean> mList = new ArrayList<SearchBookBean>();
    private Context mContext;
    private LayoutInflater mInflater;
    private Intent intent;

    public MySubcribeAdapter(Context context,
                             ArrayList<SearchBookBean> list) {
        mContext = context;
        mList = list;
        // The inflater is built once here and reused for every new row.
        mInflater = LayoutInflater.from(mContext);

    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public SearchBookBean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.book_listview, null);
           // 书的图片
            vh.book_listview_iv_1 = (ImageView) convertView.findViewById(R.id.book_listview_iv_1);
            // 书的名字
            vh.book_listview_tv_name = (TextView) convertView.findViewById(R.id.book_listview_tv_name);
            // 作者
            vh.book_listview_tv_author = (TextView) convertView.findViewById(R.id.book_listview_tv_author);
            // 出版社
            vh.book_listview_tv_publish_house = (TextView) convertView.findViewById(R.id.book_listview_tv_publish_house);
            // 退订
            vh.book_listview_tv_cancle = (TextView) convertView.findViewById(R.id.book_listview_tv_cancle);


            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        SearchBookBean bookBean = getItem(position);

        // An empty or null URL sets the default cover directly instead of going through the image
        // loader.
        if (TextUtils.isEmpty(bookBean.getImg())) {
            vh.book_listview_iv_1.setImageResource(R.drawable.img_book_default);

        } else {
            ImageLoaderUtil.DisplayImage(bookBean.getImg(), vh.book_listview_iv_1,
                    R.drawable.img_book_default);
        }


        vh.book_listview_tv_name.setText(bookBean.getTitle());

        // Setting an empty string clears text left from the previous book on a recycled row.
        if (TextUtils.isEmpty(bookBean.getBook_author())) {
            vh.book_listview_tv_author.setText("");
        } else {
            vh.book_listview_tv_author.setText(bookBean.getBook_author());
        }

        if (TextUtils.isEmpty(bookBean.getPubli_house())) {
            vh.book_listview_tv_publish_house.setText("");
        } else {
            vh.book_listview_tv_publish_house.setText(bookBean.getPubli_house());
        }

        // The button is made visible on every bind, whatever state a recycled row left it in.
        vh.book_listview_tv_cancle.setVisibility(View.VISIBLE);
        //退订
       vh.book_listview_tv_cancle.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Toast.makeText(mContext,mList.get(position).getTitle(),Toast.LENGTH_SHORT).show();
               //到  图书馆检索页面
               intent = new Intent();
               intent.setClass(mContext,LibraryCatalogSearchActivity.class);
               mContext.startActivity(intent);
           }
       });
        return convertView;
    }


    private static class ViewHolder {
        // 书的图片
        private ImageView book_listview_iv_1;
        // 书的名字
        private TextView book_listview_tv_name;
        // 作者
        private TextView book_listview_tv_author;
        // 出版社
        private TextView book_listview_tv_publish_house;
        // 退订
        private TextView book_listview_tv_cancle;
        //去订阅
        private TextView book_listview_tv_order;
    }

}
