/*
 * Shows the people the user follows, using the same row layout, bean type and binding as the fans
 * list: a head icon sized to one sixth of the screen width, a name, a fan count and a book-review
 * count. Rows are reused through a ViewHolder stored in the view tag. The only visible difference
 * is that each row's action icon is switched to the cancel-focus image when the row is inflated.
 * Tapping that icon sends a Message carrying the row position as what to the supplied Handler,
 * which decides what to do with it.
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
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.FansBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class FocusPersonAdapter extends BaseAdapter {

	private List<FansBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int width;
	/**
	 * Target for cancel-focus taps; each Message identifies its row only by position.
	 */
	private Handler mHandler;

	public FocusPersonAdapter(Context context, List<FansBean> list, Handler handler) {
		mContext = context;
		mList = list;
		width = ScreenUtils.getScreenWidth(mContext);
		mHandler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_fans_listview, null);
			vh.img_headicon = (ImageView) convertView.findViewById(R.id.acticity_fans_listview_iv_headicon);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.img_headicon.getLayoutParams();
			// For example, a 720 px wide screen gives icons of 120 by 120 px.
			params.width = width / 6;
			params.height = width / 6;
			vh.img_headicon.setLayoutParams(params);
			vh.name = (TextView) convertView.findViewById(R.id.acticity_fans_listview_tv_name);
			vh.book_comment = (TextView) convertView.findViewById(R.id.acticity_fans_listview_tv_book_comment);
			vh.fans = (TextView) convertView.findViewById(R.id.acticity_fans_listview_tv_fans);
			vh.iv_add = (ImageView) convertView.findViewById(R.id.acticity_fans_listview_iv_add);
			// Set only at inflation. Reused rows keep this image because this adapter never
			// changes it anywhere else.
			vh.iv_add.setImageResource(R.drawable.img_cancle_focus); //关注变取消关注
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		
		FansBean bean = getItem(position);
		//显示头像
		ImageLoaderUtil.DisplayCircleImage(bean.getHeadIcon(), vh.img_headicon, R.drawable.img_head_icon);
		vh.name.setText(bean.getName());
		vh.book_comment.setText(bean.getFocus());
		vh.fans.setText("粉丝　" + bean.getFans());
		vh.book_comment.setText("书评　" + bean.getSpnum());
		
		// Registered again on each bind so that the captured position matches the data the reused
		// row now shows.
		vh.iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = position;
				mHandler.sendMessage(message);

			}
		});
		
		
		
		
		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private TextView book_comment;
		private TextView fans;
		private ImageView img_headicon;
		private ImageView iv_add;
	}
}
