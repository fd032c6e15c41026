/*
 * Shows a paged feed of friends' book comments in a pull-to-refresh list. Pulling down reloads
 * page 1, pulling up requests the next page, and the server's reply sets the current page and
 * whether more pages can be pulled. Parsed rows are appended to a list shared with the adapter,
 * which showList creates once and later only notifies. Loading restarts from page 1 in onResume
 * when the user is logged in, and when the adapter posts message 1 to the handler. Tapping a row
 * opens the comment detail screen with that row's bean.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.velnono.library.R;
import com.velnono.library.activity.bookclub.CommentDetailActivity;
import com.velnono.library.adapter.BookClubBookDynamicAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClubBookDynamicFragment extends Fragment {

	private View rootView;
	private ChiPullToRefreshListView lv;
	private FragmentActivity activity;
	private int width;
	private int height;

	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();

	private String token;
	private BookClubBookDynamicAdapter adapter;
	/**
	 * The current page number; it starts at 0, becomes 1 on a refresh and is then overwritten by
	 * the server's "curpage".
	 */
	private int pageNo;
	/**
	 * Created once in onCreateView and reused for every item click; the class and the extra are
	 * overwritten on each tap.
	 */
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;

		activity = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_framelayout,
					null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		initView();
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
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-down always restarts at page 1, which also clears the list when the reply
				// arrives.
				loadData(false);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-up asks for the page after the current one, and the rows are appended.
				loadData(true);

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.setClass(activity, CommentDetailActivity.class);
				// The clicked position is shifted down by one before indexing the list, so
				// position 1 maps to list index 0.
				intent.putExtra("BookComentDynamicBean", list.get(position-1));
				startActivity(intent);
			}
		});
	}


	// 获取网络数据
	public void loadData(final boolean loadMore) {
		// Shows the refreshing indicator for every load; each callback path below ends it with
		// onRefreshComplete.
		lv.setRefreshing();
		String url = "http://203.0.113.1:8085//book/web/queryFriendsDt";
		token = SharedPreUtils.getString("share_token", "");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);

		if (loadMore) {
			// Incremented before the request is sent; onFailure undoes this so a failed load-more
			// can be retried for the same page.
			pageNo++;
		} else {
			pageNo = 1;
		}

		params.put("pageNo", "" + pageNo);
		params.put("token", token);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {

					private int totalpage;
					private int total;
					private int pagesize;
					private boolean isSelected;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// When the token check fails, parsing is skipped and only the refresh
						// indicator is stopped.
						boolean ck = CheckTokenUtil.CheckTokenUtil(activity,
								statusCode, headers, responseBody);
						if (ck) {
							String str = new String(responseBody);
							System.out.println("---138str-->"+str);
							try {
								JSONObject info = new JSONObject(str);
								boolean state = info.getBoolean("state");
								if (state) {
									// The server's page number replaces the locally computed one,
									// so later load-more requests continue from it.
									BookClubBookDynamicFragment.this.pageNo = info
											.getInt("curpage");
									totalpage = info.getInt("totalpage");
									total = info.getInt("total");// 共几条记录
									pagesize = info.getInt("pagesize");// 每页显示多少条记录

									// Page 1 (or less) replaces the list, and later pages append
									// to it.
									if (pageNo <= 1) {
										BookClubBookDynamicFragment.this.list.clear();
									}

									// Pull-up is switched off once the loaded rows cover the
									// total; for example, curpage 2 with pagesize 10 and total 15
									// gives 20 >= 15, so only pull-down remains.
									if (pageNo * pagesize >= total) {
										lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									} else {
										lv.setMode(PullToRefreshBase.Mode.BOTH);
									}

									JSONArray result = info
											.getJSONArray("rows");

									// Every field read with getString or getInt is required, so a
									// missing one throws; rows added before that point stay in the
									// list and are still shown by the catch block.
									for (int i = 0; i < result.length(); i++) {
										String headIcon = result
												.getJSONObject(i).getString(
														"headPic");
										int id = result.getJSONObject(i).optInt(
												"id");
										String content = result.getJSONObject(i).getString("content");
										String memberNm = result
												.getJSONObject(i).getString(
														"memberNm");
										String bookNm = result.getJSONObject(i)
												.getString("bookNm");
										String author = result
												.getJSONObject(i).getString(
														"author");
										int commentId = result.getJSONObject(i)
												.getInt("commentId");
										int memberId = result.getJSONObject(i)
												.getInt("memberId");
										String pic = result.getJSONObject(i)
												.getString("pic");
										String createtime = result
												.getJSONObject(i).getString(
														"createtimeStr");

										int num = result.getJSONObject(i)
												.getInt("num");
										// Any isDz value other than 0 marks the row as already
										// liked.
										String isDzStr = result.getJSONObject(i)
												.getInt("isDz") == 0 ? "false"
												: "true";
										if (isDzStr.equals("false")) {
											isSelected = false;
										} else if (isDzStr.equals("true")) {
											isSelected = true;
										}
										int countPraise = result.getJSONObject(
												i).getInt("countPraise");
										BookComentDynamicBean bean = new BookComentDynamicBean();
										bean.setImg_headIcon("http://203.0.113.1:8085/book/upload/member/" +headIcon);
										bean.setContent(content);
										bean.setBook_id(id+"");
										bean.setUser_name(memberNm);
										bean.setBook_name(bookNm);
										bean.setAuthor("作者："+author);
										bean.setCommentId(commentId+"");
										bean.setImg_book(pic);
										bean.setTime(createtime);
										bean.setMemberId(memberId+"");
										// A zero count becomes an empty string, so the adapter
										// gets a blank value instead of "0"; countPraise below is
										// handled the same way.
										if(num== 0){
											bean.setNum("");
										}else{
											bean.setNum(num+"");
										}
										if(countPraise== 0){
											bean.setCountPraise("");
										}else{
											bean.setCountPraise(countPraise+"");
										}
										bean.setDz(isSelected);
										list.add(bean);
									}

									showList();

								}

								// Ends the refresh whether or not "state" was true; a false state
								// leaves the list unchanged.
								lv.onRefreshComplete();

							} catch (JSONException e) {
								showList();
								lv.onRefreshComplete();
								e.printStackTrace();
							}
						} else {
							lv.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (loadMore) {
							// Rolls back the increment made before the request, so the page
							// counter still points at the last loaded page.
							pageNo--;
						}
						lv.onRefreshComplete();
					}
				});
	}

	/**
	 * Shared with the adapter by reference, so changes made here appear after notifyDataSetChanged
	 * without handing the adapter a new list.
	 */
	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();

	private void showList() {

		// The first call creates the adapter with the handler and sets the empty view; later calls
		// only notify the existing adapter.
		if (adapter == null) {
			adapter = new BookClubBookDynamicAdapter(activity, list,handler);
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
			TextView textview = (TextView) layout.findViewById(R.id.empty_view_tv_notic);
			textview.setText("亲，您还没有书友哦!");
				lv.setEmptyView(layout);

			lv.setAdapter(adapter);

		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading only happens for a logged-in user, so a logged-out user triggers no request
		// here.
		boolean is_login = SharedPreUtils.getBoolean("is_login", false);
		if (is_login) {
			loadData(false);
		}
	}

	/**
	 * Message 1, posted by the adapter, reloads the feed from page 1; other message codes are
	 * ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				loadData(false);
				break;

			default:
				break;
			}
		};
	};

}
