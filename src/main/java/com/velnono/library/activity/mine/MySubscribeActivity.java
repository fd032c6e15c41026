/*
 * Shows a searchable list of books in a pull-to-refresh list. Tapping the search icon reads the
 * keyword from the search bar, resets page and posts the keyword with the next page number to the
 * search endpoint. Each entry in the response's inforow array becomes a SearchBookBean in
 * bookList, which showList hands to an adapter it creates on first use. Tapping a row opens the
 * book detail screen with that bean's fields as extras. page and bookList are shared between the
 * click handlers and the asynchronous response callback, and the list's refreshing state starts
 * before each request and ends in both response callbacks.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.adapter.MySubcribeAdapter;
import com.velnono.library.bean.SearchBookBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订阅
 */
public class MySubscribeActivity extends BaseActivity implements View.OnClickListener
{
    private EditText search_bar_edt_title;

    // search
    private String keyword = "Android";

    /** 书籍信息 */
    private ArrayList<SearchBookBean> bookList = new ArrayList<SearchBookBean>();

    /**
     * Stays null until the first successful response that contains an inforow array, when showList
     * creates it; later code checks for null before notifying it.
     */
    private MySubcribeAdapter adapter;

    /** 页码 */
    private int page;

    /** 点击事件跳转意图 */
    private Intent intent;

    /** 获取屏幕较宽参数 */
    private int width;

    private ChiPullToRefreshListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;// 宽度（PX）

        // page counts the pages already loaded, so 0 means the next request asks for page 1.
        page = 0;

        setContentView(R.layout.activity_my_subscribe);

        initView();
        initListener();

        intent = new Intent();
    }

    private void initView()
    {
        ((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_my_subscribe);
        lv = (ChiPullToRefreshListView)findViewById(R.id.pull_to_fresh);
        search_bar_edt_title = (EditText) findViewById(R.id.search_bar_edt_title);
    }

    /**
     * 初始化监听
     */
    private void initListener()
    {
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.search_bar_iv_search).setOnClickListener(this);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // Stamps the header with the current date and time as its last-updated label.
                // Pulling down also resets page to 0, so the next search asks for page 1; neither
                // pull handler sends a request itself.
                String label = DateUtils.formatDateTime(MySubscribeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                String label = DateUtils.formatDateTime(MySubscribeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
            {
                // position runs one ahead of bookList, so row position 1 maps to index 0. The
                // detail screen receives the bean's fields as string extras, with the author under
                // the key "book".
                SearchBookBean bookBean = bookList.get(position - 1);
                Intent intent = new Intent(MySubscribeActivity.this, LibraryBookDetailActivity.class);
                intent.putExtra("id", bookBean.getId());
                intent.putExtra("book", bookBean.getBook_author());
                intent.putExtra("title", bookBean.getTitle());
                intent.putExtra("img", bookBean.getImg());
                intent.putExtra("publi_house", bookBean.getPubli_house());
                intent.putExtra("publi_date", bookBean.getPubli_date());

                startActivity(intent);
            }
        });
    }

    /**
     * 点击搜索按钮
     */
    public void toSearch()
    {
        // Trimmed first, so a keyword of only spaces counts as empty and shows the prompt without
        // sending a request.
        keyword = search_bar_edt_title.getText().toString().trim();

        if (TextUtils.isEmpty(keyword))
        {
            Toast.makeText(MySubscribeActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new search always starts again from the first page.
        page = 0;
        getSearchResult();
    }

    /**
     * 书籍搜索结果
     */
    private void getSearchResult()
    {
        String url = "http://www.library.example/search_book/";
        // Shows the refreshing state for this request; both onSuccess and onFailure end it with
        // onRefreshComplete.
        lv.setRefreshing();
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        // Sends the page after the last loaded one: with page 0 it sends 1.
        params.put("page", page + 1);
        params.put("type", "json");// 返回的数据类型
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String string = new String(responseBody);
                // bookList is emptied before parsing. A code other than "0", a missing inforow or
                // a parse error therefore leaves the list empty, and the notify below shows it
                // empty.
                bookList.clear();
                try
                {
                    JSONObject Info = new JSONObject(string);
                    // Only code "0" counts as success. page then advances, for example from 0 to
                    // 1, matching the page number just sent.
                    if (Info != null && Info.getString("code").equals("0"))
                    {
                        page = page + 1;
                        JSONObject result = Info.getJSONObject("result");

                        if (result != null)
                        {
                            JSONArray inforow = result.optJSONArray("inforow");

                            if (inforow != null)
                            {
                                for (int i = 0; i < inforow.length(); i++)
                                {
                                    JSONObject jsonObject = inforow.getJSONObject(i);
                                    SearchBookBean booksBean = new SearchBookBean();
                                    // optString with "" defaults keeps each bean's fields non-null
                                    // when a key is missing; the server's "book" key becomes the
                                    // author.
                                    booksBean.setId(jsonObject.optString("id", ""));
                                    booksBean.setImg(jsonObject.optString("img", ""));
                                    booksBean.setTitle(jsonObject.optString("title", ""));
                                    booksBean.setBook_author(jsonObject.optString("book", ""));
                                    booksBean.setPubli_house(jsonObject.optString("publi_house", ""));
                                    booksBean.setPubli_date(jsonObject.optString("publi_date", ""));

                                    bookList.add(booksBean);

                                }

                                // 显示结果
                                showList();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception while parsing is printed and swallowed, so the notify and
                    // onRefreshComplete below still run.
                    e.printStackTrace();
                }
                // The adapter is still null if no successful list has arrived yet, and the null
                // check skips the notify in that case.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                lv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // On a network or HTTP error, bookList keeps its current contents and only the
                // refreshing state ends.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_top_lin_left:
                finish();
                break;

            case R.id.search_bar_iv_search:
                toSearch();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 显示书籍信息列表
     */
    private void showList()
    {
        // The first call creates the adapter over bookList and attaches it. Later calls only
        // notify, because each response refills that same list object rather than replacing it.
        if (adapter == null)
        {
            adapter = new MySubcribeAdapter(this, bookList);
            lv.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

}
