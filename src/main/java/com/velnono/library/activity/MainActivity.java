/*
 * Hosts four tab fragments behind a bottom bar of four clickable layouts with matching labels. It
 * switches tabs by hiding every fragment and showing the chosen one in the container. The launch
 * intent's index extra picks the first tab. Fragments already in the FragmentManager under tags
 * tab0 to tab3 replace the fresh instances, so a recreated activity reuses them. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, updates a count badge. The back
 * key needs two presses within two seconds to close the screen.
 */
package com.velnono.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.fragment.BookCityFragment;
import com.velnono.library.fragment.BookClubFragment;
import com.velnono.library.fragment.HomePageFragment;
import com.velnono.library.fragment.MineFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 获取屏幕大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// Read before intiView because InitViewPager uses it. The value must be 0 to 3 to index
		// the four-element lists, and it defaults to 0 when the extra is absent.
		index = getIntent().getIntExtra("index", 0);
		intiView();
		// Registered after intiView, because the receiver writes to buttom_bar_tv_lib_num, which
		// intiView assigns.
		registerReceiver();
		intiLinstener();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	public void intiView() {
		list_rel = new ArrayList<RelativeLayout>();
		// Positions 0 to 3 here line up with list_tv, listfragment and the indices used in
		// onClick.
		list_rel.add((RelativeLayout) findViewById(R.id.buttom_bar_home));
		list_rel.add((RelativeLayout) findViewById(R.id.buttom_bar_news));
		list_rel.add((RelativeLayout) findViewById(R.id.buttom_bar_lib));
		list_rel.add((RelativeLayout) findViewById(R.id.buttom_bar_mine));

		list_tv = new ArrayList<TextView>();
		list_tv.add((TextView) findViewById(R.id.buttom_bar_tv_home));
		list_tv.add((TextView) findViewById(R.id.buttom_bar_tv_news));
		list_tv.add((TextView) findViewById(R.id.buttom_bar_tv_lib));
		list_tv.add((TextView) findViewById(R.id.buttom_bar_tv_mine));
		buttom_bar_tv_lib_num = (TextView) findViewById(R.id.buttom_bar_tv_lib_num);

		InitViewPager(index);

	}

	public void intiLinstener() {
		for (int i = 0; i < list_rel.size(); i++) {
			list_rel.get(i).setOnClickListener(this);
		}
	}

	/**
	 * Keeps the highlighted label and the visible fragment in step. The position must be 0 to 3.
	 */
	public void switchToFive(int index) {
		ChageButtomBar(index);
		fragmentShow(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttom_bar_home:
			ChageButtomBar(0);
			fragmentShow(0);
			break;
		case R.id.buttom_bar_news:
			ChageButtomBar(1);
			fragmentShow(1);
			break;
		case R.id.buttom_bar_lib:
			ChageButtomBar(2);
			fragmentShow(2);
			break;
		case R.id.buttom_bar_mine:
			ChageButtomBar(3);
			fragmentShow(3);
			break;

		default:
			break;
		}
	}
	private long exitTime = 0;
	
		private void InitViewPager(int index) {
			listfragment = new ArrayList<Fragment>();
		listfragment.add(new HomePageFragment());
		listfragment.add(new BookCityFragment());
		listfragment.add(new BookClubFragment());
		listfragment.add(new MineFragment());
		fm = getSupportFragmentManager();
		// Tags are the same "tab" + position that fragmentShow uses when adding. After recreation,
		// the fragments the manager kept are reused instead of being added a second time.
		for (int j = 0; j < listfragment.size(); j++) {
			Fragment restored = fm.findFragmentByTag("tab" + j);
			if (restored != null) {
				listfragment.set(j, restored);
			}
		}
		switchToFive(index);
	}

	private void fragmentShow(int i) {
		// Every fragment is hidden and has onPause called on it directly. The chosen fragment is
		// then added under its tag on its first visit, or has onResume called if it is already
		// resumed, and finally it is shown. Example: the first tap on tab 2 adds it as tab2, and
		// later taps only show it.
		FragmentTransaction bt = fm.beginTransaction();
		for (int j = 0; j < listfragment.size(); j++) {
			bt.hide(listfragment.get(j));
			listfragment.get(j).onPause();
		}
		if (listfragment.get(i).isAdded()) {
			if (listfragment.get(i).isResumed()) {
				listfragment.get(i).onResume();
			}
		} else {
			bt.add(R.id.container, listfragment.get(i), "tab" + i);
		}
		bt.show(listfragment.get(i));
		bt.commit();
	}


	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// exitTime starts at 0, so the first press always shows the toast. A second press 1500
			// ms later finishes the activity; one after 2500 ms shows the toast again and restarts
			// the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键退出书魔方",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				result = true;
			} else {
				finish();
				result = true;
			}
			break;
		default:
			// Keys other than back keep their default handling.
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private FragmentManager fm;
	private ArrayList<Fragment> listfragment;
	private ArrayList<RelativeLayout> list_rel;
	private ArrayList<TextView> list_tv;
	private TextView buttom_bar_tv_lib_num;
	private int index;

	/**
	 * Every label is reset to unselected with the default colour, then only the label at position
	 * gets the selected state and colour.
	 */
	protected void ChageButtomBar(int position) {
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setSelected(false);
			list_tv.get(i)
					.setTextColor(
							getResources().getColor(
									R.color.buttom_bar_words_default));

		}
		list_tv.get(position).setSelected(true);
		list_tv.get(position).setTextColor(
				getResources().getColor(R.color.buttom_bar_words_selected));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The badge text is set even when the count is 0. A missing data extra counts as 0,
			// which hides the badge.
			int num = intent.getIntExtra("data", 0);
			buttom_bar_tv_lib_num.setText(num + "");
			if (num!=0) {
				buttom_bar_tv_lib_num.setVisibility(View.VISIBLE);
			}else {
				buttom_bar_tv_lib_num.setVisibility(View.GONE);
			}
		}

	};

	/**注册好友申请广播接收者**/
	private void registerReceiver() {
	    IntentFilter intentFilter = new IntentFilter();
	    //新朋友申请
	    intentFilter.addAction("new_friends.count");
	    registerReceiver(broadcastReceiver, intentFilter);
	}
}
