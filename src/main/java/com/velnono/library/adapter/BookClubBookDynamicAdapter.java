/*
 * Binds a feed of book comments to rows showing the poster's round avatar, time, text, book cover
 * and details, comment count and praise count. Taps lead four ways: the book area opens
 * LibraryBookDetailActivity, and the praise count posts a praise to the server. The comment count
 * opens CommentDetailActivity with the whole bean, and the avatar asks the server whether the
 * poster's profile may be opened. Network calls go through the shared HttpClientUtil client, and
 * after a successful praise the adapter only sends message 1 to the Handler given by its owner,
 * leaving its own list unchanged.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.bookclub.CommentDetailActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubBookDynamicAdapter extends BaseAdapter {

	private Context mContext;
	private List<BookComentDynamicBean> mList;
	private LayoutInflater mInflater;
	private Handler mHandler;
	private int width;
	/**
	 * One Intent is created in the constructor and reused by the comment and avatar taps through
	 * setClass, so extras put by one tap stay on it for later ones. The book tap replaces it with
	 * a new Intent.
	 */
	private Intent intent;

	public BookClubBookDynamicAdapter(Context context, List<BookComentDynamicBean> list, Handler handler) {
		super();
		mContext = context;
		mList = list;
		mHandler = handler;
		width = ScreenUtils.getScreenWidth(mContext);
		intent = new Intent();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row inflated here gets its views found and sized once and stored as its tag; a
		// recycled row reads them back from the tag.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_book_club_book_dynamic_listview, null);

			vh.iv_headIcon = (ImageView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_iv_headicon);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.iv_headIcon.getLayoutParams();
			// The avatar is a square one sixth of the screen width, 180 pixels on a 1080-pixel
			// screen.
			params1.width = width / 6;
			params1.height = width / 6;
			vh.iv_headIcon.setLayoutParams(params1);

			vh.iv_book = (ImageView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_iv_book);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv_book.getLayoutParams();
			// The book cover is 4/25 by 6/25 of the width; integer division gives 172 by 259 on a
			// 1080-pixel screen.
			params2.width = width * 4 / 25;
			params2.height = width * 6 / 25;
			vh.iv_book.setLayoutParams(params2);

			vh.tv_user_name = (TextView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_user_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_content);
			vh.tv_book_name = (TextView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_book_name);
			vh.tv_author = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_author);
			vh.tv_view = (LinearLayout) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_lin_view);
			vh.tv_dz = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_dz);
			vh.tv_comment = (TextView) convertView
					.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_comment);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final BookComentDynamicBean bean = mList.get(position);

		ImageLoaderUtil.DisplayCircleImage(bean.getImg_headIcon(), vh.iv_headIcon,
				R.drawable.img_head_icon);
		ImageLoaderUtil.DisplayImage(bean.getImg_book(), vh.iv_book,
				R.drawable.img_book_default);

		vh.tv_user_name.setText(bean.getUser_name());
		vh.tv_time.setText(bean.getTime());
		vh.tv_content.setText(bean.getContent());
		vh.tv_book_name.setText(bean.getBook_name());
		vh.tv_author.setText(bean.getAuthor());
		vh.tv_comment.setText(bean.getNum());
		vh.tv_dz.setText(bean.getCountPraise());
		// The selected state follows isDz and is reset on every bind, so recycled rows do not keep
		// another entry's state.
		vh.tv_dz.setSelected(bean.isDz());

		vh.tv_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入图书详情
				intent = new Intent(mContext, LibraryBookDetailActivity.class);
				intent.putExtra("id", bean.getBook_id());
				intent.putExtra("author", bean.getAuthor());
				intent.putExtra("title", bean.getBook_name());
				intent.putExtra("img", bean.getImg_book());

				mContext.startActivity(intent);
			}
		});
		vh.tv_dz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用接口点赞
				dz(position);
			}
		});
		vh.tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看回复评论
				intent.setClass(mContext, CommentDetailActivity.class);
				// The bean is cast to Serializable here, so BookComentDynamicBean must implement
				// it or the cast throws ClassCastException.
				intent.putExtra("BookComentDynamicBean", (Serializable) mList.get(position));
				mContext.startActivity(intent);
			}
		});

		vh.iv_headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile screen is not opened directly; queryQx decides after a server round
				// trip.
				queryQx(position);
			}
		});

		return convertView;
	}

	/*
	 * 点赞
	 */
	private void dz(final int position) {

		// Sends the stored token and the entry's comment id. Nothing local changes here: on
		// success the owner's Handler gets message 1, and any refresh is left to the owner of that
		// Handler.
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/addPraise";

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("commentId", mList.get(position).getCommentId());

		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				// The shared progress dialog is hidden on success and on failure alike.
				MyProgressDialog.dialogHide();
				JSONObject info;
				try {
					info = new JSONObject(string);
					// A reply without a boolean state, or one whose state is false but which has
					// no msg, raises JSONException, and that exception is only printed.
					boolean state = info.getBoolean("state");
					// When state is true the Handler receives message 1; when it is false the
					// server's msg is shown as a toast.
					if (state) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
				// Transport errors and error statuses both end here with a generic network-failure
				// toast.
				Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void queryQx(final int position) {

		String url = "http://203.0.113.10:8085/book/web/queryQuXian";
		// The member id string must parse as an int, or Integer.parseInt throws
		// NumberFormatException before any request is sent.
		String memberId = mList.get(position).getMemberId();

		RequestParams params = new RequestParams();
		params.put("memberId", Integer.parseInt(memberId));

		System.out.println("----550params>>" + params);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				MyProgressDialog.dialogHide();
				JSONObject info;
				try {
					info = new JSONObject(string);
					boolean state = info.getBoolean("state");
					if (state) {
						int isQx = info.getInt("isQx");// 2为显示查看详情
						// Only an isQx of 2 opens UserPersonalActivity with the member id; any
						// other value does nothing and shows no message.
						if (isQx == 2) {
							intent.setClass(mContext, UserPersonalActivity.class);
							// Position is read again when the reply arrives, so this relies on
							// mList not having changed since the tap.
							intent.putExtra("memberId", mList.get(position).getMemberId());
							mContext.startActivity(intent);
						}
					} else {
						Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
				Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static class ViewHolder {
		private ImageView iv_headIcon;
		private ImageView iv_book;
		private TextView tv_user_name;
		private TextView tv_time;
		private TextView tv_content;
		private TextView tv_book_name;
		private TextView tv_author;
		private TextView tv_comment;
		private TextView tv_dz;
		private LinearLayout tv_view;
	}

}
