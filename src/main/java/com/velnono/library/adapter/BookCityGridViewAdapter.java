/*
 * Binds book-city entries to grid cells of cover and name, and opens a detail screen when a cover
 * image is tapped. As in the list adapter, a tp of 1 opens BookCityBookDetailActivity and any
 * other value opens BookCityEBookDetailActivity, each with tp and the book id as extras.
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
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.bean.BookCityBookBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class BookCityGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BookCityBookBean> mList;
	private LayoutInflater mInflater;
	private int tp;
	private int width;

	public BookCityGridViewAdapter(Context context, ArrayList<BookCityBookBean> list, int tp) {
		super();
		mContext = context;
		mList = list;
		this.tp = tp;
		width = ScreenUtils.getScreenWidth(mContext);
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BookCityBookBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_gridview_listview, null);
			vh.my_gridview_listview_iv = (ImageView) convertView.findViewById(R.id.my_gridview_listview_iv);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.my_gridview_listview_iv.getLayoutParams();
			// Cells are a quarter of the screen width wide and a third high, so a 1080-pixel
			// screen gives 270 by 360. Only freshly inflated cells get this size.
			params.width = width * 1 / 4;
			params.height = width * 1 / 3;
			vh.my_gridview_listview_iv.setLayoutParams(params);

			vh.my_gridview_listview_tv = (TextView) convertView.findViewById(R.id.my_gridview_listview_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final BookCityBookBean bookBean = getItem(position);
		ImageLoaderUtil.DisplayImage(bookBean.getImg(), vh.my_gridview_listview_iv,
				R.drawable.img_book_default);

		vh.my_gridview_listview_tv.setText(bookBean.getBookName());

		// Only the image takes clicks, not the whole cell; the listener is reset on each bind so
		// it holds the current bookBean.
		vh.my_gridview_listview_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh local intent is made per tap, so extras never carry over between taps.
				Intent intent;
				if (tp == 1) {
					intent = new Intent(mContext, BookCityBookDetailActivity.class);
					intent.putExtra("tp", tp);
				} else {
					intent = new Intent(mContext, BookCityEBookDetailActivity.class);
					intent.putExtra("tp", tp);
				}
				// The book id is added after the branch because both targets take it.
				intent.putExtra("id", bookBean.getBookId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		private ImageView my_gridview_listview_iv;
		private TextView my_gridview_listview_tv;
	}

}
