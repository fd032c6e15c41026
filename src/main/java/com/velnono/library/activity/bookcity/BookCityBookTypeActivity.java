/*
 * Shows the book categories as a grid loaded from the server, and opens a category search when a
 * cell is tapped. onCreate finds the views, starts the asynchronous category request and then
 * attaches the listeners. The response handler appends to bookTypeList, and show() binds an
 * adapter over that same list or refreshes it. The grid's click positions therefore index straight
 * into bookTypeList, and the shared intent carries the chosen category's name and id to the search
 * screen.
 */
package com.velnono.library.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.search.SearchBooksCityTypeActivity;
import com.velnono.library.adapter.BookTypeAdapter;
import com.velnono.library.bean.BookTypeBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.view.ScrollDisabledGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书分类
 *
 */
public class BookCityBookTypeActivity extends BaseActivity implements View.OnClickListener {
	private ScrollDisabledGridView mgv;
	private TextView activity_top_tv_title;
	private int tpId;
	private String tpName;
	private BookTypeAdapter adapter;
	private String deviceId;
	private String deviceName;
	private Intent intent;
	/**
	 * Filled only by the category response. The adapter is built over this same list object, so
	 * grid positions map directly to entries here.
	 */
	ArrayList<BookTypeBean> bookTypeList=new ArrayList<BookTypeBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		setContentView(R.layout.activity_book_city_book_type);
		initView();
		LoadData();
		initListener();
		// The item listener reads this field only when a tap happens, which is after onCreate
		// returns, so creating it after initListener still leaves it non-null for every tap.
		intent=new Intent();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText("分类");
		mgv = (ScrollDisabledGridView) findViewById(R.id.library_sort_gv);
	}

	/**
	 * 添加监听
	 * 
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {

				// The one intent is reused for every tap. putExtra overwrites tpName and tpId, so
				// a previous tap's values never carry over.
				intent.setClass(BookCityBookTypeActivity.this, SearchBooksCityTypeActivity.class);
				intent.putExtra("tpName", bookTypeList.get(postion).getTpName());
				intent.putExtra("tpId", bookTypeList.get(postion).getTpId());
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//加载网络数据
	private void LoadData() {
		 String url="http://203.0.113.1:8085//book/web/queryBookType";
		 HttpClientUtil.getInstance(this).post(this, url,
				 
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);	
						System.out.println("---150-string-->>"+string);
						JSONObject info;
						try {
							info = new JSONObject(string);
							// A missing or non-boolean "state" counts as false, which skips
							// parsing and leaves the grid empty.
							boolean state = info.optBoolean("state", false);
							if (state) {
								JSONArray bookTypes = info
										.getJSONArray("list");
								// getJSONArray throws JSONException when "list" is missing rather
								// than returning null, so that case ends in the catch block.
								if(bookTypes!=null){
									for (int i = 0; i < bookTypes.length(); i++) {
										JSONObject type = bookTypes
													.getJSONObject(i);
										BookTypeBean typeBean = new BookTypeBean();
										// Missing fields become 0 from optInt and "" from
										// optString, so a partial entry still produces a bean.
										int tpId=type.optInt("tpId");
										int sortId=type.optInt("sortId");
										String tpNm=type.optString("tpNm");
										String letter=type.optString("letter");
										typeBean.setTpId(tpId);
										typeBean.setSortId(sortId);
										typeBean.setLetter(letter);
										typeBean.setTpName(tpNm);
										// Entries are appended, never replaced. LoadData runs only
										// from onCreate, so the list fills once per activity.
										bookTypeList.add(typeBean);
										}
										// Called once after the whole array is parsed, so the grid
										// is bound a single time with every category.
										show();
									
									}
									
								}
								
							} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs on success, on a false state and on a parse error alike, so the
							// progress dialog is hidden in each of those outcomes.
							MyProgressDialog.dialogHide();
						}
					
					}

				

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}

				});

	}
	// 显示数据
		private void show() {
			// The first call creates the adapter over bookTypeList. Later calls only notify it,
			// because it already holds the same list that was just changed.
			if (adapter == null) {
				adapter = new BookTypeAdapter(this, bookTypeList);
				mgv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		}
		
}
