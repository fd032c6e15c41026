/*
 * Lists help articles. getHelp posts a request for page 1 with up to 100 rows, turns each row's id
 * and aname into a NewsNoticeBean appended to list, and showList attaches or refreshes the
 * adapter. Tapping an item opens HtmlActivity with index 2 plus that row's id and title, so click
 * positions rely on list order. The back button finishes the screen, and the progress dialog is
 * hidden on both the success and failure paths.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.adapter.HelpCenterAdapter;
import com.velnono.library.bean.NewsNoticeBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener{

    private ListView activity_help_lv;
	private HelpCenterAdapter adapter;
	/**
	 * One Intent is reused for every item click; each click overwrites its target class and extras
	 * before startActivity.
	 */
	private Intent intent;
	/**
	 * Filled by the response handler and read by position in the click listener; items are only
	 * ever appended to it, never removed.
	 */
	ArrayList<NewsNoticeBean> list=new ArrayList<NewsNoticeBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		getHelp();
		initLinstener();
		intent=new Intent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_help);
		activity_help_lv=(ListView) findViewById(R.id.activity_help_lv);
	}
	
	private void initLinstener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		activity_help_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.setClass(HelpActivity.this, HtmlActivity.class);
				intent.putExtra("index", 2);
				// position indexes list directly, matching the order in which the rows were
				// appended from the reply.
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("title", list.get(position).getTitle());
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
	
	private void getHelp(){
		MyProgressDialog.dialogShow(this);
		// 网络访问地址
				String url = "http://203.0.113.1:8085//book/web/queryHelp";

				RequestParams params = new RequestParams();
				// 传递参数
				params.put("pageNo", 1);
				// One request of at most 100 rows is made; no later page is ever requested, so
				// further articles are not fetched.
				params.put("pageSize", 100);

				System.out.println("----550params>>" + params);

				// 开始请求
				HttpClientUtil.getInstance(this).post(HelpActivity.this, url,
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] response) {
								// 解析数据
								String string = new String(response);
								System.out.println("----558-string>>" + string);
								try {
									JSONObject info = new JSONObject(string);
									// optBoolean defaults to false, so a reply without state is
									// treated as a failure and its msg is toasted; if msg is also
									// missing, getString throws and the error is only logged.
									boolean state = info.optBoolean("state", false);
									if (state) {

										JSONArray rows = info.getJSONArray("rows");
										for (int i = 0; i < rows.length(); i++) {
											JSONObject item = rows.getJSONObject(i);
											int id = item.getInt("id");
											String title = item.getString("aname");
											NewsNoticeBean bean = new NewsNoticeBean();
											bean.setId(id);
											bean.setTitle(title);
											list.add(bean);
										}
										showList();
									} else {
										Toast.makeText(HelpActivity.this,
												info.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									MyProgressDialog.dialogHide();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] errorResponse, Throwable e) {

								MyProgressDialog.dialogHide();
							}
						});
	}
	
	private void showList() {
		// The null check makes the first call create and attach the adapter, and any later call
		// only notifies the existing one of changes.
		if (adapter == null) {
			adapter = new HelpCenterAdapter(this, list);
			activity_help_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
