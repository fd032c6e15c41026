/*
 * Binds a list of book comment-activity records to list rows that show a cover, the book's title,
 * its author and a comment count. The constructor keeps the caller's list by reference and reads
 * the screen width once. getView inflates a row only when no recycled view is offered, sizes the
 * cover from that width and caches the looked-up views in a ViewHolder tag. It then fills every
 * row from the bean at its position.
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
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class BookClubCommentDynamicAdapter extends BaseAdapter {
    private List<BookComentDynamicBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Screen width in pixels, read only once in the constructor, so every row is sized from the
     * same value.
     */
    private int width;

    public BookClubCommentDynamicAdapter(Context mContext,
                                         List<BookComentDynamicBean> mList) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        width= ScreenUtils.getScreenWidth(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BookComentDynamicBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_book_club_comment_dynamic_listview, null);
            vh.iv_book = (ImageView) convertView
                    .findViewById(R.id.fragment_book_club_comment_dynamic_listview_iv_1);
            // The cast requires the cover's parent in the row layout to be a LinearLayout. Sizing
            // happens once per inflated row and is kept when the row is recycled. On a 1080-pixel
            // screen the cover becomes 172 by 259 (4320/25 and 6480/25, truncated), a 2:3 shape.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv_book
                    .getLayoutParams();
            params2.width = width * 4 / 25;
            params2.height = width * 6 / 25;
            vh.iv_book.setLayoutParams(params2);

            vh.book_name = (TextView) convertView.findViewById(R.id.fragment_book_club_comment_dynamic_listview_tv_name);
            vh.author = (TextView) convertView.findViewById(R.id.fragment_book_club_comment_dynamic_listview_tv_author);
            vh.comment_num = (TextView) convertView.findViewById(R.id.fragment_book_club_comment_dynamic_listview_tv_comment);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Data is rebound on every call, including for recycled rows, so a reused view never shows
        // the previous item's texts or cover. The default book drawable is passed to the image
        // loader alongside the URL.
        BookComentDynamicBean bean = mList.get(position);
        ImageLoaderUtil.DisplayImage(bean.getImg_book(), vh.iv_book, R.drawable.img_book_default);
        vh.author.setText(bean.getAuthor());
        vh.book_name.setText(bean.getBook_name());
        vh.comment_num.setText(bean.getNum());
        return convertView;
    }
    private static class ViewHolder {
        private ImageView iv_book;
        private TextView book_name;
        private TextView author;
        private TextView comment_num;
    }
}
