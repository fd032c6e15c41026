/*
 * Shows the reader's borrowed books as rows with cover, title, author, library name and remaining
 * time, and sends a renew request when a row's renew button is tapped. The request goes through
 * operateBook, which reads the reader and library ids from SharedPreUtils and posts to the server.
 * When the reply's state is true, it sends message what 1 to the Handler given to the constructor,
 * leaving any reload to that handler. The Context passed in must be an Activity, because the
 * progress dialog casts it.
 */
package com.velnono.library.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.bean.BorrowBookBean;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowBooksAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<BorrowBookBean> mList=new ArrayList<>();
	private LayoutInflater mInflater;
	private int width;
	private Handler mHandler;

	public BorrowBooksAdapter(Context context,ArrayList<BorrowBookBean> list,Handler handler){
		this.mContext = context;
		// The caller's list reference is kept, so changes the caller makes appear after
		// notifyDataSetChanged. The empty list created at the field is replaced here.
		this.mList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.width=ScreenUtils.getScreenWidth(mContext);
		this.mHandler = handler;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BorrowBookBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is dropped when a recycled view supplies its tagged one.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_my_borrow_listview,
					null);
			vh.img = (ImageView) convertView
					.findViewById(R.id.activity_my_borrow_listview_iv_1);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)vh.img.getLayoutParams();
			// Multiplication runs before division. On a 1080 px screen the cover is 172 by 259,
			// where width*(4/25) would give 0.
			params2.width=width*4/25;
			params2.height=width*6/25;
			vh.img.setLayoutParams(params2);
			vh.name = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_name);
			vh.author = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_author);
			vh.lib_name = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_lib_name);
			vh.time_remaining = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_time_remaining);
			vh.return_1 = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_return_1);
			vh.return_2 = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_return_2);
			vh.renew = (TextView) convertView
					.findViewById(R.id.activity_my_borrow_listview_tv_renew);
			vh.lin=(LinearLayout)convertView.findViewById(R.id.activity_my_borrow_listview_lin);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BorrowBookBean bookBean = getItem(position);
		// TextUtils.isEmpty also covers a null URL, so both cases fall back to the default cover
		// without calling the loader.
		if (TextUtils.isEmpty(bookBean.getImg())) {
			vh.img.setImageResource(R.drawable.img_book_default); // 加载默认图片
		} else {
			ImageLoaderUtil.DisplayImage(bookBean.getImg(), vh.img,
					R.drawable.img_book_default);
		}
		vh.name.setText(bookBean.getName());
		vh.author.setText(bookBean.getAuthor());
		vh.lib_name.setText(bookBean.getLibName());
		vh.time_remaining.setText(bookBean.getTime_remaining());
		// Both branches set both views, so a recycled row never keeps another book's visibility.
		if(bookBean.getIsRemaining()){
			vh.return_1.setVisibility(View.VISIBLE);
			vh.lin.setVisibility(View.GONE);
		}else{
			vh.lin.setVisibility(View.VISIBLE);
			vh.return_1.setVisibility(View.GONE);
		}
		vh.return_2.setVisibility(View.INVISIBLE);
		vh.return_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Renew passes true, which picks the renew endpoint in operateBook.
		vh.renew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operateBook(position,true);
			}
		});
		vh.renew.setVisibility(View.VISIBLE);
		return convertView;
	}
	private static class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView author;
		private TextView lib_name;
		private TextView time_remaining;
		private TextView return_1;
		private TextView return_2;
		private TextView renew;
		private LinearLayout lin;
	}
	/**
	 * 续借和归还
	 */
	private void operateBook(final int position,Boolean b){
		String libId=SharedPreUtils.getString("library_id");
		String mcNm= SharedPreUtils.getString("readId","");
		// An empty reader id, including the default when readId was never stored, shows the
		// DialogIsLibCard dialog and sends nothing.
		if("".equals(mcNm)){
			new DialogIsLibCard(mContext).getShowDialog();
		}else{
			// Throws ClassCastException if the adapter was built with a non-Activity context.
			MyProgressDialog.dialogShow((Activity)mContext);
			RequestParams params=new RequestParams();
			params.put("barcode", mList.get(position).getBarcode());
			String url;
			// Both requests carry barcode and libId; only renew adds the reader id as mcNm.
			if(b){
				url="http://203.0.113.1:8085//book/web/renewBook";
				params.put("mcNm", mcNm);
			}else{
				url="http://203.0.113.1:8085//book/web/returnBook";
			}
			params.put("libId", libId);
			HttpClientUtil.getInstance(mContext).post(mContext, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request only hides the dialog, so the user sees no message.
							MyProgressDialog.dialogHide();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							MyProgressDialog.dialogHide();
							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								// A true state notifies the owner, and the server's msg is toasted
								// in either case. A reply lacking state or msg throws
								// JSONException, which is printed, so neither the toast nor the
								// message follows.
								if (info.getBoolean("state")) {
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} 
								Toast.makeText(mContext,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								// Hides the dialog even when parsing fails.
								MyProgressDialog.dialogHide();
							}
						}
					});
		}
	}
}
