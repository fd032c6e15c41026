/*
 * Lists copies of a book found in a library, each row showing a cover image, title, shelf number
 * and barcode, with a borrow button. Tapping borrow calls borrowBook with the row position. That
 * method posts the copy's barcode and the reader id saved in shared preferences to a borrow
 * endpoint through the shared async HTTP client. A progress dialog covers the request and is
 * hidden on success or failure, and on success the server's msg field appears as a toast. The
 * context passed in must be an Activity, because the dialog helper receives it cast to one.
 */
package com.velnono.library.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDetailSearchBookAdapter extends BaseAdapter {

	private ArrayList<BooksBean> mList = new ArrayList<BooksBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	public LibraryDetailSearchBookAdapter(Context context, ArrayList<BooksBean> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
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
			convertView = mInflater.inflate(R.layout.activity_lib_detai_search_book_listview, null);
			vh.book_listview_iv_1 = (ImageView) convertView.findViewById(R.id.activity_lib_detai_search_book_listview_iv_1);
			vh.activity_lib_detai_search_book_listview_tv_name = (TextView) convertView
					.findViewById(R.id.activity_lib_detai_search_book_listview_tv_name);
			vh.activity_lib_detai_search_book_listview_tv_bookcase = (TextView) convertView
					.findViewById(R.id.activity_lib_detai_search_book_listview_tv_bookcase);
			vh.activity_lib_detai_search_book_listview_tv_bar_no = (TextView) convertView
					.findViewById(R.id.activity_lib_detai_search_book_listview_tv_bar_no);
			vh.activity_lib_detai_search_book_listview_tv_borrow = (TextView) convertView
					.findViewById(R.id.activity_lib_detai_search_book_listview_tv_borrow);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BooksBean booksBean = getItem(position);
		// TextUtils.isEmpty covers both null and empty URLs; either one sets the default cover
		// directly instead of going through the image loader.
		if (TextUtils.isEmpty(booksBean.getImgUrl())) {
			vh.book_listview_iv_1.setImageResource(R.drawable.img_book_default);
		} else {
			ImageLoaderUtil.DisplayImage(booksBean.getImgUrl(), vh.book_listview_iv_1, R.drawable.img_book_default);
		}
		vh.activity_lib_detai_search_book_listview_tv_name.setText(booksBean.getBook_name());
		vh.activity_lib_detai_search_book_listview_tv_bookcase.setText(booksBean.getShelfno());
		// The item id doubles as the barcode that borrowBook later posts.
		vh.activity_lib_detai_search_book_listview_tv_bar_no.setText(booksBean.getItemid());

		// Replaced on each bind so that a reused row borrows the copy at its current position.
		vh.activity_lib_detai_search_book_listview_tv_borrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				borrowBook(position);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private TextView activity_lib_detai_search_book_listview_tv_name;
		private TextView activity_lib_detai_search_book_listview_tv_bookcase;
		private TextView activity_lib_detai_search_book_listview_tv_bar_no;
		private TextView activity_lib_detai_search_book_listview_tv_borrow;
		private ImageView book_listview_iv_1;
	}

	// 根据借书条码和会员卡号调用借书接口；
	private void borrowBook(int position) {
		// Casts the context, so an adapter built with a non-Activity context fails here with a
		// ClassCastException on the first borrow tap.
		MyProgressDialog.dialogShow((Activity) mContext);
		// 可以借书的URL地址
		String url = "http://203.0.113.10:8085//book/web/borrowBook";
		RequestParams params = new RequestParams();
		// 借书条码
		params.put("barcode", mList.get(position).getItemid());
		// Reader card id saved to preferences by other code; the given default is sent when none
		// is stored.
		String mcNm = SharedPreUtils.getString("readId", "");

		params.put("mcNm", mcNm);


		System.out.println("----550params>>" + params);
		// The callbacks run through the async client. The response body is decoded with the
		// platform default charset.
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyProgressDialog.dialogHide();
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);

				JSONObject info;
				try {
					info = new JSONObject(string);
					// Shows whatever the server puts under msg. A body that is not JSON, or that
					// has no msg key, lands in the catch and produces a generic result-unknown
					// toast instead.
					Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "借书结果未知，请稍后查看", Toast.LENGTH_SHORT).show();
				} finally {
					MyProgressDialog.dialogHide();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only closes the dialog; the user sees no toast.
				MyProgressDialog.dialogHide();
			}
		});
	}
}
