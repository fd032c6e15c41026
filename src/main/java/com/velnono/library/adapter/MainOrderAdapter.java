/*
 * Lists books that can be reserved, each row showing a cover, title, author and a visible order
 * button. Tapping order first checks for a stored share_token. Without one, it hands the Activity
 * to CheckTokenUtil; otherwise it starts OrderBookActivity with the book's item id and name, plus
 * the device id and name given to the four-argument constructor. With the two-argument
 * constructor, those device extras are null. Cover images are sized from the screen width at
 * inflation, and rows are reused through a ViewHolder in the view tag.
 */
package com.velnono.library.adapter;

import android.app.Activity;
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
import com.velnono.library.activity.OrderBookActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;

import java.util.ArrayList;

public class MainOrderAdapter extends BaseAdapter {

	private ArrayList<BooksBean> mList = new ArrayList<BooksBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int width;
	/**
	 * One Intent is reused for every order tap. Each tap overwrites the same four extras before
	 * starting the activity, so no values carry over from one book to the next.
	 */
	private Intent intent = new Intent();
	/**
	 * Both stay null unless the four-argument constructor is used, and are passed through
	 * unchanged as extras.
	 */
	private String deviceId;
	private String deviceName;

	public MainOrderAdapter(Context context, ArrayList<BooksBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		width = ScreenUtils.getScreenWidth(mContext);
	}
	
	public MainOrderAdapter(Context context, ArrayList<BooksBean> list, String deviceId, String deviceName) {
		mContext = context;
		mList = list;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.book_listview, null);

			vh.book_listview_iv_1 = (ImageView) convertView.findViewById(R.id.book_listview_iv_1);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.book_listview_iv_1.getLayoutParams();
			// Same 2:3 cover box as the news list; a 720 px screen gives 115 by 172 px.
			params2.width = width * 4 / 25;
			params2.height = width * 6 / 25;
			vh.book_listview_iv_1.setLayoutParams(params2);

			vh.book_listview_tv_name = (TextView) convertView.findViewById(R.id.book_listview_tv_name);
			vh.book_listview_tv_author = (TextView) convertView.findViewById(R.id.book_listview_tv_author);
			vh.book_listview_tv_publish_house = (TextView) convertView.findViewById(R.id.book_listview_tv_publish_house);
			vh.book_listview_tv_order = (TextView) convertView.findViewById(R.id.book_listview_tv_order);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BooksBean bookBean = getItem(position);
		ImageLoaderUtil.DisplayImage(bookBean.getImgUrl(), vh.book_listview_iv_1, R.drawable.img_book_default);
		vh.book_listview_tv_name.setText(bookBean.getBook_name());
		vh.book_listview_tv_author.setText(bookBean.getBookAuthor());
		// Forced visible on every bind, overriding whatever visibility the layout gives the
		// button.
		vh.book_listview_tv_order.setVisibility(TextView.VISIBLE);

		vh.book_listview_tv_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at tap time, so a login completed after the list was drawn is seen on the
				// next tap.
				String share_token = SharedPreUtils.getString("share_token", "");
				if ("".equals(share_token)) {
					// Casts the context, so this adapter also needs an Activity here.
					CheckTokenUtil.CheckTokenUtil((Activity) mContext);
				} else {
					// Looked up by the position captured for this bind. The listener is replaced
					// on each bind, so reused rows open the book they currently show.
					String bookName = ((BooksBean) mList.get(position)).getBook_name();
					intent.setClass(mContext, OrderBookActivity.class);
					intent.putExtra("itemid", ((BooksBean) mList.get(position)).getItemid());
					intent.putExtra("bookNm", bookName);
					intent.putExtra("deviceid", deviceId);
					intent.putExtra("deviceName", deviceName);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private TextView book_listview_tv_name;
		private TextView book_listview_tv_author;
		private TextView book_listview_tv_publish_house;
		private TextView book_listview_tv_order;
		private ImageView book_listview_iv_1;
	}

}
