/*
 * Hosts two swipeable pages, a book case and a book room, under a title bar whose right button
 * switches edit mode for the page on screen. Tapping either tab label moves the pager. Each page
 * selection recolors the labels and underline views, sets the title, makes that fragment reload
 * its data and reads back its edit state. The isEditing flag mirrors the visible page's edit state
 * and sets the right button's text. onEditFinish lets other code reset the flag and that text.
 */
package com.velnono.library.activity.bookstudy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.fragment.BookCaseFragment;
import com.velnono.library.fragment.BookRoomFragment;

import java.util.ArrayList;

public class BookCaseAndRoomActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout activity_top_lin_left;
	private ImageView activity_top_iv_left;
	private TextView activity_top_tv_title;
	private LinearLayout activity_top_lin_right;
	private TextView activity_top_tv_right;
	private TextView activity_book_case_and_room_tv_case;
	private TextView activity_book_case_and_room_tv_room;
	private View activity_book_case_and_room_v_case;
	private View activity_book_case_and_room_v_room;
	private ViewPager activity_book_case_and_room_vp_content;
	private Intent intent;
	/**
	 * Index 0 holds the book case fragment and index 1 the book room fragment; the casts in
	 * switchPage and onClick rely on this order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Edit state of the visible page; true shows "complete" on the right button, false shows
	 * "edit".
	 */
	private boolean isEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_case_and_room);
		initView();
		initLinstener();
		initViewPager();
		intent = new Intent();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_lin_right = (LinearLayout) findViewById(R.id.activity_top_lin_right);
		activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);
		activity_top_tv_title.setText(R.string.str_my_book_case);
		activity_top_tv_right.setTextSize(14f);
		activity_top_tv_right.setText(R.string.str_edit);
		activity_top_tv_right.setVisibility(View.VISIBLE);
		activity_book_case_and_room_tv_case = (TextView) findViewById(R.id.activity_book_case_and_room_tv_case);
		activity_book_case_and_room_tv_room = (TextView) findViewById(R.id.activity_book_case_and_room_tv_room);
		activity_book_case_and_room_v_case = findViewById(R.id.activity_book_case_and_room_v_case);
		activity_book_case_and_room_v_room = findViewById(R.id.activity_book_case_and_room_v_room);
		activity_book_case_and_room_vp_content = (ViewPager) findViewById(R.id.activity_book_case_and_room_vp_content);
	}

	/**
	 * 初始化监听事件
	 */
	private void initLinstener() {
		activity_top_lin_left.setOnClickListener(this);
		activity_top_lin_right.setOnClickListener(this);
		activity_book_case_and_room_tv_case.setOnClickListener(this);
		activity_book_case_and_room_tv_room.setOnClickListener(this);
	}

	private void initViewPager() {
		mFragmentList.add(new BookCaseFragment());
		mFragmentList.add(new BookRoomFragment());
		activity_book_case_and_room_vp_content
				.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList));
		activity_book_case_and_room_vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switchPage(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 切换页面
	 */
	private void switchPage(int index) {
		// Only indexes 0 and 1 are styled; any other index leaves the views unchanged but still
		// updates the button text from isEditing.
		switch (index) {
		case 0:
			activity_book_case_and_room_tv_case.setTextColor(getResources().getColor(R.color.thame_color));
			activity_book_case_and_room_tv_room.setTextColor(getResources().getColor(R.color.black));
			activity_book_case_and_room_v_case.setBackgroundResource(R.color.thame_color);
			activity_book_case_and_room_v_room.setBackgroundResource(R.color.white_pure);
			activity_top_tv_title.setText(R.string.str_my_book_case);
			((BookCaseFragment) mFragmentList.get(0)).initData();
			// Reading the fragment's own flag means a page left in edit mode shows "complete"
			// again when the user swipes back to it.
			isEditing = ((BookCaseFragment) mFragmentList.get(0)).isEditing();
			break;
		case 1:
			activity_book_case_and_room_tv_case.setTextColor(getResources().getColor(R.color.black));
			activity_book_case_and_room_tv_room.setTextColor(getResources().getColor(R.color.thame_color));
			activity_book_case_and_room_v_case.setBackgroundResource(R.color.white_pure);
			activity_book_case_and_room_v_room.setBackgroundResource(R.color.thame_color);
			activity_top_tv_title.setText(R.string.str_my_book_room);
			((BookRoomFragment) mFragmentList.get(1)).initData();
			isEditing = ((BookRoomFragment) mFragmentList.get(1)).isEditing();
			break;
		default:
			break;
		}
		if (isEditing) {
			activity_top_tv_right.setText(R.string.str_complete);
		} else {
			activity_top_tv_right.setText(R.string.str_edit);
		}
	}

	/**
	 * Builds its pages from the list passed to the two-argument constructor, the only one used
	 * here.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter may hand back a fragment the FragmentManager already holds
			// instead of the one from getItem; storing it back keeps mFragmentList pointing at the
			// attached instance that switchPage and onClick call into.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentsList.set(position, fragment);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Resets only this activity's flag and button text; it does not call either fragment.
	 */
	public void onEditFinish() {
		isEditing = false;
		activity_top_tv_right.setText(R.string.str_edit);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_book_case_and_room_tv_case:
			// Changing the current item fires onPageSelected, which runs switchPage for the new
			// page.
			activity_book_case_and_room_vp_content.setCurrentItem(0);
			break;
		case R.id.activity_book_case_and_room_tv_room:
			activity_book_case_and_room_vp_content.setCurrentItem(1);
			break;
		case R.id.activity_top_lin_right:
			// Acts on whichever page is showing: when editing, that fragment's onEditFinish is
			// called; otherwise its onEditStart is called. The flag and button text then flip
			// together.
			if (activity_book_case_and_room_vp_content.getCurrentItem() == 0) {
				if (isEditing) {
					((BookCaseFragment) mFragmentList.get(0)).onEditFinish();
					isEditing = false;
					activity_top_tv_right.setText(R.string.str_edit);
				} else {
					((BookCaseFragment) mFragmentList.get(0)).onEditStart();
					isEditing = true;
					activity_top_tv_right.setText(R.string.str_complete);
				}
			} else {
				if (isEditing) {
					((BookRoomFragment) mFragmentList.get(1)).onEditFinish();
					isEditing = false;
					activity_top_tv_right.setText(R.string.str_edit);
				} else {
					((BookRoomFragment) mFragmentList.get(1)).onEditStart();
					isEditing = true;
					activity_top_tv_right.setText(R.string.str_complete);
				}
			}
			break;
		default:
			break;
		}
	}
}
