/*
 * Lists the book reviews written by the member whose id arrives in the memberId extra, page by
 * page. loadData posts that id with a page number, turns each returned row into a
 * BookComentDynamicBean appended to the shared list, and showList binds the list to the
 * pull-to-refresh view through BookCommentAdapter. pageNo is shared by all requests: a pull-down
 * resets it to 1, a pull-up moves it on, and the server's curpage replaces it on success.
 */
package com.velnono.library.activity.bookclub;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.BookCommentAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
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
 * 
 * 他人书评
 */
public class OtherPersonBookCommentActivity extends BaseActivity implements View.OnClickListener {
	private  ChiPullToRefreshListView lv;
	private BookCommentAdapter adapter;
	/**
	 * Rows from all pages loaded so far; cleared only when the response reports page 1.
	 */
	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();
	/** 当前第几页 */
	private int pageNo;// 从1开始
	/**
	 * memberId comes from the launching intent in initView and must be set before the first
	 * loadData.
	 */
	private String token,memberId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_comment);
		initView();
		initListener();
		// Runs after initView, which has already read memberId from the intent.
		loadData(false);
	}
	
	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText("他人书评");
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		// Null when the launching intent has no memberId extra.
		memberId = getIntent().getStringExtra("memberId");
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    String label = DateUtils.formatDateTime(OtherPersonBookCommentActivity.this,
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Do work to refresh the list here.
                	loadData(false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(OtherPersonBookCommentActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Keeps the loaded rows and asks for the next page.
                loadData(true);
            }
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	
	
	/**  
     *  参数: 
     *  memberId	int	待查看成员ID（可以为自己）
     *  pageNo	int	第几页
     *  pageSize	int	每页条数
     */
	public void loadData(final boolean isLoadMode) {
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryOhReview";
		token= SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if(isLoadMode){
			// Advanced before sending; onFailure takes it back and onSuccess replaces it with
			// curpage.
			pageNo+=1;
		}else{
			pageNo = 1;
		}
		params.put("pageNo", pageNo+"");
		// memberId must be a decimal integer string; parseInt throws NumberFormatException on null
		// or other text, before any request is made.
		params.put("memberId", Integer.parseInt(memberId));
		System.out.println("---params-->>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			private int totalpage;
			private int total;
			private int pagesize;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				System.out.println("---138str-->" + str);
				try {
					JSONObject info = new JSONObject(str);
					boolean state = info.getBoolean("state");
					if (state) {
						// A curpage of 1 or less clears the old rows so a pull-down replaces them.
						pageNo = info.getInt("curpage");
						totalpage = info.getInt("totalpage");
						total = info.getInt("total");
						pagesize = info.getInt("pagesize");
						if (pageNo <= 1) {
							// 下拉刷新操作
							list.clear();
						}
						
						// Turns pull-up off once pages cover the total: pagesize 10 and total 10
						// gives 10 >= 10 on page 1, leaving pull-down only.
						if (pageNo * pagesize >= total) {
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						
						JSONArray result = info.getJSONArray("rows");
						for (int i = 0; i < result.length(); i++) {
							// A missing key throws JSONException; rows already built from this
							// page stay in list but showList is not called.
							int bookId = result.getJSONObject(i).getInt("bookId");
							String content = result.getJSONObject(i).getString("content");
							String bookNm = result.getJSONObject(i).getString("bookNm");
							String author = result.getJSONObject(i).getString("author");
							int commentId = result.getJSONObject(i).getInt("commentId");
							String pic = result.getJSONObject(i).getString("pic");
							String createtime = result.getJSONObject(i).getString("createtimeStr");
							BookComentDynamicBean bean = new BookComentDynamicBean();
							// Content is kept as sent, with no leading indent.
							bean.setContent(content);
							bean.setBook_id(""+bookId);
							bean.setBook_name(bookNm);
							bean.setAuthor("作者："+author);
							bean.setCommentId(""+commentId);
							// pic holds a file name that is joined to the server's book upload
							// path to form the cover URL.
							pic = "http://203.0.113.10:8085/book/upload/book/"+pic;
							bean.setImg_book(pic);
							bean.setTime(createtime);
							list.add(bean);
						}
						lv.onRefreshComplete();
						showList();
					} else {
						// A false state only ends the indicator; the list is left as it was.
						lv.onRefreshComplete();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (isLoadMode) {
					// Undoes the advance so the next pull-up asks for the same page.
					pageNo -= 1;
				}
				lv.onRefreshComplete();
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

	private void showList() {
		// The first call attaches the adapter; later calls just tell it that list has changed.
		if(adapter==null){
			adapter = new BookCommentAdapter(this, list);
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
}
