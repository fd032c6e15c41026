/*
 * Shows a paged, pull-to-refresh list of notice items fetched from a server, and opens a detail
 * screen when a row is tapped. onCreateView inflates or reuses the root view, binds the list view,
 * starts the first load and wires the listeners. loadData posts a page request, and its response
 * handler parses the JSON rows into the shared list, updates pageNo, switches the pull mode and
 * then calls showList. The list and pageNo are changed by the response handler and read by the
 * click listener and later loads.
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
import com.velnono.library.activity.main.LibraryNewsDetailActivity;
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

public class LibraryNewsNoticeFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private FragmentActivity activity;
    
    private ChiPullToRefreshListView lv;
    private LibraryNewsExhibitionAdapter adapter;
    private int pageNo;
    private Intent intent;
    private int width;
    private int height;
    private LinearLayout lin;
    private ViewPager adViewPager;
    ArrayList<NewsNoticeBean> list=new ArrayList<NewsNoticeBean>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        activity = getActivity();
        // rootView survives view recreation; a reused view is first detached from its old parent,
        // because a view can have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lib_news_notice, null);
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }

        }
        // initView must run first, because loadData and initListener both use lv.
        initView();
        loadData(false);
        initListener();
        intent = new Intent();
        return rootView;
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        lv = (ChiPullToRefreshListView) rootView.findViewById(R.id.pull_to_fresh);
    }
    
    
    /**
     * 添加监听器
     */
    private void initListener() {
        // Pulling down always reloads page 1, while pulling up asks for the page after pageNo;
        // both stamp the header with the current time.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData(true);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	intent=new Intent(activity,LibraryNewsDetailActivity.class);
            	// The index is shifted down by one, so position 1 opens list element 0; the detail
            	// activity receives the item id under the key "id".
            	intent.putExtra("id", list.get(position-1).getId());
				activity.startActivity(intent);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        
    }

    /**
     * The first call creates the adapter over the shared list; later calls only notify it, since
     * the handler changes that same list object in place.
     */
    private void showList(){
        if(adapter == null){
            adapter = new LibraryNewsExhibitionAdapter(activity, list);
            lv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 从服务器获取数据
     * @param isLoadMore 是否加载更多
     */
    public void loadData(final boolean isLoadMore) {
        // Every branch of the response handler calls onRefreshComplete to clear this indicator.
        lv.setRefreshing();
        String url = "http://203.0.113.1:8085//book/web/queryNotice";
        String libId=SharedPreUtils.getString("library_id");
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        int requestNo;
        // For example, with pageNo 3 a load-more request asks for page 4, while a refresh always
        // asks for page 1.
        if (isLoadMore) {
            requestNo=this.pageNo+1;
        } else {
            requestNo=1;
        }
        params.put("pageNo", requestNo+"");
        // If the stored library id is not a decimal integer, parseInt throws before any request is
        // sent.
        params.put("libId", Integer.parseInt(libId));
        params.put("tpId", 1);
        System.out.println("---params-->>"+params);
        HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler(){
        	private int pagesize;
			private int total;
			private int totalpage;
			
			@Override
            public void onSuccess(int reason, Header[] headers, byte[] content) {
                String info= new String(content);
                try {
					JSONObject js=new JSONObject(info);
					boolean state=js.getBoolean("state");
					if (state) {
						// pageNo takes the page the server reports rather than requestNo, so the
						// next load-more continues from the confirmed page.
						pageNo=js.getInt("curpage");
						totalpage=js.getInt("totalpage");
						total=js.getInt("total");
						pagesize=js.getInt("pagesize");
						// A reported page of 1 or lower means a fresh load, so old rows are
						// dropped; later pages are appended.
						if (pageNo<=1) {
							list.clear();
						}
						// On the last page pull-up is turned off; for example, curpage 3 with
						// totalpage 3 leaves only pull-down.
						if (pageNo>=totalpage) {
							lv.setMode(com.velnono.library.pull2refresh.PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							lv.setMode(com.velnono.library.pull2refresh.PullToRefreshBase.Mode.BOTH);
						}
						JSONArray arr=js.getJSONArray("rows");
						for (int i = 0; i < arr.length(); i++) {
							// getInt and getString throw JSONException when a field is missing,
							// while optString returns an empty string for an absent pic or remo. A
							// missing required field stops the loop, and rows already added from
							// that page stay in the list.
							int id=arr.getJSONObject(i).getInt("id");
							// required fields, read but not stored
							arr.getJSONObject(i).getInt("tpId");
							arr.getJSONObject(i).getInt("libId");
							String aname=arr.getJSONObject(i).getString("aname");
							String pic=arr.getJSONObject(i).optString("pic");
							String createtimeStr=arr.getJSONObject(i).getString("createtimeStr");
							String remo=arr.getJSONObject(i).optString("remo");
							
							NewsNoticeBean bean = new NewsNoticeBean();
							bean.setId(id);
							bean.setTitle(aname);
							bean.setTime(createtimeStr);
							bean.setImg(pic);
							bean.setRemo(remo);
							list.add(bean);
						}
						lv.onRefreshComplete();
						showList();
					} else {
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showList();
					lv.onRefreshComplete();
				}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	// A failed request only ends the refresh; the list and pageNo stay as they were.
            	lv.onRefreshComplete();
            }
        });
    }
}
