/*
 * Search screen for the book city. It has a keyword box that opens the book search screen, a block
 * of hot-search keyword links limited to two lines, and a grid of up to six books reloaded on
 * every resume. getHotSearch fetches the keywords for batch tp. showHotSearch lays them out as
 * HTML links, then rebuilds the spans so each link becomes a MyURLSpan that opens the search with
 * its keyword. loadData fills the list field that both the grid adapter and the grid's click
 * listener use.
 */
package com.velnono.library.activity.bookcity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.search.SearchBooksActivity;
import com.velnono.library.adapter.MyGridViewAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.DisplayUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.view.MyGridView;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCitySearchActivity extends BaseActivity implements
		View.OnClickListener {
	private MyGridView mgv;// 图书列表
	private EditText search_bar_edt_title;
	private int width;
	private TextView tv_hot_search;
	private Intent intent;
	ArrayList<BooksBean> booksBean = new ArrayList<BooksBean>();
	private ArrayList<String> hotSearchList = new ArrayList<String>();
	/**
	 * Sent as the batch selector for hot searches. It starts at 1 and grows by one each time the
	 * change button is pressed.
	 */
	private int tp = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_city_search);
		width =ScreenUtils.getScreenWidth(this);

		initView();
		initListener();
		getHotSearch();
		intent = new Intent();

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("书城搜索");
		search_bar_edt_title = (EditText) findViewById(R.id.search_bar_edt_title);
		((TextView) findViewById(R.id.mgv_books_view_tv)).setText("大家都在搜");
		tv_hot_search = (TextView) findViewById(R.id.activity_book_city_search_tv_hot_search);
		mgv = (MyGridView) findViewById(R.id.mgv_books_view_gv);

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.search_bar_iv_search).setOnClickListener(this);
		findViewById(R.id.activity_book_city_search_tv_change).setOnClickListener(this);
	
		mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				intent = new Intent(BookCitySearchActivity.this,
						BookCityBookDetailActivity.class);
				// list is the same list that loadData fills and showList binds, so the tapped
				// position matches the book shown.
				intent.putExtra("id", list.get(position).getBsId());
				startActivity(intent);

			}
		});
		search_bar_edt_title
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Fires for the keyboard's search action or for an Enter key-down. event
						// can be null for keyboard actions, hence the null check. Returning false
						// leaves the editor's default handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
										&& event.getAction() == KeyEvent.ACTION_DOWN)) {
							toSearch();
						}
						return false;
					}
				});
	}

	/**
	 * 跳转到搜索页面
	 */
	private void toSearch() {
		// The keyword is trimmed, so input made only of spaces counts as empty and shows the
		// prompt instead of searching.
		String keyword = search_bar_edt_title.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(BookCitySearchActivity.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(BookCitySearchActivity.this,
					SearchBooksActivity.class);
			intent.putExtra("keyword", keyword);
			// The same extras are sent by MyURLSpan.onClick, so typing a keyword and tapping a
			// hot-search link open the search the same way.
			intent.putExtra("index", 0);
			startActivity(intent);
		}
	}

	private void getHotSearch() {
		String url = "http://203.0.113.1:8085//book/web/queryHotsearch";
		RequestParams params = new RequestParams();
		params.put("tp", tp);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								// Cleared only when state is true, so a failed or false-state
								// response keeps the previous keywords on screen.
								hotSearchList.clear();
								JSONArray hotsearchs = info
										.getJSONArray("hotsearchs");
								if (hotsearchs != null) {
									for (int i = 0; i < hotsearchs.length(); i++) {
										JSONObject object = hotsearchs
												.getJSONObject(i);
										hotSearchList.add(object.optString(
												"hotNm", ""));
									}
								}
								showHotSearch();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});

	}

	private void showHotSearch() {
		String hotSearchStr = "";
		// The usable line width is the screen width minus 30dp.
		int maxLineLength = ScreenUtils.getScreenWidth(this)
				- DisplayUtil.dip2px(this, 30);
		int length = 0;
		int line = 1;
		for (String keyword : hotSearchList) {
			// The width is estimated as 14sp per character plus one character for the separator.
			// For example, with sp2px(14) = 42, a 4-character keyword counts as (4+1)*42 = 210 px.
			int newLength = (keyword.length() + 1) * DisplayUtil.sp2px(this, 14);
			// 关键词作为链接地址，需转义后放入引号
			String encoded = TextUtils.htmlEncode(keyword);
			if (maxLineLength > length + newLength) {
				hotSearchStr += "<a href=\"" + encoded + "\"><u>" + encoded
						+ "</u></a>" + "　";
				length += newLength;
			} else {
				line++;
				if (line >= 3) {
					break;
				}
				// A line break opens the new line, this keyword starts it, and the running width
				// restarts at this keyword's width.
				hotSearchStr = hotSearchStr.trim() + "<br />";
				hotSearchStr += "<a href=\"" + encoded + "\"><u>" + encoded
						+ "</u></a>" + "　";
				length = newLength;
			}
		}
		hotSearchStr = hotSearchStr.trim();
		tv_hot_search.setText(Html.fromHtml(hotSearchStr));
		tv_hot_search.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence charSequence = tv_hot_search.getText();
		// The text from Html.fromHtml carries URLSpans and underline spans. Copying it and calling
		// clearSpans removes them all, then each link range gets a MyURLSpan holding the href
		// value plus a gray foreground color.
		if (charSequence instanceof Spannable) {
			Spannable sp = (Spannable) charSequence;
			URLSpan[] urls = sp.getSpans(0, charSequence.length(),
					URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(
					charSequence);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")), sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			tv_hot_search.setText(style);
		}
	}

	private class MyURLSpan extends ClickableSpan {

		private String keyword;

		public MyURLSpan(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the paint's link color and turns off the underline that ClickableSpan would
			// otherwise draw.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(BookCitySearchActivity.this,
					SearchBooksActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("index", 0);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.search_bar_iv_search:
			toSearch();
			break;
		case R.id.activity_book_city_search_tv_change:
			// Moves to the next batch of hot searches and reloads them.
			tp++;
			getHotSearch();
			break;
		}
	}

	private MyGridViewAdapter adapter;
	/**
	 * Filled by loadData and read by the grid's item-click listener, so both see the same entries.
	 */
	ArrayList<BooksBean> list = new ArrayList<BooksBean>();

	public void loadData() {
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.1:8085//book/web/queryBookByHotsearch";
		RequestParams params = new RequestParams();
		// Always asks for the first page of 10 books.
		params.put("pageSize", 10);
		params.put("pageNo", "1");
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						try {
							list.clear();
							// The dialog is hidden as soon as a response arrives, before any
							// parsing.
							MyProgressDialog.dialogHide();
							JSONObject info = new JSONObject(str);
							// getBoolean throws when "state" is missing, which sends that case to
							// the catch block.
							if (info.getBoolean("state") == true) {
								JSONArray result = info.getJSONArray("rows");
								for (int i = 0; i < result.length(); i++) {
									// 书籍id
									int bookId = result.getJSONObject(i)
											.optInt("id");
									// 作者
									String bookAuthor = result.getJSONObject(i)
											.optString("author");
									// 书籍名
									String bookNm = result.getJSONObject(i)
											.getString("bookNm");
									// 分类名
									String tpNm = result.getJSONObject(i)
											.getString("tpNm");
									// 图片名
									String pic = result.getJSONObject(i)
											.getString("pic");
									// 出版社
									String publish = result.getJSONObject(i)
											.getString("publish");
									// getString throws when a key is missing, which aborts the
									// whole loop. Only "id" and "author" use the lenient opt
									// getters.
									String remo = result.getJSONObject(i)
											.getString("remo");
									BooksBean bean = new BooksBean();
									bean.setBsId(bookId + "");
									bean.setBook_name(bookNm);
									bean.setBookAuthor(bookAuthor);
									bean.setImgUrl("http://203.0.113.1:8085/book/upload/book/" + pic);
									bean.setPublish(publish);
									list.add(bean);
									// Stopping after index 5 keeps at most six of the ten
									// requested books.
									if (i == 5) {
										break;
									}
								}
								showList();
							}
						} catch (JSONException e) {
							MyProgressDialog.dialogHide();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						MyProgressDialog.dialogHide();

					}
				});
	}

	private void showList() {
		// A new adapter is created on every load, so the grid always shows the list as it is now.
		MyGridViewAdapter adapter = new MyGridViewAdapter(this, list);
		mgv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes to the front, including right after onCreate, so the
		// grid reloads on every return.
		loadData();
		super.onResume();
	}
}
