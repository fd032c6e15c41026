/*
 * Shows the user's orders in five tabs: all, waiting for payment, delivery, receipt and comment.
 * Each tab is backed by its own fragment in one frame layout. list_tv, list_v and listfragment are
 * parallel lists in which index 0 to 4 is the tab number. A tab click recolors the tabs with
 * setColor and swaps fragments with fragmentShow, and the starting tab comes from the index intent
 * extra.
 */
package com.velnono.library.activity.my_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.fragment.MyOrderAllOrderFragment;
import com.velnono.library.fragment.MyOrderWaitCommentFragment;
import com.velnono.library.fragment.MyOrderWaitDeliverFragment;
import com.velnono.library.fragment.MyOrderWaitPayFragment;
import com.velnono.library.fragment.MyOrderWaitRecieveFragment;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{

	private int width , height ;
	private Intent intent;
	private FragmentManager fm;
	/**
	 * The tab to open first, read from the index extra, or -1 when the extra is absent. Any other
	 * value must be 0 to 4, or the list lookups throw.
	 */
	private int index ;
	
	/**
	 * Tab labels and their underline views are added in the same order as the fragments, so one
	 * index addresses all three lists.
	 */
	ArrayList<TextView> list_tv = new ArrayList<TextView>();
	ArrayList<View> list_v = new ArrayList<View>();
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		width = ScreenUtils.getScreenWidth(this);
		height = ScreenUtils.getScreenHeight(this);
		index = getIntent().getIntExtra("index", -1);
		initView();
		initListener();
		InitViewPager();
		intent = new Intent();
	}

	private void initView(){
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_my_order_1);
		list_tv.add((TextView)findViewById(R.id.activity_my_order_tv_all_order));
		list_tv.add((TextView)findViewById(R.id.activity_my_order_tv_wait_pay));
		list_tv.add((TextView)findViewById(R.id.activity_my_order_tv_wait_delivery));
		list_tv.add((TextView)findViewById(R.id.activity_my_order_tv_wait_recieve));
		list_tv.add((TextView)findViewById(R.id.activity_my_order_tv_wait_comment));
		
		list_v.add(findViewById(R.id.activity_my_order_v_all_order));
		list_v.add(findViewById(R.id.activity_my_order_v_wait_pay));
		list_v.add(findViewById(R.id.activity_my_order_v_wait_delivery));
		list_v.add(findViewById(R.id.activity_my_order_v_wait_recieve));
		list_v.add(findViewById(R.id.activity_my_order_v_wait_comment));
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		for(TextView tView : list_tv){
			tView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_top_lin_left:
			finish();
			break ;
		case R.id.activity_my_order_tv_all_order:
			setColor(0);
			fragmentShow(0);
			break ;
		case R.id.activity_my_order_tv_wait_pay:
			setColor(1);
			fragmentShow(1);
			break ;
		case R.id.activity_my_order_tv_wait_delivery:
			setColor(2);
			fragmentShow(2);
			break ;
		case R.id.activity_my_order_tv_wait_recieve:
			setColor(3);
			fragmentShow(3);
			break ;
		case R.id.activity_my_order_tv_wait_comment:
			setColor(4);
			fragmentShow(4);
			break ;
		}
	}
	
	/**
	 * Resets every label and underline to the normal colors, then marks the chosen one deep pink;
	 * e.g. position 2 highlights the waiting-for-delivery tab.
	 */
	private void setColor(int position){
		for(int i = 0 ; i < list_tv.size() ; i++){
			list_tv.get(i).setTextColor(getResources().getColor(R.color.payment_type_color));
			list_v.get(i).setBackgroundResource(R.color.bg_color);
		}
		list_tv.get(position).setTextColor(getResources().getColor(R.color.deep_pink));
		list_v.get(position).setBackgroundResource(R.color.deep_pink);
		
	}
	
	/**创建各选项卡的fragment并显示初始选项卡**/
	private void InitViewPager() {
		listfragment.add(new MyOrderAllOrderFragment());
		listfragment.add(new MyOrderWaitPayFragment());
		listfragment.add(new MyOrderWaitDeliverFragment());
		listfragment.add(new MyOrderWaitRecieveFragment());
		listfragment.add(new MyOrderWaitCommentFragment());
		fm = getSupportFragmentManager();
		useRestoredFragments(listfragment);
		// With no index extra, tab 0 is shown but setColor is not called, so the tab colors stay
		// as the layout sets them.
		if(index != -1){
			fragmentShow(index);
			setColor(index);
		}else{
			fragmentShow(0);
		}
	}
	/**显示当前选项卡的fragment*/
	private void fragmentShow(int i){
		// All fragments are hidden in the same transaction that shows the chosen one, so only that
		// fragment is visible after the commit.
		FragmentTransaction bt = fm.beginTransaction();
		for(int k=0;k<listfragment.size();k++){
			bt.hide(listfragment.get(k));
			// onPause and onResume are called directly on the fragment objects, outside the
			// transaction.
			listfragment.get(k).onPause();
		}
		// A fragment is added only the first time it is shown, tagged with its tab number as a
		// string such as "2"; after that it is only shown again.
		if(listfragment.get(i).isAdded()){
			if(listfragment.get(i).isResumed()){
				listfragment.get(i).onResume();
			}
		}else{
			bt.add(R.id.activity_my_order_framlayout, listfragment.get(i), String.valueOf(i));
		}
		bt.show(listfragment.get(i));
		bt.commit();
	}
}
