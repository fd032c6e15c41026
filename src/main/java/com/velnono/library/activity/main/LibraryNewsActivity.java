/*
 * Hosts two tabs, notices and exhibitions, each backed by a fragment in one shared container, and
 * switches between them by show and hide rather than by replacement. InitViewPager fills
 * listfragment in a fixed order (0 notice, 1 exhibition) and shows the first. A tab click
 * recolours the tab header through setColor and calls fragmentShow with that tab's index. The list
 * index doubles as the fragment tag, which is how the fragments are found again after the activity
 * is recreated.
 */
package com.velnono.library.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.fragment.LibraryNewsExhibitionFragment;
import com.velnono.library.fragment.LibraryNewsNoticeFragment;

import java.util.ArrayList;

public class LibraryNewsActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_lib_news_tv_note;//通知
	private View activity_lib_news_v_note;
	private Intent intent;
	private TextView activity_lib_news_tv_show;//展览
	private View activity_lib_news_v_show;
	/**
	 * Positions must stay in step with the tags "0" and "1" and with the indices that onClick
	 * passes to fragmentShow.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_news);
		initView();
		initListener();
		intent = new Intent();
		InitViewPager();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_home_news_note);
		activity_lib_news_tv_note = (TextView) findViewById(R.id.activity_lib_news_tv_note);
		activity_lib_news_v_note = findViewById(R.id.activity_lib_news_v_note);

		activity_lib_news_tv_show = (TextView) findViewById(R.id.activity_lib_news_tv_show);
		activity_lib_news_v_show = findViewById(R.id.activity_lib_news_v_show);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		activity_lib_news_tv_note.setOnClickListener(this);
		activity_lib_news_tv_show.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:			
			finish();
			break;
		case R.id.activity_lib_news_tv_note:			
			setColor(activity_lib_news_tv_note,activity_lib_news_v_note);
			fragmentShow(0);								
			break;
		case R.id.activity_lib_news_tv_show:			
			setColor(activity_lib_news_tv_show,activity_lib_news_v_show);
			fragmentShow(1);								
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	private void InitViewPager(){
		fm = getSupportFragmentManager();
		// After recreation the fragment manager may already hold fragments added earlier under
		// these tags; reusing them avoids adding a second copy of the same tab.
		Fragment notice = fm.findFragmentByTag("0");
		Fragment exhibition = fm.findFragmentByTag("1");
		listfragment.add(notice != null ? notice : new LibraryNewsNoticeFragment());
		listfragment.add(exhibition != null ? exhibition : new LibraryNewsExhibitionFragment());
		fragmentShow(0);
	}

	/**
	 * Hides every fragment, then either resumes the chosen one if it was added before or adds it
	 * to the container tagged with its index. Each fragment is therefore added once and afterwards
	 * only toggled; for example, the first click on exhibitions adds tag "1", and later clicks
	 * only show it.
	 */
	private void fragmentShow(int index) {
		FragmentTransaction bt = fm.beginTransaction();
		for (int i = 0; i < listfragment.size(); i++) {
			bt.hide(listfragment.get(i));
			listfragment.get(i).onPause();
		}
		if (listfragment.get(index).isAdded()) {
			listfragment.get(index).onResume();
		} else {
			bt.add(R.id.activity_lib_news_fl, listfragment.get(index), String.valueOf(index));
		}
		bt.show(listfragment.get(index));
		bt.commit();
	}

	/**
	 * 设置文字的颜色、view的颜色
	 */
	private void setColor(TextView tv,View v){
		// Resets both tabs to the inactive text and underline colours first, then highlights only
		// the pair passed in, so exactly one tab appears selected.
		activity_lib_news_tv_note.setTextColor(getResources().getColor(R.color.payment_type_color));
		activity_lib_news_tv_show.setTextColor(getResources().getColor(R.color.payment_type_color));
		activity_lib_news_v_note.setBackgroundResource(R.color.bg_color);
		activity_lib_news_v_show.setBackgroundResource(R.color.bg_color);
		tv.setTextColor(getResources().getColor(R.color.thame_color));
		v.setBackgroundResource(R.color.thame_color);
	}

}
