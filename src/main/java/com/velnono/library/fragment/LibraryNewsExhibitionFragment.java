/*
 * Paged list of library notices with pull-to-refresh: pulling down reloads page 1 and replaces the
 * list, pulling up asks for the next page and appends to it. pageNo is the shared state between
 * requests: loadData changes it before posting, the success handler overwrites it with the
 * server's "curpage", and the failure handler undoes a load-more step. The adapter is created once
 * over `list` and only notified afterwards, and the list's pull mode is switched so pulling up is
 * possible only while more pages remain.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.velnono.library.R;
import com.velnono.library.activity.main.LibraryNewsShowDetailActivity;
import com.velnono.library.adapter.LibraryNewsExhibitionAdapter;
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping a row opens the notice detail screen with the notice's id, title and image.
 */
public class LibraryNewsExhibitionFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Reused across onCreateView calls and detached from its old parent before being returned
	 * again.
	 */
	private View rootView;

	private Intent intent;
	private FragmentActivity activity;
	private LinearLayout lin;
	private ViewPager adViewPager;

	private ChiPullToRefreshListView lv;
	private LibraryNewsExhibitionAdapter adapter;

	/**
	 * Page number last requested or confirmed by the server; it starts at 0 and is set to 1 by the
	 * first non-load-more request.
	 */
	private int pageNo;
	private int width;
	private int height;

	/**
	 * Notices shown by the adapter, in page order; item clicks read it by position.
	 */
	ArrayList<NewsNoticeBean> list = new ArrayList<NewsNoticeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		activity = this.getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_lib_news_notice,
					null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initView();
		// loadData needs lv, which initView looks up, so initView must run first.
		loadData(false);
		initListener();
		intent = new Intent();
		return rootView;

	}

	private void initView() {

		lv = (ChiPullToRefreshListView) rootView
				.findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The last-updated label shows the current date and time in abbreviated form
				// before the request starts.
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list view has a header row, hence position - 1
				intent = new Intent(activity, LibraryNewsShowDetailActivity.class);
				intent.putExtra("id", list.get(position - 1).getId());
				intent.putExtra("title", list.get(position-1).getTitle());
				intent.putExtra("img", list.get(position-1).getImg());
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Creates the adapter and attaches it on first use; later calls only notify it, because the
	 * adapter holds this same `list`.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new LibraryNewsExhibitionAdapter(activity, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Posts a request for 10 notices of type 2 for the saved library, either page 1 (loadMore
	 * false) or the next page (loadMore true). "library_id" must be a decimal integer string,
	 * since parseInt throws otherwise.
	 */
	public void loadData(final boolean loadMore) {
		// Shows the refreshing indicator for the whole request; every success, error and failure
		// path below calls onRefreshComplete.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryNotice";
		String libId = SharedPreUtils.getString("library_id");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (loadMore) {
			// Example: on page 2 a pull-up requests page 3; if the request fails, onFailure sets
			// it back to 2.
			pageNo += 1;
		} else {
			pageNo = 1;
		}
		int lib = Integer.parseInt(libId);
		params.put("pageNo", "" + pageNo);
		params.put("libId", lib);
		params.put("tpId", 2);
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					// Fields of this handler, so each request gets its own copies; only totalpage
					// affects behaviour.
					private int totalpage;
					private int total;
					private int pagesize;

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("---177-str->>" + str);
						try {
							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							if (state) {
								// The server's "curpage" replaces the locally advanced pageNo, so
								// later load-more requests count on from the page actually
								// returned.
								pageNo = info.getInt("curpage");
								totalpage = info.getInt("totalpage");
								total = info.getInt("total");
								pagesize = info.getInt("pagesize");
								// Page 1 (or less) means a full refresh, so the old notices are
								// dropped before the new rows are added; later pages append.
								if (pageNo <= 1) {
									list.clear();
								}

								// disable pull-up loading on the last page
								if (pageNo >= totalpage) {
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv.setMode(PullToRefreshBase.Mode.BOTH);
								}

								JSONArray result = info.getJSONArray("rows");

								// Each row must have "id", "tpId", "libId", "aname" and
								// "createtimeStr"; a missing one throws, and rows already added
								// before it stay in `list`.
								for (int i = 0; i < result.length(); i++) {
									int id = result.getJSONObject(i).getInt(
											"id");
									int tpId = result.getJSONObject(i).getInt(
											"tpId");
									int libId = result.getJSONObject(i).getInt(
											"libId");
									String aname = result.getJSONObject(i)
											.getString("aname");
									String img = result.getJSONObject(i)
											.optString("pic");
									String createtimeStr = result
											.getJSONObject(i).getString(
													"createtimeStr");
									String remo = result.getJSONObject(i).optString("remo");

									NewsNoticeBean bean = new NewsNoticeBean();
									bean.setId(id);
									bean.setTitle(aname);
									bean.setTime(createtimeStr);
									bean.setImg(img);
									bean.setRemo(remo);
									list.add(bean);
								}

								lv.onRefreshComplete();
								showList();
							} else {
								lv.onRefreshComplete();
							}
						} catch (JSONException e) {
							// On a parse error the rows added so far are still displayed.
							e.printStackTrace();
							showList();
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed load-more undoes the page step made before the request; a
						// failed refresh leaves pageNo at 1.
						if (loadMore) {
							pageNo -= 1;
						}
						lv.onRefreshComplete();
					}
				});
	}

}
