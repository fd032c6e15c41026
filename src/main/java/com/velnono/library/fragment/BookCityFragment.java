/*
 * Hosts two child fragments in one frame layout, switches between them with two tab labels, and
 * opens a search screen from the top bar. onCreateView reuses its inflated view, looks up the
 * labels and their underline views, then InitViewPager builds the child list and shows tab 0. Each
 * tab tap recolors the labels through setColor and swaps the visible child through fragmentShow,
 * which needs fm, so InitViewPager must run before any tap.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.bookcity.BookCitySearchActivity;
import com.velnono.library.bean.AdvertBean;

import java.util.ArrayList;

public class BookCityFragment extends Fragment implements View.OnClickListener{
	private LinearLayout lin;
	private View rootView;
	private FragmentActivity activity;
	private int width;
	private ViewPager adViewPager;
	private int height;
	private ArrayList<AdvertBean> advertBeans = new ArrayList<AdvertBean>();
	/**
	 * Index i here pairs with index i in list_v; setColor relies on both lists having the same
	 * size.
	 */
	ArrayList<TextView> list_tv = new ArrayList<TextView>();
	ArrayList<View> list_v = new ArrayList<View>();
	private Intent intent;
	private FragmentManager fm;
	/**
	 * Index 0 holds the paper-book fragment and index 1 the e-book fragment, matching the
	 * bookcity_tab_ tags.
	 */
	ArrayList<Fragment> listfragment=new ArrayList<Fragment>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		// 将当前窗口的一些信息放在DisplayMetrics类中
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 宽度
		height = metric.heightPixels; // 高度
		activity = getActivity();

		if (rootView == null)
			rootView = inflater.inflate(R.layout.book_city_fragment, null);
		else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// With a reused rootView, initView appends the same labels and underlines again; the pairs
		// stay aligned because both lists grow together.
		initView();
		initListener();
		InitViewPager();
		// The search click reuses this intent, only setting its target class.
		intent = new Intent();
		return rootView;
	}

	private void initView() {

		((TextView) rootView.findViewById(R.id.activity_top_tv_title))
				.setText(R.string.buttom_bar_book_city);
		((ImageView) rootView.findViewById(R.id.activity_top_iv_left))
				.setVisibility(View.INVISIBLE);
		ImageView search = (ImageView) rootView
				.findViewById(R.id.activity_top_iv_right);
		search.setVisibility(View.VISIBLE);
		// 搜索按钮图片
		search.setImageResource(R.drawable.img_search_white);
		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_tv_friends_dynamic));
		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_tv_comment_dynamic));

		list_v.add((View) rootView
				.findViewById(R.id.fragment_book_city_v_friends_dynamic));
		list_v.add((View) rootView
				.findViewById(R.id.fragment_book_city_v_comment_dynamic));

	}

	private void initListener() {
		rootView.findViewById(R.id.activity_top_lin_right).setOnClickListener(
				this);
		for (TextView textView : list_tv) {
			textView.setOnClickListener(this);
		}
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_book_city_tv_friends_dynamic:
			setColor(0);				
			fragmentShow(0);

			break;
		case R.id.fragment_book_city_tv_comment_dynamic:
			setColor(1);				
			fragmentShow(1);
			break;
		case R.id.activity_top_lin_right:
			intent.setClass(activity, BookCitySearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 两个标签文字及下划线颜色切换的方法
	private void setColor(int position) {
		// Every pair is reset to the idle colors before the chosen one is highlighted, e.g.
		// position 1 leaves label 0 in payment_type_color.
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setTextColor(
					getResources().getColor(R.color.payment_type_color));
			list_v.get(i).setBackgroundResource(R.color.bg_color);
		}
		list_tv.get(position).setTextColor(
				getResources().getColor(R.color.thame_color));
		list_v.get(position).setBackgroundResource(R.color.thame_color);

	}

	// 初始化fragment
	private void InitViewPager() {
		listfragment.clear();
		fm = activity.getSupportFragmentManager();
		// Looking up by tag reuses children the activity's FragmentManager already holds, such as
		// after recreation, instead of adding a second copy.
		Fragment paper = fm.findFragmentByTag("bookcity_tab_0");
		listfragment.add(paper != null ? paper : new BookCityPaperBookFragment());
		Fragment ebook = fm.findFragmentByTag("bookcity_tab_1");
		listfragment.add(ebook != null ? ebook : new BookCityEBookFragment());
		fragmentShow(0);

	}

	// 显示指定位置的fragment
	private void fragmentShow(int position) {
		FragmentTransaction bt = fm.beginTransaction();
		// Every child is hidden and has onPause called directly; only the chosen one is then
		// resumed or added.
		for (int i = 0; i < listfragment.size(); i++) {
			bt.hide(listfragment.get(i));
			listfragment.get(i).onPause();
		}
		// 已添加则恢复，否则添加
		if (listfragment.get(position).isAdded()) {
			listfragment.get(position).onResume();
		} else {
			// New children are added under the tag bookcity_tab_ plus position, which
			// InitViewPager looks up later.
			bt.add(R.id.fragment_book_city_framlayout, listfragment.get(position),
					"bookcity_tab_" + position);
		}
		bt.show(listfragment.get(position));
		// commit schedules the transaction to run later on the main thread, not at once.
		bt.commit();
	}

}
