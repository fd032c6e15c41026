/*
 * Shows a paged, pull-to-refresh list of books with their review counts, fetched from the server,
 * and opens a detail screen for a tapped row. onCreateView inflates or reuses the root view and
 * wires the listeners. onResume and both pull gestures call loadData, which posts a page request
 * and, on success, appends the parsed rows to the shared list and hands that list to showList.
 * pageNo is shared state: it is reset to 1 on refresh, incremented for load-more, overwritten by
 * the server's current page, and rolled back when a load-more request fails.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.velnono.library.R;
import com.velnono.library.activity.bookclub.BookCommentDetailActivity;
import com.velnono.library.adapter.BookClubCommentDynamicAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubCommentDynamicFragment extends Fragment {

	private View rootView;
	private FragmentActivity activity;
	private int width;
	private int height;
	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();
	private ChiPullToRefreshListView lv;
	private BookClubCommentDynamicAdapter adapter;
	private Intent intent;
	private String token;
	private int pageNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		activity = this.getActivity();
		// rootView survives view recreation; when it is reused it must first be detached from its
		// old parent, because a view can have only one parent and returning it while still
		// attached would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_framelayout, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		initView();
		initListener();
		// One Intent is reused by every item click; it is created here, before any click can reach
		// the listener.
		intent = new Intent();
		return rootView;
	}

	private void initView() {
		lv = (ChiPullToRefreshListView) rootView.findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadData(true);
			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the list header
				intent.setClass(activity, BookCommentDetailActivity.class);
				// The row bean goes into the Intent as an extra, so its type must be Serializable
				// or Parcelable for this putExtra call to compile.
				intent.putExtra("BookComentDynamicBean", list.get(position-1));
				startActivity(intent);
			}
		});

	}

	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();

	/**
	 * loadMore chooses between restarting at page 1 (pull down, onResume) and asking for the page
	 * after the current one (pull up).
	 */
	public void loadData(final boolean loadMore) {
		// Every response path below calls onRefreshComplete, which clears this indicator.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryReview";
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (loadMore) {
			pageNo += 1;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", "" + pageNo);
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			private int totalpage;
			private int total;
			private int pagesize;
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				System.out.println("---141str-->>" + str);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					if (state) {
						// The server's curpage replaces the local counter, so the next load-more
						// counts on from what the server actually returned.
						pageNo = info.getInt("curpage");
						totalpage = info.getInt("totalpage");
						total = info.getInt("total");
						pagesize = info.getInt("pagesize");
						// Only the first page clears the list, so a refresh replaces the rows
						// while later pages append to them.
						if (pageNo <= 1) {
							list.clear();
						}
						// With pagesize 10 and total 25, page 2 gives 20 < 25 and keeps BOTH; page
						// 3 gives 30 >= 25 and switches to start-only, which turns off pull-up.
						if((pageNo * pagesize) >= total){
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}

						JSONArray result = info.getJSONArray("rows");
						for (int i = 0; i < result.length(); i++) {
							int id = result.getJSONObject(i).getInt("id");
							String bookNm = result.getJSONObject(i).getString("bookNm");
							String author = result.getJSONObject(i).getString("author");
							String pic = result.getJSONObject(i).getString("pic");
							int num = result.getJSONObject(i).getInt("num");
							BookComentDynamicBean bean = new BookComentDynamicBean();
							bean.setBook_id("" + id);
							bean.setBook_name(bookNm);
							bean.setAuthor(author);
							bean.setImg_book(pic);
							// The numeric count is wrapped in a fixed display label before the
							// adapter sees it.
							bean.setNum("共" + num +"条评论");
							list.add(bean);
						}
						lv.onRefreshComplete();
						showList();
						// The return skips the onRefreshComplete below, which is only for the
						// state == false case.
						return;
					}
					lv.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
					showList();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (loadMore) {
					// Undoes the increment so that the next pull-up asks for the same page again.
					pageNo -= 1;
				}
				lv.onRefreshComplete();
			}
		});
	}

	private void showList() {
		// The adapter is created once and bound to the shared list; later calls only notify it,
		// because it already holds that same list.
		if (adapter == null) {
			adapter = new BookClubCommentDynamicAdapter(activity, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// Reloads page 1 on every resume, including the direct onResume calls that
		// BookClubFragment.fragmentShow makes.
		loadData(false);
		super.onResume();
	}
}
