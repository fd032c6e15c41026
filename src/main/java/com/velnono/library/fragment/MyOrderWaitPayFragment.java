/*
 * Lists the user's orders with status code 1 in a pull-to-refresh list, ten per request, posted
 * with the stored token. onCreateView builds or reuses the view, attaches the listeners and starts
 * a page-1 load. A pull-down reloads from page 1 and a pull-up fetches the following page through
 * the same loadData method. Parsed orders and their books go into the shared list field, which the
 * adapter created in showList displays. pageNo links request and response: incremented before a
 * load-more, overwritten by curpage on success, and decremented when a load-more fails.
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

/**
 * 待支付
 */
public class MyOrderWaitPayFragment extends Fragment{
	/**
	 * Built once by showList and then only notified, so it always reads the same list object.
	 */
	private MyOrderDetailAdapter adapter;
	private View rootView;
	private FragmentActivity activity;
	private ChiPullToRefreshListView lv;
	private ArrayList<ImageView> advertImgs = new ArrayList<ImageView>();
	private int width,height;
	
	private int pageNo;
	private String token;
	private Intent intent;
	
	/**
	 * Backing rows for the adapter; mutated in place rather than replaced so adapter notifications
	 * see the changes.
	 */
	ArrayList<Orderbean> list = new ArrayList<Orderbean>();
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
			rootView = inflater.inflate(R.layout.fragment_book_framelayout, null);
		} else {
			// A kept view may still belong to a previous container; a view with a parent cannot be
			// added again, so it is removed first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		initView();
		initListener();
		// Requires lv from initView, since loadData starts the refresh indicator on it.
		loadData(false);
		
		intent = new Intent();
		return rootView;
	}

	private void initView() {
		lv = (ChiPullToRefreshListView) rootView.findViewById(R.id.pull_to_fresh);
		
	}
	/**
	 * 控件的点击事件
	 */
	private void initListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down resets to page 1, and the response handler then clears earlier rows.
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are offset by one from list indexes, so a tap at position 3 reads
				// list.get(2); the status string is the int from the parser as text.
				switch (Integer.parseInt(list.get(position-1).getStatus())) {
				case 1:
					//代付款
					intent.setClass(activity,OrderDetailActivity.class);
					break;
				case 2:
					//代发货
					intent.setClass(activity,OrderDetailActivity.class);
					break;
				case 3:
					//待收货
					intent.setClass(activity,OrderDetailActivity.class);
					break;
				case 4:
					//待评价
					intent.setClass(activity,MyOrderCommentActivity.class);
					break;
				case 5:
					//待退款
					intent.setClass(activity,OrderDetailActivity.class);
					break;
				case 6:
					//已完成
					intent.setClass(activity,OrderDetailActivity.class);
					break;
				default:
					break;
				}
				intent.putExtra("orderId",list.get(position-1).getOrderId());
				activity.startActivity(intent);					
			}
		});
	}
	
	
	/**
	 * 请求数据
	 * @param loadmore 是否加载下一页
	 */
	public void loadData(final boolean loadmore){
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryOrder";		
		token = SharedPreUtils.getString("share_token");
		
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// Example: after pages 1 to 3 have loaded, a pull-up sends pageNo 4, while any pull-down
		// sends 1.
		if(loadmore){
			pageNo = pageNo + 1;
		}else{
			pageNo = 1;
		}
		params.put("pageNo", pageNo+"");
		params.put("token", token);
		// Status 1 limits results to the code the click switch labels as awaiting payment.
		params.put("status", 1);
		
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			private int totalpage;
			private int total;
			private int pagesize;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				System.out.println("---138str-->"+str);
				
				try {
					JSONObject jb= new JSONObject(str);
					if(jb.getBoolean("state")){
						// The server's page number is taken over, whatever number was sent.
						pageNo = jb.getInt("curpage");
						totalpage = jb.getInt("totalpage");
						total = jb.getInt("total");
						pagesize = jb.getInt("pagesize");
						// A first page replaces the rows; any later page is appended.
						if(pageNo <= 1){
							list.clear();
						}
						// Example: total 15, pagesize 10; page 1 gives 10 < 15 so pull-up stays
						// on, page 2 gives 20 >= 15 so only pull-down remains.
						if ((pageNo) * pagesize >= total) { // 如果小于就是可以上拉  等于就是禁用上拉
							lv.setMode(com.velnono.library.pull2refresh.PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							lv.setMode(com.velnono.library.pull2refresh.PullToRefreshBase.Mode.BOTH);
						}
						
						
						// A missing or mistyped key makes a get call throw, jumping to the catch
						// block while rows already added stay in list.
						JSONArray ja = jb.getJSONArray("rows");
						for (int i = 0; i < ja.length(); i++) {
							int id=ja.getJSONObject(i).getInt("id"); //订单id
							int status = ja.getJSONObject(i).getInt("status"); //订单状态
							double freight = ja.getJSONObject(i).getDouble("freight"); //运费费用
							double amount = ja.getJSONObject(i).getDouble("price");  //商品和运费总金额
							int num = ja.getJSONObject(i).getInt("num"); // 商品总数量
							String createtime = ja.getJSONObject(i).getString("createtimeStr"); //下单时间
							String shopName = ja.getJSONObject(i).getString("userNm");  //商店名
							String orderNo = ja.getJSONObject(i).getString("orderNo"); //订单号
							
							JSONArray books = ja.getJSONObject(i).getJSONArray("books"); //订单里的图书
							ArrayList<BooksBean> list_book = new ArrayList<BooksBean>();
							for (int j = 0; j < books.length(); j++) {
								BooksBean bean_book = new BooksBean();
								int bookId = books.getJSONObject(j).getInt("id"); //图书id
								int orderBookId = books.getJSONObject(j).getInt("orderBookId"); //订单图书id
								// Without refundStatus, optInt returns 0 instead of throwing.
								int refundStatus = books.getJSONObject(j).optInt("refundStatus");  
								double price = books.getJSONObject(j).getDouble("price"); //订单图书单价
								int bookNum = books.getJSONObject(j).getInt("num"); //订单图书个数
								String bookNm = books.getJSONObject(j).getString("bookNm"); //订单图书名
								String pic = books.getJSONObject(j).getString("pic"); //订单图书封面地址
								
								
								bean_book.setBsId(bookId+"");
								bean_book.setOrderBookId(orderBookId+"");
								bean_book.setRefundStatus(refundStatus+"");
								// The double becomes text with its decimal part, so 8 is stored as
								// "8.0".
								bean_book.setUntiprice(price+"");
								bean_book.setBookNum(bookNum+"");
								bean_book.setBook_name(bookNm);
								// Only the file name arrives; prefixing the upload path gives the
								// cover URL.
								bean_book.setImgUrl("http://203.0.113.10:8085/book/upload/book/"+pic);
								
								list_book.add(bean_book);
							}
							
							Orderbean bean = new Orderbean();
							bean.setOrderId(id+"");
							bean.setStatus(status+"");
							bean.setFreight(freight+"");
							bean.setMoney(amount+"");
							bean.setNum(num+"");
							bean.setCreatetime(createtime);
							bean.setShopName(shopName);
							bean.setOrderNo(orderNo);
							bean.setBookList(list_book);
							
							list.add(bean);
						}
						
						lv.onRefreshComplete();
						showList();
					}else{
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					// Rows parsed before the failure are still displayed by showList below.
					e.printStackTrace();
					lv.onRefreshComplete();
					showList();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(loadmore){
					// Restores pageNo after a failed load-more so the same page is asked for
					// again.
					pageNo = pageNo - 1;
				}
				lv.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * 展示数据到界面
	 */
	private void showList(){
		// The first call binds list to a new adapter; later calls notify it, since the rows were
		// changed in that same list.
		if(adapter == null){
			adapter = new MyOrderDetailAdapter(activity,list);
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

}
