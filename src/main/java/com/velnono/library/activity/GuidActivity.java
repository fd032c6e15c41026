/*
 * Shows a three-page swipeable introduction with three dot indicators, and its start button opens
 * the app's first screens. initUI inflates the three page layouts into a fixed list that a
 * PagerAdapter serves by position. The page-change listener marks the dot for the selected page as
 * checked and resets the other dots. startMain launches the main, guide and city-selection
 * screens, records a has_opened flag in shared preferences, and finishes this activity so the user
 * cannot navigate back to it.
 */
package com.velnono.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velnono.library.R;
import com.velnono.library.activity.guide.CityLocationActivity;
import com.velnono.library.activity.guide.LibraryGuide;
import com.velnono.library.util.SharedPreUtils;

import java.util.ArrayList;

public class GuidActivity extends Activity{

	
	private ViewPager mViewPager;
	private ImageView mDot0;
	private ImageView mDot1;
	private ImageView mDot2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		
		initUI();
	}
	
	private void initUI() {
		
		mViewPager = (ViewPager) findViewById(R.id.vp_guid);
		// The listener is registered before the adapter is set, so the dot state follows every
		// page selection from the start.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mDot0 = (ImageView) findViewById(R.id.dot0);
		mDot1 = (ImageView) findViewById(R.id.dot1);
		mDot2 = (ImageView) findViewById(R.id.dot2);
		
		LayoutInflater mLi = LayoutInflater.from(this);
		
		View v1 = mLi.inflate(R.layout.page_guid1, null);
		View v2 = mLi.inflate(R.layout.page_guid2, null);
		View v3 = mLi.inflate(R.layout.page_guid3, null);
		
		ivPage1 = (ImageView) v1.findViewById(R.id.iv_guide_page1);
		ivPage2 = (ImageView) v2.findViewById(R.id.iv_guide_page2);
		ivPage3 = (ImageView) v3.findViewById(R.id.iv_guide_page3);
				
		// Declared final so the anonymous adapter can capture it. The three page views are created
		// once and reused for as long as the pager lives.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(v1);
		views.add(v2);
		views.add(v3);
		
		PagerAdapter mDotrAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key object.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}

			// Removes the page's view from the pager but leaves it in the list, so instantiateItem
			// can add the same view back when the page returns.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			
			// Adds the stored view for this position to the pager and returns that same view as
			// the page key.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		mViewPager.setAdapter(mDotrAdapter);
	}
	
	
	/**
	 * ViewPage 监听页面改变，设置小圆点
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
				mDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_checked));
				mDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_unchecked));
				break;
			case 1:
				mDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_checked));
				mDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_unchecked));
				mDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_unchecked));
				break;
			case 2:
				mDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_checked));
				mDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_unchecked));
				mDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.small_circle_unchecked));
				break;

			default:
				break;
			}

		}
	}
	

	/**
	 * Takes a View so it can be bound as a click handler through a layout's onClick attribute.
	 */
	public void startMain(View view){
		// One Intent is reused and retargeted with setClass before each launch. City selection,
		// started last, ends up on top of the stack, with the guide and then the main screen
		// beneath it.
		Intent intent = new Intent();
		//启动MainActivity
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		
		//启动向导页面
		intent.setClass(this, LibraryGuide.class);
		startActivity(intent);
		
		//启动城市选择页面
		intent.setClass(this, CityLocationActivity.class);
		startActivity(intent);
		
		//记录已打开过引导页
		SharedPreUtils.putBoolean("has_opened", true);
		//关闭引导页
		finish();
	}
	
	private ImageView ivPage1;
	private ImageView ivPage2;
	private ImageView ivPage3;
}
