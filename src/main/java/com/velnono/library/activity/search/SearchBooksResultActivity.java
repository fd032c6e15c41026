/*
 * Shows a book search screen that fills a grid with one hard-coded sample book and forwards a
 * typed keyword to SearchBooksActivity. onCreate records the screen width, then runs initView,
 * initListener and getData in that order. The order matters because the listeners need the edit
 * text that initView looks up, and getData replaces the empty adapter that initView installed. A
 * search starts from the keyboard's search or Enter key or from the scanning button, and both
 * paths go through toSearch.
 */
package com.velnono.library.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyGridViewAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.view.MyGridView;

import java.util.ArrayList;

public class SearchBooksResultActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText activity_search_books_edt_key_words;

	private MyGridViewAdapter adapter;
	private int width;// 屏幕宽
	private String keyWords;
	private MyGridView mgv;
	private Intent intent;

	/**
	 * Backing list for the grid; getData appends to it, so each call adds another sample entry.
	 */
	ArrayList<BooksBean> booksBean = new ArrayList<BooksBean>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		setContentView(R.layout.activity_search_book);
		initView();
		initListener();

		intent = new Intent();
		getData();
	}

	/**
	 * Builds one sample book, adds it to the list and shows the list; no search is run here.
	 */
	private void getData() {
		BooksBean bean = new BooksBean();
		bean.setBook_name("成全更好的自己");
		bean.setImgUrl("img_test_book_1");

		booksBean.add(bean);

		showData();
	}

	private void showData() {
		// A new adapter is built on the current list rather than refreshing the placeholder set in
		// initView.
		adapter = new MyGridViewAdapter(this, booksBean);
		mgv.setAdapter(adapter);
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_search_books);
		activity_search_books_edt_key_words=(EditText)findViewById(R.id.activity_search_books_edt_key_words);
		mgv = (MyGridView) findViewById(R.id.mgv_books_view_gv);
		// Placeholder adapter on an empty list, so the grid has an adapter before getData runs.
		MyGridViewAdapter listviewadapter = new MyGridViewAdapter(this,
				new ArrayList<BooksBean>());
		mgv.setAdapter(listviewadapter);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_search_book_lin_scanning).setOnClickListener(
				this);
		findViewById(R.id.activity_search_books_rb_1).setOnClickListener(this);
		findViewById(R.id.activity_search_books_rb_2).setOnClickListener(this);
		findViewById(R.id.activity_search_books_rb_3).setOnClickListener(this);
		findViewById(R.id.activity_search_books_rb_4).setOnClickListener(this);
		activity_search_books_edt_key_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME search action, or on a hardware Enter key only on its down
				// event, so one press does not search twice.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					toSearch();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
	}

	/**
	 * Trims the keyword first; an empty or all-space entry only shows a prompt toast, otherwise
	 * SearchBooksActivity starts with the keyword under the "keyword" extra.
	 */
	private void toSearch() {
		String keyword = activity_search_books_edt_key_words.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(SearchBooksResultActivity.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(SearchBooksResultActivity.this, SearchBooksActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The trimmed text is read on every click, whichever view was clicked.
		keyWords = activity_search_books_edt_key_words.getText().toString().trim();
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_search_book_lin_scanning:
			toSearch();
			break;
		// The four rb views registered in initListener land here and do nothing.
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
