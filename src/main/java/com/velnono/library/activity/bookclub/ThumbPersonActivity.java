/*
 * Shows a paged, pull-to-refresh list of members returned by the server for the stored token, and
 * lets the user open a member's page or like a member from a row. loadData posts the page number
 * and token; its callback clears the shared list for page one or appends for later pages, picks
 * the pull mode from whether more rows remain, then calls showList. The adapter is given a
 * Handler, and a message whose what is a row index makes addDz like that row's member and reload
 * page one. The first page is requested in onCreate and again on every onResume.
 */
package com.velnono.library.activity.bookclub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.adapter.FansAdapter;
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

/**
* 点赞的人
*/
public class ThumbPersonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reused for every row click; it is created at the end of onCreate, and the click listener
	 * depends on it being non-null.
	 */
	private Intent intent;
	/**
	 * Page counter, counted from 1: reset to 1 on refresh, raised by one on load-more, replaced by
	 * the server's curpage on success, and lowered again if a load-more fails.
	 */
	private int pageNo;
	/**
	 * Rows in display order; showList hands this list to FansAdapter, and both item clicks and
	 * addDz index into it.
	 */
	ArrayList<FansBean> list=new ArrayList<FansBean>();
	private ChiPullToRefreshListView lv;
	private FansAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		initView();
		initListener();
		loadData(false);
		intent = new Intent();
	}
	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_mine_thumb_person);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(ThumbPersonActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(ThumbPersonActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent.setClass(ThumbPersonActivity.this, UserPersonalActivity.class);
				// The click position is one more than the list index, so tapping the row at
				// position 1 opens list.get(0).
				intent.putExtra("memberId", list.get(arg2-1).getFriendId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * b true asks for the next page and appends; b false reloads from page 1. The refreshing
	 * indicator is shown before the request goes out.
	 */
	public void loadData(final boolean b) {
		lv.setRefreshing();
		String url = "http://203.0.113.1:8085//book/web/queryRelationDz";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (b) {
			pageNo += 1;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", "" + pageNo);
		params.put("token", token);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			private int total;
			private int totalpage;
			private int pagesize;

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] bys) {
				// If the token check fails, refreshing stops and the list is left as it was.
				boolean ck = CheckTokenUtil.CheckTokenUtil(ThumbPersonActivity.this, arg0, arg1, bys);
				if (!ck) { // token 校验未通过
					lv.onRefreshComplete();
					return;
				}
				String str = new String(bys);
				System.out.println("---138str-->" + str);
				try {
					JSONObject info = new JSONObject(str);
					if (info.getBoolean("state")) {
						// The server's curpage replaces the local counter, so the next load-more
						// continues from the page the server actually returned.
						pageNo = info.getInt("curpage");
						totalpage = info.getInt("totalpage");
						total = info.getInt("total");
						pagesize = info.getInt("pagesize");
						// Only the first page clears the list; later pages are appended to it.
						if (pageNo <= 1) {
							list.clear();
						}
						// Example: curpage 2 and pagesize 10 cover 20 rows; with total 15 the list
						// is complete, so only pull-down stays active, while total 25 keeps
						// pull-up enabled too.
						if (pageNo * pagesize >= total) {
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						JSONArray result = info.getJSONArray("rows");
						for (int i = 0; i < result.length(); i++) {
							int id = result.getJSONObject(i).getInt("id");
							String headIcon = result.getJSONObject(i).getString("headPic"); // 头像
							int fsnum = result.getJSONObject(i).getInt("fsnum"); // 粉丝数
							int spnum = result.getJSONObject(i).getInt("spnum");
							// memberId and memberNm are read with opt methods, giving 0 and ""
							// when absent; the other four keys are required, and a missing one
							// throws into the catch, which only stops refreshing and does not call
							// showList.
							int friendId = result.getJSONObject(i).optInt("memberId");
							String name = result.getJSONObject(i).optString("memberNm");
							FansBean bean = new FansBean();
							bean.setId(""+id);
							bean.setHeadIcon("http://203.0.113.1:8085/book/upload/member/" + headIcon);
							bean.setFans(""+fsnum);
							bean.setSpnum(""+spnum);
							bean.setFriendId(""+friendId);
							bean.setName(name);
							list.add(bean);
						}
						lv.onRefreshComplete();
						showList();
					} else {
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes the increment so the next pull-up asks for the same page again.
				if (b) {
					pageNo -= 1;
				}
				lv.onRefreshComplete();
			}
		});
	}

	/**
	 * The first call creates the adapter and the empty-list view with its message; later calls
	 * only notify the existing adapter.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new FansAdapter(this, list,handler);
			View layout = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
			((TextView) layout.findViewById(R.id.empty_view_tv_notic)).setText("好孤独，没人点赞!");
			lv.setEmptyView(layout);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Runs on the thread that created the activity; msg.what must be a valid index into list,
	 * because addDz reads list at that index.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			position=msg.what;
			addDz();
		}
	};
	
	private int position;
	/**
	 * 点赞
	 */
	private void addDz() {
		// The progress dialog is hidden on success, on a parse error and on failure.
		MyProgressDialog.dialogShow(this);
		String token= SharedPreUtils.getString("share_token");
		String url="http://203.0.113.1:8085//book/web/addRelationDz";
		RequestParams params=new RequestParams();
		params.put("token", token);
		params.put("friendId", list.get(position).getFriendId());
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] bys) {
				String string=new String(bys);
				System.out.println("----558-string>>"+string);
				MyProgressDialog.dialogHide();
				try {
					JSONObject info=new JSONObject(string);
					if (info.getBoolean("state")) {
						// On success, page one is reloaded so the list shows the server's updated
						// state; the server's msg is toasted whether or not state is true.
						loadData(false);
						Toast.makeText(ThumbPersonActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(ThumbPersonActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A network failure only hides the dialog; no message is shown.
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes from page one every time the screen returns to the front, for example after
		// coming back from UserPersonalActivity.
		loadData(false);
	}
}
