/*
 * Binds a list of fan records to rows that show a circular avatar and a name. The screen width is
 * read once in the constructor, and a row is inflated only when none is recycled. The avatar is
 * sized at inflation, and the looked-up views are kept in a ViewHolder tag. Each call then rebinds
 * the avatar and name from the item at that position.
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
import com.velnono.library.bean.FansBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class BookClubFriendsAdapter extends BaseAdapter {
    private List<FansBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int width;

    public BookClubFriendsAdapter(Context mContext, List<FansBean> mList) {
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
    public FansBean getItem(int position) {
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
                    R.layout.fragment_book_club_friends, null);
            vh.img_headicon= (ImageView) convertView
                    .findViewById(R.id.fragment_book_club_friends_iv_headicon);
            // The cast assumes the avatar sits inside a LinearLayout. The avatar is a square one
            // sixth of the screen width, for example 180 by 180 on a 1080-pixel screen, and is set
            // only when the row is first inflated.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.img_headicon
                    .getLayoutParams();
            params.width = width / 6;
            params.height = width / 6;
            vh.img_headicon.setLayoutParams(params);

            vh.name= (TextView) convertView
                    .findViewById(R.id.fragment_book_club_friends_tv_name);


            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Reads through getItem, so an out-of-range position fails the same way the list's get
        // does.
        FansBean bean=getItem(position);
        // Avatars use the loader's circle variant, with the head-icon drawable passed as the
        // fallback image.
        ImageLoaderUtil.DisplayCircleImage(bean.getHeadIcon(),vh.img_headicon,R.drawable.img_head_icon);
        vh.name.setText(bean.getName());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView img_headicon;
        private TextView name;

    }
}
