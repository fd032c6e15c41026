/*
 * Shows a paged, pull-to-refresh list of the signed-in user's friends and, on a tap, asks the
 * server whether that friend's profile may be opened. loadData posts a page request with the
 * stored token; CheckTokenUtil decides whether the response is parsed, and parsed rows become
 * FansBean entries appended to the shared list, which showList binds. pageNo is shared across
 * requests in the same way as the comment list: it is reset, incremented, replaced by the server's
 * curpage, and rolled back on a failed load-more. onResume loads only while the login flag is set,
 * and queryQx opens UserPersonalActivity only when the server's isQx value is 2.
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
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.adapter.BookClubFriendsAdapter;
import com.velnono.library.bean.FansBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubFriendsFragment extends Fragment {

	private View rootView;
	private FragmentActivity activity;
	private int width;
	private int height;
	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();
	private ChiPullToRefreshListView lv;
	private BookClubFriendsAdapter adapter;
	ArrayList<FansBean> list = new ArrayList<FansBean>();
	private Intent intent;
	private int pageNo;
	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		activity = this.getActivity();
		// A reused rootView is detached from its old parent before it is returned, because a view
		// cannot be added to two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_framelayout, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		initView();
		initListener();
		// This single Intent is reused for every profile launch from queryQx.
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
				// The tapped row is shifted down by one to skip the list header, so p indexes the
				// list directly.
				queryQx(position-1);
			}
		});

	}

	public void loadData(boolean loadMore) {
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryFriends";
		// The token is read again on each load, with an empty string as the default when none is
		// stored.
		token = SharedPreUtils.getString("share_token", "");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (loadMore) {
			pageNo += 1;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", "" + pageNo);
		params.put("token", token);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			private int totalpage;
			private int total;
			private int pagesize;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// When CheckTokenUtil returns false, nothing is parsed and only the indicator is
				// cleared.
				boolean ck = CheckTokenUtil.CheckTokenUtil(activity, statusCode, headers, responseBody);
				if (ck) {
					String str = new String(responseBody);
					try {
						JSONObject info = new JSONObject(str);
						boolean state = info.getBoolean("state");
						if (state) {
							// The server's curpage replaces the local counter, so later load-more
							// requests follow the server's numbering.
							pageNo = info.getInt("curpage");
							totalpage = info.getInt("totalpage");
							total = info.getInt("total");
							pagesize = info.getInt("pagesize");

							// Only page 1 clears the list, so a refresh replaces the rows and
							// later pages append.
							if (pageNo <= 1) {
								list.clear();
							}

							// With pagesize 10 and total 10, page 1 gives 10 >= 10, so pull-up is
							// turned off at once; with total 11, page 1 keeps BOTH.
							if ((pageNo * pagesize) >= total) {
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								lv.setMode(PullToRefreshBase.Mode.BOTH);
							}

							JSONArray result = info.getJSONArray("rows");
							for (int i = 0; i < result.length(); i++) {
								int id = result.getJSONObject(i).getInt("id");
								String headIcon = result.getJSONObject(i).getString("headPic");
								String memberNm = result.getJSONObject(i).getString("memberNm");
								FansBean bean = new FansBean();
								bean.setId("" + id);
								bean.setName(memberNm);
								// headPic holds the server's file name, and the upload path is
								// prefixed to it to form the image URL.
								bean.setHeadIcon("http://203.0.113.10:8085/book/upload/member/" + headIcon);// headPic

								list.add(bean);
							}
							// showList runs only when state is true, so the adapter and the empty
							// view are not installed until the first successful page.
							showList();
						}
						lv.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						showList();
						lv.onRefreshComplete();
					}
				} else {
					lv.onRefreshComplete();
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

	private void queryQx(int p) {
		String url = "http://203.0.113.10:8085/book/web/queryQuXian";

		// The id was stored as text from an int in loadData, so it parses back to an int here.
		String memberId = list.get(p).getId();
		RequestParams params = new RequestParams();
		params.put("memberId", Integer.parseInt(memberId));
		System.out.println("----550params>>" + params);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				// Hides the shared progress dialog before the body is parsed.
				MyProgressDialog.dialogHide();
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.getBoolean("state");
					if (state) {
						int isQx = info.getInt("isQx");
						// Only isQx == 2 opens the profile, passing memberId as a string extra;
						// any other value does nothing.
						if (isQx == 2) {
							intent.setClass(activity, UserPersonalActivity.class);
							intent.putExtra("memberId", memberId);
							activity.startActivity(intent);
						}
					} else {
						// When state is false, the server's msg text is shown as a toast.
						Toast.makeText(activity, info.getString("msg"), Toast.LENGTH_SHORT).show();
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
	 * On the first call the empty view is installed before the adapter, so its text shows whenever
	 * the list has no rows; later calls only notify the adapter, which holds the same list.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new BookClubFriendsAdapter(activity, list);

			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
			TextView tv = (TextView) layout.findViewById(R.id.empty_view_tv_notic);
			tv.setText("亲，您还没有书友哦!");
			lv.setEmptyView(layout);
			lv.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// The login flag defaults to false; while it is false nothing is loaded and the list keeps
		// whatever it held.
		boolean isLogin = SharedPreUtils.getBoolean("is_login", false);
		if (isLogin) {
			loadData(false);
		}
	}
}
