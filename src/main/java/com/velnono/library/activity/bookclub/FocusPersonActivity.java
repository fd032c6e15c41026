/*
 * Shows the paged list of members the signed-in user follows and lets the user drop one of them.
 * loadData posts the stored token with a page number, turns each returned row into a FansBean
 * appended to the shared list, and showList binds that list to the pull-to-refresh view through
 * FocusPersonAdapter. The adapter is handed the handler field; a message to it sets position and
 * calls cancleGz, which posts the unfollow and reloads page 1 on success. Page state lives in
 * pageNo and is shared by all requests: a pull-down resets it and a pull-up advances it.
 */
package com.velnono.library.activity.bookclub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.adapter.FocusPersonAdapter;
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
 * 关注的人
 */
public class FocusPersonActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Pull-to-refresh list; pull-down reloads page 1 and pull-up fetches the next page, with
	 * pull-up switched off once the last page is in.
	 */
	private  ChiPullToRefreshListView lv;
	/** 当前第几页 */
	private int pageNo;// 从1开始
	/**
	 * Created on the first successful load so the empty view and adapter are attached once; later
	 * loads only notify it.
	 */
	private FocusPersonAdapter adapter;
	/**
	 * Rows from all loaded pages in order; cleared only when the server reports page 1, so
	 * load-more appends.
	 */
	ArrayList<FansBean> list = new ArrayList<FansBean>();
	/**
	 * Built in onCreate and reused by every item click, each click overwriting its target class
	 * and memberId extra.
	 */
	private Intent intent;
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
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_mine_focus_person);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Stamps the refresh header with the current date and time, abbreviated, as the
				// last-updated label.
				String label = DateUtils.formatDateTime(
						FocusPersonActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadData(false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						FocusPersonActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// true keeps the current rows and asks for pageNo + 1.
				loadData(true);

			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.setClass(FocusPersonActivity.this, UserPersonalActivity.class);
				// The click position runs one ahead of the list index, so position 1 reads
				// list.get(0); the friendId, not the row id, is passed on as memberId.
				intent.putExtra("memberId", list.get(position-1).getFriendId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void loadData(final boolean isLoadMode) {
		// Shows the refreshing indicator until onRefreshComplete is called in the response
		// handler.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryRelationGz";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// pageNo is moved before the request so the sent value is the page wanted; onFailure
		// undoes the increment and onSuccess replaces it with the server's curpage.
		if (isLoadMode) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo + "");
		params.put("token", token);
		HttpClientUtil.getInstance(this).post(this, url, params,new AsyncHttpResponseHandler() {
			private int totalpage;
			private int total;
			private int pagesize;

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The token check runs first; when it returns false the body is not parsed and the
				// list stays as it was.
				boolean ck = CheckTokenUtil.CheckTokenUtil(FocusPersonActivity.this, statusCode, headers, responseBody);
				// Ends the indicator whatever the token check says; it is called again after
				// parsing.
				lv.onRefreshComplete();
				if(ck){
					String str = new String(responseBody);
					System.out.println("---138str-->" + str);					
					try {
						JSONObject info = new JSONObject(str);
						boolean state = info.getBoolean("state");
						if (state) {
							// The server's page number wins over the local one, so a response for
							// page 1 clears the list below.
							pageNo = info.getInt("curpage");
							totalpage = info.getInt("totalpage");
							total = info.getInt("total");
							pagesize = info.getInt("pagesize");
							if (pageNo <= 1) {
								// 下拉刷新操作
								list.clear();
							}
							// Turns off pull-up once the loaded rows cover the total, using the
							// server's pagesize: with pagesize 10 and total 25, page 2 gives 20 <
							// 25 and keeps BOTH, page 3 gives 30 >= 25 and leaves pull-down only.
							if (pageNo * pagesize >= total) {
								lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								lv.setMode(PullToRefreshBase.Mode.BOTH);
							}
							JSONArray result = info.getJSONArray("rows");
							for (int i = 0; i < result.length(); i++) {
								// getInt and getString throw JSONException when a key is missing,
								// which drops the rest of the page; memberNm is read with
								// optString, so a missing name does not abort the page.
								int id = result.getJSONObject(i).getInt("id");
								String headIcon = result.getJSONObject(i)
										.getString("headPic");
								
								int fsnum = result.getJSONObject(i)
										.getInt("fsnum");
								int spnum = result.getJSONObject(i).getInt(
										"spnum");
								int friendId = result.getJSONObject(i).getInt(
										"friendId");
								String name = result.getJSONObject(i).optString(
										"memberNm");
								FansBean bean = new FansBean();
								bean.setId(id + "");
								// headPic holds only a file name; it is joined to the server's
								// member upload path to form the image URL.
								headIcon = "http://203.0.113.10:8085/book/upload/member/" + headIcon;
								bean.setHeadIcon(headIcon);
								bean.setFans(fsnum + "");
								bean.setSpnum(spnum + "");
								bean.setFriendId(friendId + "");
								bean.setName(name);
								list.add(bean);
							}
							lv.onRefreshComplete();
							// Adds the adapter on the first load and refreshes it afterwards.
							showList();
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
						lv.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (isLoadMode) {
					// Rolls back the page advanced in loadData so the next pull-up asks for the
					// same page again.
					pageNo--;
				}
				lv.onRefreshComplete();
			}
		});

	}

	private void showList() {
		// The first call also sets the empty-list view shown when the user follows nobody.
		if (adapter == null) {
			// The adapter gets the handler so a row can send its index back to start an unfollow.
			adapter = new FocusPersonAdapter(this, list,handler);
			View layout  = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
			TextView tv_notic = (TextView) layout.findViewById(R.id.empty_view_tv_notic);
			tv_notic.setText("我竟无人关注!");
			lv.setEmptyView(layout);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	/** 当前选中的item position*/
	private int position;
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.what is used as a direct index into list, with no header offset unlike item
			// clicks, and selects the member to unfollow.
			position = msg.what;
			cancleGz();
		};
	};
	
	/**
	 * 取消关注
	 */
	private void cancleGz() {
		String token = SharedPreUtils.getString("share_token");
		String url = "http://203.0.113.10:8085//book/web/deleteRelationGz";
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Reads the row chosen by handleMessage; an index outside list throws here before any
		// request is sent.
		params.put("friendId", list.get(position).getFriendId());
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>"+string);
				// Hides the shared progress dialog before parsing, whether or not the unfollow
				// succeeded.
				MyProgressDialog.dialogHide();
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.getBoolean("state");
					if(state){
						// Shows the server's msg and reloads page 1 so the dropped member leaves
						// the list; on a false state only the msg is shown.
						Toast.makeText(FocusPersonActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						loadData(false);
					}else{
						Toast.makeText(FocusPersonActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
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
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen returns to the front, for example after
		// UserPersonalActivity; on first start this follows the load made in onCreate.
		loadData(false);
	}
}
