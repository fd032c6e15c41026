/*
 * Lists the replies under one comment, each with a round avatar, a name line, a time and text.
 * Rows whose replyId equals the id given to the constructor show only the writer's name. Other
 * rows show the writer and the person replied to as colored HTML joined by 回复. Tapping an avatar
 * opens UserPersonalActivity for that writer's memberId. The per-row comment button is hidden, and
 * its listener would pass the row position to the owner's Handler.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookComentDynamicBean> mList;
	private LayoutInflater mInflater;
	private int width;
	/**
	 * Each row's replyId is checked by calling equals on this field, so it must not be null.
	 */
	private String mReplyId;
	/**
	 * One Intent is reused for every avatar tap; each tap sets its class and memberId extra again
	 * before starting it.
	 */
	private Intent intent;
	private Handler mHandler;
	private String str;
	public CommentDetailAdapter(Context context,
			List<BookComentDynamicBean> list, String replyId, Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.width = ScreenUtils.getScreenWidth(mContext);
		this.mReplyId = replyId;
		this.mHandler = handler;
		intent = new Intent();
	}

	private static class ViewHolder {
		private ImageView iv_headIcon;// 用户头像
		private TextView tv_user_name, tv_time, tv_content, tv_dz, tv_comment;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_comment_detail_listview, null);
			vh.iv_headIcon = (ImageView) convertView
					.findViewById(R.id.activity_comment_detail_listview_iv_headicon);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.iv_headIcon
					.getLayoutParams();
			params1.width = width / 6;
			// The avatar is a square one sixth of the screen width, 180 px on a 1080 px screen.
			params1.height = width / 6;
			vh.iv_headIcon.setLayoutParams(params1);
			vh.tv_user_name = (TextView) convertView
					.findViewById(R.id.activity_comment_detail_listview_tv_user_name);
			vh.tv_time = (TextView) convertView
					.findViewById(R.id.activity_comment_detail_listview_tv_time);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.activity_comment_detail_listview_tv_content);
			vh.tv_dz = (TextView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_dz);
			vh.tv_comment = (TextView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_comment);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final BookComentDynamicBean bean = mList.get(position);
		ImageLoaderUtil.DisplayCircleImage(bean.getImg_headIcon(),
				vh.iv_headIcon, R.drawable.img_head_icon);
		if (mReplyId.equals(bean.getReplyId())) {
			vh.tv_user_name.setText(bean.getUser_name());
		} else {
			// Html.fromHtml turns the font tags into colored spans. str is a field only as scratch
			// space for this string.
			str = "<font color=#20b3c7>" + bean.getUser_name() + "</font>"
					+ "回复<font color=#20b3c7>" + bean.getReplyNm() + "</font>";
			vh.tv_user_name.setText(Html.fromHtml(str));
		}
		vh.tv_time.setText(bean.getTime());
		vh.tv_content.setText(bean.getContent());
		// Hidden on every bind, so the listener below cannot be reached through this view while it
		// stays gone.
		vh.tv_comment.setVisibility(View.GONE);
		vh.tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				// arg1 carries the row position so the Handler can tell which reply the tap was
				// for.
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		vh.iv_headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(mContext, UserPersonalActivity.class);
				intent.putExtra("memberId", bean.getMemberId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
