/*
 * Shows the signed-in user's orders as a pull-to-refresh list, requesting ten per page from the
 * order query endpoint with a status filter of 0. onCreateView inflates or reuses the root view,
 * wires the list listeners and loads page one. Pulling down reloads page one and pulling up asks
 * for the next page. Each JSON response is turned into Orderbean objects, each holding a list of
 * BooksBean, and these go into the list field that the single MyOrderDetailAdapter reads. Tapping
 * a row opens a screen chosen by that order's status and passes it the order id.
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

import com.velnono.library.R;
import com.velnono.library.activity.my_order.MyOrderCommentActivity;
import com.velnono.library.activity.my_order.OrderDetailActivity;
import com.velnono.library.adapter.MyOrderDetailAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.Orderbean;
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

public class MyOrderAllOrderFragment extends Fragment {
    private FragmentActivity activity;
    private int width;
    private int height;
    private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();

    private ChiPullToRefreshListView lv;

    private MyOrderDetailAdapter adapter;
    private Intent intent;
    /**
     * Page of the latest request, counted from 1. A refresh sets it to 1 and a load-more adds one;
     * on success the server's curpage overwrites it, and a failed load-more takes the increment
     * back.
     */
    private int pageNo;

    /**
     * The adapter is built on this same instance, so rows are changed in place with clear and add
     * rather than by assigning a new list.
     */
    ArrayList<Orderbean> list = new ArrayList<Orderbean>();
    /**
     * Kept across onCreateView calls so that the inflated view and its rows outlive a recreation
     * of the fragment's view.
     */
    private View rootView;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        activity = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_framelayout, null);
        } else {
            // A view may have only one parent, and adding one that still has a parent throws
            // IllegalStateException. Detaching the cached view from its old container lets it be
            // returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // These three calls run on every onCreateView, including when rootView is reused, so
        // listeners are set again and page one is fetched again.
        initView();
        initListener();
        loadData(false);
        // Built before any row can be clicked. The same Intent serves every click, and each click
        // overwrites its target class and its orderId extra.
        intent = new Intent();
        return rootView;
    }
    /**
     * 初始化控件
     */
    private void initView() {

        lv = (ChiPullToRefreshListView) rootView.findViewById(R.id.pull_to_fresh);
    }

    /**
     * 下拉刷新监听
     */
    private void initListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the refresh header with the current date and time in abbreviated form as
                // the last-updated label.
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData(true);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row positions are one ahead of list indexes, so position 1 reads list.get(0).
                // Status was stored as an int's decimal string, so parseInt reads it back.
                switch (Integer.parseInt(list.get(position - 1).getStatus())) {
                    case 1:
                        intent.setClass(activity, OrderDetailActivity.class);
                        break;
                    case 2:
                        intent.setClass(activity, OrderDetailActivity.class);
                        break;
                    case 3:
                        intent.setClass(activity, OrderDetailActivity.class);
                        break;
                    // Only status 4 opens MyOrderCommentActivity. Statuses 1–3, 5 and 6 open
                    // OrderDetailActivity.
                    case 4:
                        intent.setClass(activity, MyOrderCommentActivity.class);
                        break;
                    case 5:
                        intent.setClass(activity, OrderDetailActivity.class);
                        break;
                    case 6:
                        intent.setClass(activity, OrderDetailActivity.class);
                        break;

                }
                // The order id is passed as a string extra under the key orderId.
                intent.putExtra("orderId", list.get(position-1).getOrderId());
                activity.startActivity(intent);
            }
        });


    }

    /**
     * 获取数据
     */
    public void loadData(final boolean loadMore) {
        // Shows the refresh indicator. Both the success and the failure callback stop it with
        // onRefreshComplete.
        lv.setRefreshing();
        String url = "http://203.0.113.1:8085//book/web/queryOrder";

        // The token is read again on each call, so a token saved since the last load is used.
        token = SharedPreUtils.getString("share_token");
        RequestParams params =new RequestParams();
        params.put("pageSize", 10);
        // Example: pageNo is 2 and the user pulls up, so page 3 is requested. A pull-down always
        // asks for page 1.
        if (loadMore) {
            pageNo++;
        } else {
            pageNo = 1;
        }
        params.put("pageNo",pageNo + "");
        params.put("token", token);
        params.put("status", 0);

        // The request runs asynchronously, so the response lands on the handler later, and pageNo
        // may already have changed by then.
        HttpClientUtil.getInstance(activity).post(activity,url,  params, new AsyncHttpResponseHandler() {

            // Paging figures from this response, held by this handler instance. total and pagesize
            // decide the pull mode.
            private int totalpage;
            private int total;
            private int pagesize;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body bytes are decoded with the platform default charset.
                String response = new String(bytes);
                try {
                    JSONObject info = new JSONObject(response);
                    boolean state = info.getBoolean("state");
                    if (state) {
                        // The server's curpage replaces the local counter, so the next load-more
                        // follows on from the page actually returned.
                        pageNo = info.getInt("curpage");
                        totalpage = info.getInt("totalpage");
                        total = info.getInt("total");
                        pagesize = info.getInt("pagesize");
                        // Page one replaces the shown rows; any later page is appended to them.
                        if (pageNo <= 1) {
                            list.clear();
                        }

                        // Pull-up stays on only while rows remain. With pagesize 10 and total 25,
                        // curpage 2 gives 20 < 25, so BOTH is set; curpage 3 gives 30 >= 25, so
                        // only pull-down is left.
                        if(pageNo*pagesize >=total ){
                            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else {
                            lv.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        JSONArray result = info.getJSONArray("rows");

                        // Each getX call throws JSONException if its key is missing, which ends
                        // parsing of the page at that point. optInt for refundStatus gives 0
                        // instead.
                        for(int i1=0; i1 < result.length(); i1++ ){
                            Orderbean orderBean = new Orderbean();
                            // Adds up quantity times unit price over the order's books. For
                            // example, 2 × 12.5 + 1 × 30 gives 55.0.
                            double total_price = 0;
                            ArrayList<BooksBean> list_book = new ArrayList<BooksBean>();
                            int id = result.getJSONObject(i1).getInt("id");
                            int status = result.getJSONObject(i1).getInt("status");
                            double freight = result.getJSONObject(i1).getDouble("freight");
                            double amount = result.getJSONObject(i1).getDouble("price");
                            int num = result.getJSONObject(i1).getInt("num");
                            String createtime = result.getJSONObject(i1).getString("createtimeStr");
                            String shopName = result.getJSONObject(i1).getString("userNm");
                            String orderNo = result.getJSONObject(i1).getString("orderNo");
                            JSONArray books = result.getJSONObject(i1).getJSONArray("books");
                            for (int m = 0; m < books.length(); m++) {

                                BooksBean bean = new BooksBean();
                                int bookId = books.getJSONObject(m).getInt("id");
                                int orderBookId = books.getJSONObject(m).getInt("orderBookId");
                                int refundStatus = books.getJSONObject(m).optInt("refundStatus");
                                double price = books.getJSONObject(m).getDouble("price");
                                int bookNum = books.getJSONObject(m).getInt("num");
                                String bookNm = books.getJSONObject(m).getString("bookNm");
                                String pic = books.getJSONObject(m).getString("pic");

                                bean.setBsId(bookId + "");
                                bean.setOrderBookId(orderBookId + "");
                                bean.setRefundStatus(refundStatus + "");
                                bean.setUntiprice(price + "");
                                bean.setBookNum(bookNum + "");
                                bean.setBook_name(bookNm);
                                // The picture is addressed by joining the server's book upload
                                // folder and the pic file name.
                                bean.setImgUrl("http://203.0.113.1:8085/book/upload/book/" + pic);
                                list_book.add(bean);
                                total_price += bookNum * price;
                            }

                            orderBean.setOrderId(id + "");
                            orderBean.setStatus(status + "");
                            orderBean.setFreight(freight+"");
                            orderBean.setMoney(amount + "");
                            orderBean.setNum(num + "");
                            orderBean.setCreatetime(createtime);
                            orderBean.setShopName(shopName);
                            orderBean.setOrderNo(orderNo);
                            orderBean.setBookList(list_book);
                            list.add(orderBean);


                        }
                        lv.onRefreshComplete();
                        showList();
                    } else {
                        // A false state leaves the rows as they are and only stops the indicator.
                        lv.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Orders parsed before the failing key are already in list, so showList still
                    // displays them.
                    lv.onRefreshComplete();
                    showList();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed load-more takes back its increment so that the next pull-up asks for
                // the same page. A failed refresh leaves pageNo at 1.
                if (loadMore) {
                    pageNo--;
                }
                lv.onRefreshComplete();
            }
        });

    }


    /**
     * 展示数据
     */
    private void showList() {
        // The adapter is created once, on the first data. Later calls only tell it that the shared
        // list changed.
        if (adapter == null) {
            adapter = new MyOrderDetailAdapter(activity, list);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }
}
