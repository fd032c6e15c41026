/*
 * Feeds book covers and titles to a grid, capped at six cells. notifyDataSetChanged(ArrayList)
 * swaps in a new list and redraws, and getCount decides how many cells exist. When a cell is first
 * inflated, getView sizes its cover from the screen width. It then loads the image through
 * ImageLoaderUtil with a default drawable.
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
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class MyGridViewAdapter extends BaseAdapter {
	private ArrayList<BooksBean> mList = new ArrayList<BooksBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int temp;

	public MyGridViewAdapter(Context context, ArrayList<BooksBean> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The reference is replaced rather than copied, so later changes to the caller's list appear
	 * on the next redraw.
	 */
	public void notifyDataSetChanged(ArrayList<BooksBean> list) {
		this.mList = list;
		super.notifyDataSetChanged();
	}

	// shows at most six books
	@Override
	public int getCount() {
		// With 4 books the count is 4; with 9 it is 6, so positions 6 to 8 are never requested.
		if (mList.size() < 6) {
			temp = mList.size();
		} else {
			temp = 6;
		}
		return temp;
	}

	@Override
	public BooksBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call; when a view is reused, the holder stored in that
		// view's tag replaces it.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_gridview_listview, null);
			vh.my_gridview_listview_iv = (ImageView) convertView.findViewById(R.id.my_gridview_listview_iv);
			// The cast requires the cover to sit directly in a LinearLayout. On a 1080-pixel-wide
			// screen the cover becomes 270 wide by 360 high, a 3:4 ratio, set only at inflation.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.my_gridview_listview_iv.getLayoutParams();
			params.height = ScreenUtils.getScreenWidth(mContext) * 1 / 3;
			params.width = ScreenUtils.getScreenWidth(mContext) * 1 / 4;
			vh.my_gridview_listview_iv.setLayoutParams(params);
			vh.my_gridview_listview_tv = (TextView) convertView.findViewById(R.id.my_gridview_listview_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BooksBean bean = getItem(position);
		ImageLoaderUtil.DisplayImage(bean.getImgUrl(), vh.my_gridview_listview_iv, R.drawable.img_book_default);
		vh.my_gridview_listview_tv.setText(bean.getBook_name());
		return convertView;
	}

	public static class ViewHolder {
		private TextView my_gridview_listview_tv;
		private ImageView my_gridview_listview_iv;

	}
}
