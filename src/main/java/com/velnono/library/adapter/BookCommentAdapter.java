/*
 * Binds comment records to rows showing a book cover, the comment's time and text, the book's
 * title and author, and a control that opens that book's detail screen. A row is inflated only
 * when no recycled view is offered. The cover is sized from the screen width read once in the
 * constructor, and the looked-up views are cached in a ViewHolder tag. Each bind refills all texts
 * and replaces the click listener, so the listener always refers to the bean currently shown in
 * that row.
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
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class BookCommentAdapter extends BaseAdapter {
    private List<BookComentDynamicBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int width;

    public BookCommentAdapter(Context mContext,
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_book_comment_listview, null);
            vh.iv_book = (ImageView) convertView
                    .findViewById(R.id.activity_book_comment_listview_iv_book);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv_book
                    .getLayoutParams();
            // Integer math multiplies before dividing. A 1080-pixel width gives 4320/25 = 172 wide
            // and 6480/25 = 259 high, roughly a 2:3 cover. The cast needs the cover's parent to be
            // a LinearLayout.
            params2.width = width * 4 / 25;
            params2.height = width * 6 / 25;
            vh.iv_book.setLayoutParams(params2);

            vh.tv_time = (TextView) convertView.findViewById(R.id.activity_book_comment_listview_tv_time);
            vh.tv_content= (TextView) convertView.findViewById(R.id.activity_book_comment_listview_tv_content);
            vh.tv_book_name= (TextView) convertView.findViewById(R.id.activity_book_comment_listview_tv_book_name);
            vh.tv_author= (TextView) convertView.findViewById(R.id.activity_book_comment_listview_tv_author);
            vh.tv_view= (TextView) convertView.findViewById(R.id.activity_book_comment_listview_tv_view);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listener below can capture this row's bean.
        final BookComentDynamicBean bean = mList.get(position);

        ImageLoaderUtil.DisplayImage(bean.getImg_book(), vh.iv_book, R.drawable.img_book_default);
        vh.tv_time.setText(bean.getTime());
        vh.tv_content.setText(bean.getContent());
        vh.tv_book_name.setText(bean.getBook_name());
        vh.tv_author.setText(bean.getAuthor());
        // The listener is set anew on every bind, not once at inflation. A listener kept from
        // inflation would still point at the bean the recycled row first showed.
        vh.tv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen receives the book id under the extra key "id". The
                // constructor's Context must be able to start activities: a non-Activity context
                // would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
                intent.setClass(mContext, LibraryBookDetailActivity.class);
                intent.putExtra("id", bean.getBook_id());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Holds the six views looked up once per inflated row and reused through the row's tag.
     */
    private static class ViewHolder {
        private ImageView iv_book;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_book_name;
        private TextView tv_author;
        private TextView tv_view;

    }
}
