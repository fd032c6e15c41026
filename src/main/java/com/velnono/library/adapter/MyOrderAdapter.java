/*
 * Lists a user's book reservations and lets each be cancelled after a confirm dialog. getView
 * fills a recycled row with cover, title, author, library and dates. Its cancel button calls
 * getShowDialog, whose confirm button passes that book's item id to cancleOrder. cancleOrder needs
 * a reader id in shared preferences and, with one, sends a GET request. On code 0 it sends a
 * Message with what=1 to the Handler passed in by the owner.
 */
package com.velnono.library.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	private ArrayList<BooksBean> mList = new ArrayList<BooksBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private int width;
	private Intent intent;
	private Handler mHandler;

	public MyOrderAdapter(Context context, ArrayList<BooksBean> list, Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.mHandler = handler;
		// The screen width is read once here and later used to size covers when rows are inflated.
		width = ScreenUtils.getScreenWidth(mContext);
		mInflater = LayoutInflater.from(mContext);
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
			convertView = mInflater.inflate(R.layout.activity_my_order_listview, null);
			vh.iv_1 = (ImageView) convertView.findViewById(R.id.activity_my_order_listview_iv_1);
			// The cast requires the cover's parent to be a RelativeLayout. Width is 9/50 and
			// height 13/50 of the screen width, so a 1000-pixel screen gives a 180 by 260 cover.
			android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.iv_1.getLayoutParams();
			layoutParams.width = width * 9 / 50;
			layoutParams.height = width * 13 / 50;
			vh.iv_1.setLayoutParams(layoutParams);

			vh.tv_name = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_name);
			vh.tv_author = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_author);
			vh.tv_time = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_time);
			vh.tv_lib_name = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_lib_name);
			vh.tv_cancle = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_cancle);
			vh.tv_arrive = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_arrive);
			vh.tv_deadline = (TextView) convertView.findViewById(R.id.activity_my_order_listview_tv_deadline);
			vh.lin1 = (LinearLayout) convertView.findViewById(R.id.activity_my_order_listview_lin1);
			vh.lin2 = (LinearLayout) convertView.findViewById(R.id.activity_my_order_listview_lin2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BooksBean bean = getItem(position);
		ImageLoaderUtil.DisplayImage(bean.getImgUrl(), vh.iv_1, R.drawable.img_book_default);
		vh.tv_name.setText(bean.getBook_name());
		vh.tv_author.setText(bean.getBookAuthor());
		vh.tv_lib_name.setText(bean.getLibName());
		vh.tv_time.setText(bean.getOrderdate());
		vh.tv_arrive.setText(bean.getOnshelfdate());
		vh.tv_deadline.setText(bean.getCheckoutdate());

		// A null or empty shelf date shows lin2 and hides lin1; any other date does the reverse.
		if (TextUtils.isEmpty(bean.getOnshelfdate())) {
			vh.lin1.setVisibility(View.GONE);
			vh.lin2.setVisibility(View.VISIBLE);
		} else {
			vh.lin1.setVisibility(View.VISIBLE);
			vh.lin2.setVisibility(View.GONE);
		}

		// The listener is set again on every bind, so the dialog always uses this row's current
		// position.
		vh.tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getShowDialog(position);

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name, tv_author, tv_time, tv_arrive, tv_deadline, tv_lib_name, tv_cancle;
		private LinearLayout lin1, lin2;
		private ImageView iv_1;

	}

	public void cancleOrder(String itemid) {
		// A missing or empty readId opens a DialogIsLibCard dialog instead of sending any request.
		String mcNm = SharedPreUtils.getString("readId", "");
		if ("".equals(mcNm)) {
			new DialogIsLibCard(mContext).getShowDialog();
			return;
		} else {
			// The reader id, the library id from shared preferences and the item id are sent as
			// query parameters of a GET request.
			String libId = SharedPreUtils.getString("library_id");
			String url = "http://203.0.113.10:8085//book/web/cancelReserve";
			RequestParams params = new RequestParams();
			params.put("readerid", mcNm);
			params.put("libId", libId);
			params.put("itemid", itemid);
			System.out.println("---params-->>" + params);
			HttpClientUtil.getInstance(mContext).get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(str);
						// Success requires the code field to parse as the integer 0. The Handler
						// is messaged before the toast, so a missing message key still leaves it
						// notified before the JSONException catch runs. A non-numeric code hits
						// the NumberFormatException catch, and both catches show the fallback
						// toast.
						if (Integer.parseInt(json.getString("code")) == 0) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
							Toast.makeText(mContext, json.getString("message"), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, json.optString("message", "Cancel failed"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Cancel failed", Toast.LENGTH_LONG).show();
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Cancel failed", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(mContext, "Cancel failed", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	public void getShowDialog(final int position) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_my_reservation, null);
		// The dialog is shown first and its window content is then replaced with the inflated
		// reservation layout.
		final android.app.AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		TextView dialog_tv_title = (TextView) layout.findViewById(R.id.dialog_my_reservation_tv_title);
		String str = mList.get(position).getBook_name();
		// Titles over ten characters are cut to their first nine plus "...", so a 12-character
		// title shows 9 characters and the ellipsis. Titles of ten or fewer stay whole, and
		// getBook_name must not return null.
		if (str.length() > 10) {
			str = str.substring(0, 9) + "...";
		}
		dialog_tv_title.setText("《" + str + "》");
		View tv_cancle = layout.findViewById(R.id.dialog_my_reservation_tv_cancel);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View tv_ensure = layout.findViewById(R.id.dialog_my_reservation_tv_ensure);
		// Confirm starts the cancel request for this position's item and closes the dialog at once
		// without waiting for the response; the other button only closes it.
		tv_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleOrder(mList.get(position).getItemid());
				dialog.dismiss();
			}
		});
	}

}
