/*
 * Hosts three child list screens in one frame behind a row of three tab labels, and shows a badge
 * with the count of new friends. onCreateView finds the views, requests the friend count, wires
 * the tab clicks, then creates or restores the three child fragments and shows the first. A tab
 * index i links list_tv, list_v and listfragment entries, and the tag "club" + i, so all four must
 * keep the same order. setCount updates the badge and broadcasts the count.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private FragmentActivity activity;
	/**
	 * list_tv and list_v are parallel lists indexed by tab; setColor assumes they are the same
	 * size.
	 */
	ArrayList<TextView> list_tv = new ArrayList<TextView>();
	ArrayList<View> list_v = new ArrayList<View>();
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	private FragmentManager fm;
	private TextView fragment_book_club_tv_friends_num;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		activity = this.getActivity();
		// A reused rootView is detached from its old parent before it is returned, because a view
		// cannot be added to two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.book_club_fragment, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		initView();
		// friendsCount runs after initView because its callback reaches setCount, which uses the
		// badge field that initView sets.
		friendsCount();
		initListener();
		InitViewPager();
		return rootView;
	}

	private void initView() {
		TextView tv_title = (TextView) rootView.findViewById(R.id.activity_top_tv_title);
		tv_title.setText(R.string.buttom_bar_book_club);
		ImageView mBack = (ImageView) rootView.findViewById(R.id.activity_top_iv_left);
		mBack.setVisibility(View.INVISIBLE);

		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_club_tv_friends_dynamic));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_club_tv_comment_dynamic));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_club_tv_friends));
		fragment_book_club_tv_friends_num = (TextView) rootView.findViewById(R.id.fragment_book_club_tv_friends_num);//新朋友标记

		list_v.add(rootView.findViewById(R.id.fragment_book_club_v_friends_dynamic));
		list_v.add(rootView.findViewById(R.id.fragment_book_club_v_comment_dynamic));
		list_v.add(rootView.findViewById(R.id.fragment_book_club_v_friends));
	}

	private void initListener() {
		for (TextView tv : list_tv) {
			tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_book_club_tv_friends_dynamic:
			setColor(0);
			fragmentShow(0);
			break;
		case R.id.fragment_book_club_tv_comment_dynamic:
			setColor(1);
			fragmentShow(1);
			break;
		case R.id.fragment_book_club_tv_friends:
			// Opening the friends tab clears the badge to 0, which also broadcasts 0.
			setCount(0);
			setColor(2);
			fragmentShow(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Resets all tabs to the inactive text and underline colors, then highlights the one at
	 * position; position must be 0 to 2.
	 */
	private void setColor(int position) {
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setTextColor(getResources().getColor(R.color.payment_type_color));
			list_v.get(i).setBackgroundResource(R.color.bg_color);
		}
		list_tv.get(position).setTextColor(getResources().getColor(R.color.thame_color));
		list_v.get(position).setBackgroundResource(R.color.thame_color);
	}

	private void InitViewPager() {
		listfragment.add(new BookClubBookDynamicFragment());
		listfragment.add(new BookClubCommentDynamicFragment());
		listfragment.add(new BookClubFriendsFragment());
		// The activity's fragment manager is used, so the "club" + i tags are looked up across the
		// whole activity.
		fm = activity.getSupportFragmentManager();
		for (int i = 0; i < listfragment.size(); i++) {
			// A fragment already registered under the tag, for example after recreation, replaces
			// the fresh instance so the same tab is not added twice.
			Fragment restored = fm.findFragmentByTag("club" + i);
			if (restored != null) {
				listfragment.set(i, restored);
			}
		}
		fragmentShow(0);
	}

	/**
	 * Hides all three and calls onPause on each directly, then either adds the chosen fragment
	 * with its tag the first time or, if it is already added and resumed, calls its onResume
	 * directly. Tapping tab 1 a second time therefore runs
	 * BookClubCommentDynamicFragment.onResume, which reloads page 1.
	 */
	private void fragmentShow(int i) {
		FragmentTransaction bt = fm.beginTransaction();
		for (int ii = 0; ii < listfragment.size(); ii++) {
			bt.hide(listfragment.get(ii));
			listfragment.get(ii).onPause();
		}
		if (listfragment.get(i).isAdded()) {
			if (listfragment.get(i).isResumed()) {
				listfragment.get(i).onResume();
			}
		} else {
			bt.add(R.id.fragment_book_club_framlayout, listfragment.get(i), "club" + i);
		}
		bt.show(listfragment.get(i));
		// commit schedules the transaction rather than applying it immediately.
		bt.commit();
	}

	private void friendsCount() {
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/countFriends";
		RequestParams params = new RequestParams();
		params.put("token", token);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hides the shared progress dialog before the body is parsed.
				MyProgressDialog.dialogHide();
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.getBoolean("state");
					if (state) {
						// The badge is shown only for a non-zero count; state == false or a parse
						// error leaves it as it was.
						int count = info.getInt("count");
						setCount(count);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});

	}

	/**
	 * The number is written even when the badge is hidden. The count is broadcast under action
	 * "new_friends.count" with extra "data" so other receivers can mirror it; this runs for every
	 * call, including the 0 from the friends tab.
	 */
	public void setCount(int count) {
		fragment_book_club_tv_friends_num.setText(count + "");
		if (count != 0) {
			fragment_book_club_tv_friends_num.setVisibility(View.VISIBLE);
		} else {
			fragment_book_club_tv_friends_num.setVisibility(View.GONE);
		}
		Intent intent = new Intent();
		intent.setAction("new_friends.count");
		intent.putExtra("data", count);
		activity.sendBroadcast(intent);

	}
}
