/*
 * Binds book-city entries to list rows showing cover, name, author, publisher, category and
 * description, and opens a detail screen when a row is tapped. The type code tp given to the
 * constructor picks the target: 1 opens BookCityBookDetailActivity and any other value opens
 * BookCityEBookDetailActivity. Both targets get tp and the book id as extras. The screen width is
 * read once in the constructor and is used to size the covers.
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

public class BookCityBookAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BookCityBookBean> mList;
	private LayoutInflater mInflater;
	private Intent intent;
	private int tp;
	private int width;

	public BookCityBookAdapter(Context context, ArrayList<BookCityBookBean> list, int tp) {
		super();
		mContext = context;
		mList = list;
		this.tp = tp;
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
	public BookCityBookBean getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.book_city_book_listview, null);
			vh.iv_1 = (ImageView) convertView.findViewById(R.id.book_city_book_listview_iv_1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.iv_1.getLayoutParams();
			// Cover size comes from the screen width: 30% wide and one third high, so a 1080-pixel
			// screen gives 324 by 360. The size is set only when a row is inflated, and recycled
			// rows keep it.
			params.width = width * 3 / 10;
			params.height = width * 1 / 3;
			vh.iv_1.setLayoutParams(params);

			vh.tv_name = (TextView) convertView.findViewById(R.id.book_city_book_listview_tv_name);
			vh.tv_author = (TextView) convertView.findViewById(R.id.book_city_book_listview_tv_author);
			vh.tv_publish = (TextView) convertView.findViewById(R.id.book_city_book_listview_tv_publish);
			vh.tv_sort = (TextView) convertView.findViewById(R.id.book_city_book_listview_tv_sort);
			vh.tv_content = (TextView) convertView.findViewById(R.id.book_city_book_listview_tv_content);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final BookCityBookBean bean = getItem(position);

		// Loads the cover from the bean's image value, with img_book_default passed as the default
		// image.
		ImageLoaderUtil.DisplayImage(bean.getImg(), vh.iv_1, R.drawable.img_book_default);

		vh.tv_name.setText(bean.getBookName());
		vh.tv_author.setText("作者：" + bean.getAuthor());
		vh.tv_publish.setText("出版社：" + bean.getPublish_house());
		vh.tv_sort.setText("分类：" + bean.getTpName());
		vh.tv_content.setText(bean.getRemo());

		// A new listener is set on every bind, so it captures the bean at the current position,
		// not the one the recycled row last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tp == 1) {
					// The shared intent field is replaced on each tap, so no extras carry over
					// between taps.
					intent = new Intent(mContext, BookCityBookDetailActivity.class);
				} else {
					intent = new Intent(mContext, BookCityEBookDetailActivity.class);
				}
				intent.putExtra("tp", tp);
				intent.putExtra("id", bean.getBookId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_1;
		private TextView tv_name;
		private TextView tv_author;
		private TextView tv_publish;
		private TextView tv_sort;
		private TextView tv_content;
	}

}
