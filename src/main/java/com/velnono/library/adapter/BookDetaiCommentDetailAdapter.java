/*
 * Binds comment records to rows with a circular avatar, user name, time, text, an optional star
 * rating and a load-more link on the last row. getView ignores convertView and inflates and sizes
 * a fresh row on every call, so a visibility left at the layout's default never carries over from
 * another item. The caller passes the total comment count, the Handler to notify when more are
 * wanted, and an index. An index of 1 hides the rating bar on every row.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class BookDetaiCommentDetailAdapter extends BaseAdapter {
    private List<BookComentDynamicBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int width;
    private Handler mHandler;
    private String mReplyId;
    private String str;
    /**
     * Total comment count given by the caller. It is compared with mList's size to decide whether
     * the load-more link appears.
     */
    private int mTotal;
    private int index;

    public BookDetaiCommentDetailAdapter(Context mContext,
                                         List<BookComentDynamicBean> mList, int total, Handler Hander,int index) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.mTotal = total;
        this.mHandler = Hander;
        this.index = index;
        width = ScreenUtils.getScreenWidth(mContext);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        // A new row is built on every call, so convertView is never reused. Each bind therefore
        // pays for a full inflate and view lookup.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_comment_detail_listview, null);
        vh.iv_headIcon = (ImageView) view
                .findViewById(R.id.activity_comment_detail_listview_iv_headicon);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.iv_headIcon
                .getLayoutParams();
        // One seventh of the screen width, for example 154 pixels on a 1080-pixel screen (1080/7,
        // truncated).
        params1.width = width / 7;
        params1.height = width / 7;
        vh.iv_headIcon.setLayoutParams(params1);

        vh.lin = (LinearLayout) view.findViewById(R.id.activity_comment_detail_listview_lin);
        vh.rb_rating_bar = (RatingBar) view.findViewById(R.id.activity_comment_detail_listview_rb_rating_bar);
        vh.tv_user_name = (TextView) view.findViewById(R.id.activity_comment_detail_listview_tv_user_name);
        vh.tv_time = (TextView) view.findViewById(R.id.activity_comment_detail_listview_tv_time);
        vh.tv_content = (TextView) view.findViewById(R.id.activity_comment_detail_listview_tv_content);
        vh.tv_dz = (TextView) view.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_dz);
        vh.tv_comment = (TextView) view.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_comment);
        vh.tv_add_more = (TextView) view.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_add_more);

        view.setTag(vh);
        final BookComentDynamicBean bean = mList.get(position);
        ImageLoaderUtil.DisplayCircleImage(bean.getImg_headIcon(), vh.iv_headIcon, R.drawable.img_head_icon);
        vh.tv_user_name.setText(bean.getUser_name());
        vh.tv_time.setText(bean.getTime());
        vh.tv_content.setText(bean.getContent());
        // Stars appear only for a positive mark. At zero or below, the bar keeps the visibility
        // set in the layout.
        float f = bean.getMarks();
        if (f > 0) {
            vh.rb_rating_bar.setVisibility(View.VISIBLE);
            vh.rb_rating_bar.setRating(f);
        }
        // The container looked up as lin is always hidden in this adapter.
        vh.lin.setVisibility(View.GONE);
        // The link shows only on the last row, and only while fewer items are loaded than mTotal.
        // With mTotal 25 and 10 loaded, row 9 shows it; once 25 are loaded, no row does.
        if(mList.size()<mTotal){
            if(position==mList.size()-1){
                vh.tv_add_more.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set on every row regardless of the link's visibility. A click sends what
        // = 1 to the caller's Handler, which must not be null.
        vh.tv_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
        // This check runs after the mark check, so index 1 overrides the positive-mark case above.
        if (1==index){
            vh.rb_rating_bar.setVisibility(View.GONE);
        }

        return view;
    }

    private static class ViewHolder {
        private ImageView iv_headIcon;
        private TextView tv_user_name;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_dz;
        private TextView tv_comment;
        private TextView tv_add_more;
        private RatingBar rb_rating_bar;
        private LinearLayout lin;
    }
}
