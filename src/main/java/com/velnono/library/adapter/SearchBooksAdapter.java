/*
 * Renders book search results and highlights the keyword with a font tag parsed by Html.fromHtml.
 * The keyword is highlighted in the title, or in the author when the title lacks it. The keyword
 * is fixed at construction and the list is held by reference, so to update results a caller
 * changes mList and calls notifyDataSetChanged. Each bind also hides the order block and the
 * second image, which these rows do not show.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 图书搜索列表
 */

public class SearchBooksAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BooksBean> mList = new ArrayList<BooksBean>();
    private LayoutInflater mInflater;
    private int width;
    /**
     * Search keyword. It must not be null, because getView passes it to replace and contains for
     * every row.
     */
    private String mKeyword;

    public SearchBooksAdapter(Context context, ArrayList<BooksBean> list,
                              String keyword) {
        mContext = context;
        mList = list;
        this.mKeyword = keyword;
        mInflater = LayoutInflater.from(mContext);
        width = ScreenUtils.getScreenWidth(mContext);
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
            convertView = mInflater.inflate(R.layout.book_listview, null);
            vh.book_listview_iv_1 = (ImageView) convertView
                    .findViewById(R.id.book_listview_iv_1);
            // The cover is 4/25 of screen width wide and 6/25 of it tall, keeping a 2:3 ratio. For
            // example, it is 172 by 259 px on a 1080 px screen after integer truncation.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.book_listview_iv_1
                    .getLayoutParams();
            lp.width = width * 4 / 25;
            lp.height = width * 6 / 25;
            vh.book_listview_iv_1.setLayoutParams(lp);
            vh.book_listview_iv_2 = (ImageView) convertView
                    .findViewById(R.id.book_listview_iv_2);
            vh.book_listview_tv_name = (TextView) convertView
                    .findViewById(R.id.book_listview_tv_name);
            vh.book_listview_tv_author = (TextView) convertView
                    .findViewById(R.id.book_listview_tv_author);
            vh.book_listview_tv_publish_house = (TextView) convertView
                    .findViewById(R.id.book_listview_tv_publish_house);
            vh.book_listview_lin_order = (LinearLayout) convertView
                    .findViewById(R.id.book_listview_lin_order);
            vh.book_listview_lin_iv_2 = (LinearLayout) convertView
                    .findViewById(R.id.book_listview_lin_iv_2);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BooksBean bookBean = getItem(position);
        ImageLoaderUtil.DisplayImage(bookBean.getImgUrl(),
                vh.book_listview_iv_1, R.drawable.img_book_default);
        // An empty keyword leaves the title plain. Replacing an empty string would insert the font
        // tag between every character.
        if (!"".equals(mKeyword)) {
            vh.book_listview_tv_name
                    .setText(Html.fromHtml(bookBean.getBook_name().replace(
                            mKeyword, "<font color=#20b3c7>" + mKeyword + "</font>")));
        } else {
            vh.book_listview_tv_name.setText(bookBean.getBook_name());
        }
        // The author is highlighted only when the title lacks the keyword, so a match is marked in
        // just one place. For the keyword Java, the title Java Basics is highlighted and its
        // author stays plain. For a title without Java, the author's occurrences are highlighted.
        // An empty keyword is contained in every title, so authors then stay plain.
        if (bookBean.getBook_name().contains(mKeyword)) {
            vh.book_listview_tv_author.setText(bookBean.getBookAuthor());
        } else {
            vh.book_listview_tv_author
                    .setText(Html.fromHtml(bookBean.getBookAuthor().replace(
                            mKeyword, "<font color=#20b3c7>" + mKeyword + "</font>")));
        }
        vh.book_listview_tv_publish_house.setText(bookBean.getPublish());
        // These are reset on every bind, so rows, including recycled ones, never show the order
        // block, the second image or a selected state.
        vh.book_listview_lin_order.setVisibility(View.GONE);
        vh.book_listview_lin_iv_2.setVisibility(View.INVISIBLE);
        vh.book_listview_iv_2.setSelected(false);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView book_listview_iv_1, book_listview_iv_2;
        private TextView book_listview_tv_name, book_listview_tv_author,
                book_listview_tv_publish_house;
        private LinearLayout book_listview_lin_order, book_listview_lin_iv_2;
    }

}
