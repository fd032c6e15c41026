/*
 * Lists news and exhibition notices, each row showing a thumbnail, title and time taken from a
 * NewsNoticeBean. Rows are inflated once and reused through a ViewHolder in the view tag, and the
 * thumbnail is sized from the screen width at inflation time. Images load through the shared image
 * loader, with the default book picture as a placeholder.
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
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class LibraryNewsExhibitionAdapter extends BaseAdapter {

	private ArrayList<NewsNoticeBean> mList = new ArrayList<NewsNoticeBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int width;
	private Intent intent;

	public LibraryNewsExhibitionAdapter(Context context, ArrayList<NewsNoticeBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		// Screen width in pixels, cached for sizing thumbnails.
		width = ScreenUtils.getScreenWidth(mContext);
	}

	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the base class. The list is shared by reference, so callers change it
		// in place and then call this.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsNoticeBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_lib_news_exhibition_listview, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.fragment_lib_news_exhibition_listview_iv_1);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv.getLayoutParams();
			// The thumbnail keeps a 2:3 width-to-height ratio. On a 1080 px screen, 4320/25 gives
			// 172 px wide and 6480/25 gives 259 px tall, with integer division dropping the
			// fractions. Multiplying before dividing keeps that precision.
			params2.width = width * 4 / 25;
			params2.height = width * 6 / 25;
			vh.iv.setLayoutParams(params2);

			vh.title = (TextView) convertView.findViewById(R.id.fragment_lib_news_exhibition_listview_tv_title);
			vh.time = (TextView) convertView.findViewById(R.id.fragment_lib_news_exhibition_listview_tv_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NewsNoticeBean noticeBean = getItem(position);
		ImageLoaderUtil.DisplayImage(noticeBean.getImg(), vh.iv, R.drawable.img_book_default);
		vh.title.setText(noticeBean.getTitle());
		vh.time.setText(noticeBean.getTime());

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView time;
		private ImageView iv;
	}

}
