/*
 * Shows a book's description with an expand/collapse toggle, plus a grid of similar books. The
 * host pushes data in after the view exists: setRemo sets the description and
 * setSimilarRecommendation replaces the grid's list. The description is kept in remo, so a
 * recreated view shows it again and the toggle can size the expanded text from its line count.
 * Tapping a grid item opens the detail screen for that book and finishes the current activity.
 */
package com.velnono.library.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.adapter.MyGridViewAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.view.MyGridView;

import java.util.ArrayList;

/**
 * The constructor argument replaces a Bundle, hence the suppressed fragment-constructor check.
 * It is kept in the saved state for recreation.
 */
@SuppressLint("ValidFragment")
public class BookDetailFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView fragment_book_detail_tv_content;
	private TextView fragment_book_detail_tv_more;
	private FragmentActivity mContext;
	private int width;
	private TextView fragment_book_detail_tv_chapter;
	private ArrayList<BooksBean> booksList = new ArrayList<BooksBean>();
	private TextView mgv_books_view_tv;
	private MyGridView mgv_books_view_gv;
	private MyGridViewAdapter adapter;
	/**
	 * HTML description of the book; while null, the placeholder text is shown instead.
	 */
	private String remo;
	/**
	 * Whether the description is expanded; onClick mirrors it into the toggle's selected state.
	 */
	private boolean isSelected = false;
	/**
	 * Only -1 hides the recommendation title; any other value leaves it visible.
	 * onSaveInstanceState keeps the value across recreation.
	 */
	private int index;

	/** The system recreates the fragment through this constructor; onCreate restores its values. */
	public BookDetailFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	public BookDetailFragment(int index) {
		super();
		this.index = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		width = ScreenUtils.getScreenWidth(mContext);
		// The view is inflated once and reused. A reused view is first detached from its old
		// parent, because adding a view that still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detail, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initView();
		initListener();
		return rootView;
	}

	private void initView() {
		fragment_book_detail_tv_content = (TextView) rootView
				.findViewById(R.id.fragment_book_detail_tv_content);
		fragment_book_detail_tv_more = (TextView) rootView
				.findViewById(R.id.fragment_book_detail_tv_more);
		fragment_book_detail_tv_chapter = (TextView) rootView
				.findViewById(R.id.fragment_book_detail_tv_chapter);
		mgv_books_view_tv = (TextView) rootView
				.findViewById(R.id.mgv_books_view_tv);
		if(index == -1){
			mgv_books_view_tv.setVisibility(View.GONE);
		}
		mgv_books_view_tv.setText("同类推荐");
		mgv_books_view_gv = (MyGridView) rootView
				.findViewById(R.id.mgv_books_view_gv);
		System.out.println("----remo->>"+remo);
		// initView shows the stored description, or the placeholder when none has been set.
		fragment_book_detail_tv_content.setText(Html.fromHtml(remo != null ? remo : "暂无简介"));
	}

	/**
	 * Call this only after onCreateView. It writes straight to the text view, which is null until
	 * initView runs. The value is also stored, so a later initView shows it again.
	 */
	public void setRemo(String remo){
		this.remo = remo;
		if(remo != null){
			fragment_book_detail_tv_content.setText(Html.fromHtml(remo));
		}else{
			fragment_book_detail_tv_content.setText(Html.fromHtml("暂无简介"));
		}
		
	}
	/**
	 * Replaces the list reference rather than adding to it. Needs the grid from initView. The
	 * click listener reads booksList at click time, so it always indexes into the newest list.
	 */
	public void setSimilarRecommendation(ArrayList<BooksBean> list) {
		this.booksList = list;
		showGridData();
	}

	private void showGridData() {
		if (adapter == null) {
			// The first call creates the adapter; later calls pass the new list to the adapter's
			// notifyDataSetChanged overload.
			adapter = new MyGridViewAdapter(getActivity(), booksList);
			mgv_books_view_gv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(booksList);
		}
	}

	private void initListener() {
		fragment_book_detail_tv_more.setOnClickListener(this);
		mgv_books_view_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// position indexes booksList, so booksList must match the list the adapter was
				// last given.
				Intent intent = new Intent(mContext,BookCityBookDetailActivity.class);
				intent.putExtra("id", booksList.get(position).getId());
				mContext.startActivity(intent);
				// The current screen is finished, so going back from the new detail screen does
				// not return here.
				mContext.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_book_detail_tv_more:
			if (isSelected) {
				// Collapsing always returns to five lines, the same floor the expand branch uses.
				fragment_book_detail_tv_content.setMaxLines(5);
				isSelected = false;
				fragment_book_detail_tv_more.setSelected(isSelected);
				fragment_book_detail_tv_more.setText("更多");
			} else {
				// The expanded height is the number of newline-separated parts plus one, clamped
				// to 5..10. For example, 2 parts give 3, raised to 5; 14 parts give 15, cut to 10;
				// a null remo gives 1, so 5. String.split drops trailing empty parts.
				int temp = (remo == null ? 0 : remo.split("\n").length) + 1;
				if (temp < 5) {
					temp = 5;
				} else if (temp > 10) {
					temp = 10;
				}
				fragment_book_detail_tv_content.setMaxLines(temp);
				isSelected = true;
				fragment_book_detail_tv_more.setSelected(isSelected);
				fragment_book_detail_tv_more.setText("收起");
			}
			break;
		}

	}
}
