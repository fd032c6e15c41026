/*
 * Backs a grid of book type cells sized from the screen width, with one cell for each list entry
 * plus one more. The same position test picks both what a cell shows and what its tap opens: a
 * named cell starts SearchBooksCityTypeActivity with that type's tpName and tpId, and any other
 * cell starts BookCityBookTypeActivity with no extras.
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
import com.velnono.library.activity.bookcity.BookCityBookTypeActivity;
import com.velnono.library.activity.search.SearchBooksCityTypeActivity;
import com.velnono.library.bean.BookTypeBean;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Grid of book types. Cells 0 to 4 show types from the list while it has them. Every other cell shows
 * the icon instead of a name and opens the full type screen.
 */
public class BookTypeGridAdapter extends BaseAdapter{
	/**
	 * Scratch slot written by both getView and the click listener. Each use reloads it from the
	 * list first, so an earlier value is never read.
	 */
	private BookTypeBean bean;
	private Context mContext;
	private int width;
	private ArrayList<BookTypeBean> bookTypeList;
	public BookTypeGridAdapter(ArrayList<BookTypeBean> bookTypeList,Context context){
		this.bookTypeList=bookTypeList;
		mContext=context;
		width=ScreenUtils.getScreenWidth(mContext);
	}
	@Override
	public int getCount() {
		// Gives one cell beyond the list. With 3 types there are 4 cells: 0 to 2 named and 3 an
		// icon. With 7 types there are 8 cells: 0 to 4 named and 5 to 7 icons.
		return bookTypeList.size()+1;
	}
	@Override
	public BookTypeBean getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.book_city_book_type,null);
			holder=new ViewHolder();
			holder.iv=(ImageView)convertView.findViewById(R.id.book_city_book_type_iv);
			holder.tv=(TextView)convertView.findViewById(R.id.book_city_book_type_tv);
			holder.lin=(LinearLayout)convertView.findViewById(R.id.book_city_book_type_lin);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lin.getLayoutParams();
			// Sizing runs only when a row is inflated, because recycled views keep their params.
			// On a 1080 px wide screen a cell is 540 by 135.
			params.width = width/2;
			params.height = width / 8;
			holder.lin.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The size check keeps the extra last cell from calling get(size), which would throw
		// IndexOutOfBoundsException.
		if(position<5&&position<bookTypeList.size()){
			bean=bookTypeList.get(position);
			holder.tv.setText(bean.getTpName());
			holder.tv.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.GONE);
		}else{
			holder.tv.setVisibility(View.GONE);
			holder.iv.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled cell captures its current position
		// rather than the one it was first built for.
		holder.lin.setOnClickListener(new View.OnClickListener() {
			private Intent intent;
			@Override
			public void onClick(View v) {
				if(position<5&&position<bookTypeList.size()){
					bean=bookTypeList.get(position);
					intent=new Intent(mContext, SearchBooksCityTypeActivity.class);
					intent.putExtra("tpName", bean.getTpName());
					intent.putExtra("tpId", bean.getTpId()); 
				}else{
					intent=new Intent(mContext, BookCityBookTypeActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		ImageView iv;
		TextView tv;
		LinearLayout lin;
	}
}
