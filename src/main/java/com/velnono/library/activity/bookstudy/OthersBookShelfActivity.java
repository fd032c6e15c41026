/*
 * Loads another user's book room by the brId, memberId and optional isTj passed in the Intent, and
 * shows its books on a shelf-style grid. onCreate reads the extras, binds views and listeners, and
 * then starts one POST request. A successful reply refills bookList in place and calls showData,
 * which attaches BookCaseGridAdapter on the first load and only notifies it on later loads. The
 * adapter pads the grid to whole rows of four. Tapping a real book opens the detail screen that
 * matches its tp value.
 */
package com.velnono.library.activity.bookstudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersBookShelfActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private Intent intent1;

	private TextView activity_top_tv_title;
	private LinearLayout activity_top_lin_left;
	private ImageView activity_top_iv_left;
	private GridView activity_others_book_shelf_gv_content;
	/**
	 * The adapter and the item click listener both read this list. Each successful load clears and
	 * refills this same instance, so the adapter never needs a new reference.
	 */
	private ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();// 书籍

	private String brId;
	private String brName;
	private String memberId;
	private int isTj;

	private BookCaseGridAdapter adapter;
	/**
	 * Screen width in pixels, read once in onCreate. getView sizes every cover and shelf segment
	 * from this value.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_book_shelf);
		width = ScreenUtils.getScreenWidth(OthersBookShelfActivity.this);
		intent1 = getIntent();
		brId = intent1.getStringExtra("brId");
		brName = intent1.getStringExtra("brName");
		// initView must run before initData because it fills memberId and isTj, and the request
		// reads both fields.
		initView();
		initLinstener();
		initData();
		intent = new Intent();
	}

	private void initView() {
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(brName);
		activity_others_book_shelf_gv_content = (GridView) findViewById(R.id.activity_others_book_shelf_gv_content);
		memberId = getIntent().getStringExtra("memberId");
		System.out.println("---79-memberId--->>" + memberId);
		isTj = getIntent().getIntExtra("isTj", 0);
	}

	private void initLinstener() {
		activity_top_lin_left.setOnClickListener(this);

		activity_others_book_shelf_gv_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Positions at or past bookList.size() are the empty padding cells the
						// adapter adds to finish the last row, so tapping them does nothing.
						if (position < bookList.size()) {

							intent = new Intent();

							BooksBean bean = bookList.get(position);
							int tp = bean.getTp();
							// tp 1 opens the library detail screen, tp 2 the book-city book screen
							// and tp 3 the book-city e-book screen.
							switch (tp) {
							case 1:
								intent.setClass(OthersBookShelfActivity.this,
										LibraryBookDetailActivity.class);
								break;
							case 2:
								intent.setClass(OthersBookShelfActivity.this,
										BookCityBookDetailActivity.class);
								break;
							case 3:
								intent.setClass(OthersBookShelfActivity.this,
										BookCityEBookDetailActivity.class);

								break;

							}
							// The detail screens receive the id string built from bookId, together
							// with the same tp value.
							intent.putExtra("id", bean.getId());
							intent.putExtra("tp", bean.getTp());
							startActivity(intent);
						}
					}
				});
	}

	private void showData() {
		// The first successful load creates the adapter and attaches it. Later loads have mutated
		// bookList, so notifying the existing adapter is enough.
		if (adapter == null) {
			adapter = new BookCaseGridAdapter();
			activity_others_book_shelf_gv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}

	private void initData() {

		String url = "http://203.0.113.10:8085//book/web/queryBookroomBybrId";
		RequestParams params = new RequestParams();
		params.put("brId", brId);
		params.put("memberId", memberId);
		// Only page 1 with up to 100 rows is requested, and no further pages are fetched.
		params.put("pageNo", 1);
		params.put("pageSize", 100);

		// isTj defaults to 0 when the extra is absent, and it is sent only when it equals 1.
		if (isTj == 1) {
			params.put("isTj", isTj);
		}

		System.out.println("---123params-->>" + url + params);

		HttpClientUtil.getInstance(OthersBookShelfActivity.this).post(
				OthersBookShelfActivity.this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);

						try {
							JSONObject info = new JSONObject(string);
							// If state is missing or false, the list and grid stay unchanged and
							// no message is shown; the finally block still hides the dialog.
							boolean state = info.optBoolean("state", false);
							if (state) {
								bookList.clear();
								JSONArray jsonArrBooks = info
										.getJSONArray("rows");
								if (jsonArrBooks != null) {
									for (int i = 0; i < jsonArrBooks.length(); i++) {
										JSONObject book = jsonArrBooks
												.getJSONObject(i);
										// optInt returns 0 for a missing bookId, so such a book
										// gets the id "0".
										Integer bookId = book.optInt("bookId");

										book.optString("pic", "");
										book.optString("bookNm", "");

										int bsId = book.optInt("bsId");
										int tp = book.optInt("tp");

										BooksBean bookBean = new BooksBean();
										// tp 为 1 时 pic 已是完整地址，其余类型需拼接上传目录
										if (tp != 1) {
											bookBean.setImgUrl("http://203.0.113.10:8085/book/upload/book/"
													+ book.optString("pic", ""));
										} else {
											bookBean.setImgUrl(book.optString(
													"pic", ""));
										}

										bookBean.setSelect(false);
										bookBean.setId("" + bookId);
										bookBean.setBsId("" + bsId);
										bookBean.setTp(tp);

										bookList.add(bookBean);
									}
									showData();
								}

							}

						} catch (JSONException e) {
							// A malformed body or a missing "rows" array reaches this point and
							// shows the load-failed toast.
							e.printStackTrace();
							Toast.makeText(OthersBookShelfActivity.this, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						} finally {
							// Hides the progress dialog on every outcome of a successful HTTP
							// response, whether the parse succeeded or failed.
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Transport or HTTP errors hide the dialog and show the same toast as a
						// parse failure.
						MyProgressDialog.dialogHide();
						Toast.makeText(OthersBookShelfActivity.this, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					
					}
				});
	}
              
	class BookCaseGridAdapter extends BaseAdapter {

		// 补齐为 4 的整数倍，使每行书架都填满
		@Override
		public int getCount() {
			// Rounds the count up to a multiple of 4. For example, 5 books give 5 % 4 = 1, so the
			// count is (5 / 4 + 1) * 4 = 8, which leaves 3 blank cells. An empty list gives 0.
			return bookList.size() % 4 == 0 ? bookList.size()
					: (bookList.size() / 4 + 1) * 4;
		}

		@Override
		public BooksBean getItem(int position) {
			// Padding positions return null, so callers must check the position before using the
			// result.
			return (position < bookList.size()) ? bookList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The ViewHolder stored in the tag spares recycled cells the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(OthersBookShelfActivity.this)
						.inflate(R.layout.item_gridview_book_case, null);

				holder = new ViewHolder();
				holder.iv_content = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_img);
				holder.iv_case = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_case_1);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_select);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams parm1 = (RelativeLayout.LayoutParams) holder.iv_content
					.getLayoutParams();
			// Sizes are recomputed on every bind from the screen width, multiplying before
			// dividing. For a width of 1080, the cover is 1080*25/128 = 210 wide and 1080*18/64 =
			// 303 high, and the shelf segment is 1080*17/64 = 286 wide.
			parm1.width = width * 25 / 128;
			parm1.height = width * 18 / 64;
			holder.iv_content.setLayoutParams(parm1);

			android.widget.LinearLayout.LayoutParams parm2 = (android.widget.LinearLayout.LayoutParams) holder.iv_case
					.getLayoutParams();
			parm2.width = width * 17 / 64;
			holder.iv_case.setLayoutParams(parm2);

			// The selection and add icons are hidden in both branches, so this shelf is view-only.
			holder.iv_select.setVisibility(View.INVISIBLE);
			BooksBean booksBean = getItem(position);
			if (position < bookList.size()) {
				holder.iv_add.setVisibility(View.GONE);
				// Clears the image first so that a recycled cell does not show the previous book's
				// cover while the new one loads.
				holder.iv_content
						.setImageResource(R.color.transparency);
				ImageLoaderUtil.DisplayImage(booksBean.getImgUrl(),
						holder.iv_content, R.drawable.img_book_default);
			} else {
				// Padding cells show a transparent image, leaving an empty slot on the shelf.
				holder.iv_content.setImageResource(R.color.transparency);
				holder.iv_add.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iv_content;
			ImageView iv_case;
			ImageView iv_select;
			ImageView iv_add;
			RelativeLayout rl_cell;
		}

	}
}
