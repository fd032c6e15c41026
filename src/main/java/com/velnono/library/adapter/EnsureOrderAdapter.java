/*
 * Lists the books of one shop inside an order, each row with a cover, title, unit price and
 * quantity. EnsureOrderShopAdapter builds one of these for each shop row and sets it on that row's
 * nested list.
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

import java.util.List;

public class EnsureOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<BooksBean> mList;
	private LayoutInflater mInflater;
	private int width;
	public EnsureOrderAdapter(Context context, List<BooksBean> list){
		this.mContext = context;
		this.mList = list;
		this.width = ScreenUtils.getScreenWidth(mContext);
	}
	/**
	 * Only calls the BaseAdapter version.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	

	private static class ViewHolder{
		private ImageView img;
		private TextView tv_title,tv_amount,tv_num;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=new ViewHolder();
		if(convertView==null)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_ensure_order_listview,null);
			vh.img=(ImageView)convertView.findViewById(R.id.activity_ensure_order_listview_iv);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.img.getLayoutParams();
			params.width = width * 1/4;
			// The cover is a quarter of the screen wide and 8/25 of it high, so 270 by 345 on a
			// 1080 px screen. Sizing runs only when a row is inflated.
			params.height = width * 8/25;
			vh.img.setLayoutParams(params);
			vh.tv_title=(TextView)convertView.findViewById(R.id.activity_ensure_order_listview_tv_title);
			vh.tv_amount=(TextView)convertView.findViewById(R.id.activity_ensure_order_listview_tv_amount);
			vh.tv_num=(TextView)convertView.findViewById(R.id.activity_ensure_order_listview_tv_num);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		BooksBean bean=mList.get(position);
		// The URL goes to the loader unchecked, with the default cover drawable passed along.
		ImageLoaderUtil.DisplayImage(bean.getImgUrl(), vh.img, R.drawable.img_book_default);
		vh.tv_title.setText(bean.getBook_name());
		vh.tv_amount.setText("\u00a5\u2000"+bean.getUntiprice());
		// Quantity shows as x, the same space, and the count.
		vh.tv_num.setText("x\u2000"+bean.getBookNum());
		return convertView;
	}
}
