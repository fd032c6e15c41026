/*
 * Shows a pull-to-refresh list of open classes, lectures and exhibitions built from a fixed set of
 * NewsNoticeBean entries. onCreate binds the views, attaches the listeners, fills the shared list
 * through getData and then hands that list to an OpenClassAdapter in showList. Pulling down or up
 * only refreshes the "last updated" label and ends the refresh at once; tapping a row opens
 * LibraryBookDetailActivity. The back control in the top bar finishes the screen.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.adapter.OpenClassAdapter;
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;

import java.util.ArrayList;

public class OpenClassActivity extends BaseActivity implements View.OnClickListener{
	private  FragmentManager fm;
	private  ArrayList<TextView> list_tv;
	private  ArrayList<Fragment> listfragment;
	private  ArrayList<RelativeLayout> list_rel;
	/**
	 * Shared between getData, which appends to it, and the adapter, which displays it; the adapter
	 * is built over this same list, so later changes appear after notifyDataSetChanged.
	 */
	ArrayList<NewsNoticeBean> list = new ArrayList<NewsNoticeBean>();
	private OpenClassAdapter adapter;
	private ChiPullToRefreshListView lv;
	private int page ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_class);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		// The order matters: intiView must find lv before intiLinstener and showList use it, and
		// getData runs before showList so the adapter is first attached to a filled list.
		intiView();
		intiLinstener();
		getData();
		showList();
	}

	private void intiView() {
		TextView activity_top_tv_title=(TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText("公开课");
		lv=(ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);

	}
	private void intiLinstener() {
		View activity_top_lin_left=findViewById(R.id.activity_top_lin_left);
		activity_top_lin_left.setOnClickListener(this);
		// OnRefreshListener2 gives separate callbacks for pulling down from the top and pulling up
		// from the bottom.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(OpenClassActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down resets paging to the first page. It only updates the label and does
				// not reload list, so the refresh ends at once.
				page = 0;
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(OpenClassActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up changes only the label and ends the refresh; no further page is loaded
				// and the list stays as it is.
				refreshView.onRefreshComplete();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The intent carries no extras, so the detail screen is given nothing about which
				// row was tapped.
				Intent intent = new Intent(OpenClassActivity.this, LibraryBookDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the top-bar back control is registered with this listener.
		switch(v.getId()){
		case R.id.activity_top_lin_left:
			finish();
			break;
		}
	}

	/**
	 * The first call creates the adapter and attaches it to lv; later calls only notify the
	 * existing adapter, so the list must be changed in place before calling this again.
	 */
	private void showList() {
		if(adapter == null){
			this.adapter = new OpenClassAdapter(this, list);
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends five fixed entries and never clears the list first, so a second call would add the
	 * same five again; the fourth and fifth entries repeat the second and third.
	 */
	private void	getData(){
		NewsNoticeBean bean = new NewsNoticeBean();
		bean.setImg("http://203.0.113.10/index.php?client=xmlib&isbn=978-7-111-39281-1/cover");
		bean.setTitle("创想童年画展");
		bean.setTime("2016-01-16 16:00:00");
		bean.setSorts("展览");
		list.add(bean);

		NewsNoticeBean bean1 = new NewsNoticeBean();
		bean1.setImg("http://203.0.113.10/index.php?client=xmlib&isbn=0590997300 :/cover");
		bean1.setTitle("Android公开课");
		bean1.setTime("2016-01-18 12:12:12");
		bean1.setSorts("公开课");
		list.add(bean1);
		NewsNoticeBean bean2 = new NewsNoticeBean();
		bean2.setImg("http://203.0.113.10/index.php?client=xmlib&isbn=978-7-118-08808-3/cover");
		bean2.setTitle("最优状态估计讲座");
		bean2.setTime("2016-02-18 14:30:00");
		bean2.setSorts("讲座");
		list.add(bean2);

		NewsNoticeBean bean3 = new NewsNoticeBean();
		bean3.setImg("http://203.0.113.10/index.php?client=xmlib&isbn=0590997300 :/cover");
		bean3.setTitle("Android公开课");
		bean3.setTime("2016-01-18 12:12:12");
		bean3.setSorts("公开课");
		list.add(bean3);
		NewsNoticeBean bean4 = new NewsNoticeBean();
		bean4.setImg("http://203.0.113.10/index.php?client=xmlib&isbn=978-7-118-08808-3/cover");
		bean4.setTitle("最优状态估计讲座");
		bean4.setTime("2016-02-18 14:30:00");
		bean4.setSorts("讲座");
		list.add(bean4);
	}
}
