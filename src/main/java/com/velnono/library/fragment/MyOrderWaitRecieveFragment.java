/*
 * Shows a paged list of the user's orders, fetched by POST with the status parameter fixed at 3,
 * and opens an order screen when a row is tapped. onCreateView inflates or reuses the root view,
 * finds the pull-to-refresh list, wires its listeners and loads the first page. Pulling down calls
 * loadData(false) to reload from page 1, and pulling up calls loadData(true) for the next page.
 * Each response is parsed into Orderbean objects in the shared list field, which showList hands to
 * a single adapter that is afterwards only notified of changes.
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

public class MyOrderWaitRecieveFragment extends Fragment{
	private FragmentActivity activity;
	private ChiPullToRefreshListView lv;
	private MyOrderDetailAdapter adapter;
	private String token;
	private int width;
	private int height;
	/**
	 * Page last requested or confirmed by the server; loadData moves it before sending, and the
	 * response's curpage overwrites it.
	 */
	private int pageNo;
	private View rootView;
	/**
	 * One Intent reused for every row click; it is created after loadData, so each onCreateView
	 * replaces it.
	 */
	private Intent intent;

	private ArrayList<ImageView> advertImgs=new ArrayList<ImageView>();

	/**
	 * Backing data for the adapter; the same instance is passed to it, so rows are added and
	 * cleared in place rather than by assigning a new list.
	 */
	ArrayList<Orderbean> list=new ArrayList<Orderbean>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		activity=getActivity();
		// Reuse the inflated view, detaching it from its previous parent
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_framelayout, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// These run on every onCreateView, even when rootView is reused, so the listeners are
		// reattached and the first page is reloaded each time.
		initView();
		initListener();
		loadData(false);
		intent=new Intent();
		return rootView;
	}

	private void initView() {
		lv=(ChiPullToRefreshListView) rootView.findViewById(R.id.pull_to_fresh);
		
	}

	private void initListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// position is offset by the list header
				switch (Integer.parseInt(list.get(position-1).getStatus())) {
				case 1:
					intent.setClass(activity, OrderDetailActivity.class);
					break;

				case 2:
					intent.setClass(activity, OrderDetailActivity.class);
					break;
	
				case 3:
					intent.setClass(activity, OrderDetailActivity.class);
					break;
					
				case 4:
					intent.setClass(activity, MyOrderCommentActivity.class);
					break;
					
				case 5:
					intent.setClass(activity, OrderDetailActivity.class);
					break;
					
				case 6:
					intent.setClass(activity, OrderDetailActivity.class);
					break;
	
				default:
					break;
				}
				
				// The order id extra goes to whichever screen the switch selected.
				intent.putExtra("orderId", list.get(position-1).getOrderId());
				activity.startActivity(intent);
			}
		
		});
	}
	public void loadData(final boolean loadMore) {
		// Shows the refresh indicator before the request; every response path below calls
		// onRefreshComplete to hide it again.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryOrder";
		token=SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// Example: after page 2 has loaded, a pull-up sends pageNo 3, while a pull-down resets it
		// to 1.
		if (loadMore) {
			pageNo++;
		}else{
			pageNo = 1;
		}
		params.put("pageNo", pageNo+"");
		params.put("token", token);
		params.put("status", 3);
		System.out.println("---params-->>pageNo=" +pageNo);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			
			// Values copied from this response; only pagesize and total take part in the mode
			// check.
			private int total;
			private int pagesize;
			private int totalpage;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				System.out.println("---138str-->" +str);
				try {
					JSONObject json = new JSONObject(str);
					boolean state = json.getBoolean("state");
					if (state) {
						// The server's curpage replaces the local counter, so a later pull-up
						// continues from the page that was actually returned.
						pageNo = json.getInt("curpage");
						totalpage=json.getInt("totalpage");
						total=json.getInt("total");
						pagesize=json.getInt("pagesize");
						// A reload of page 1 drops the old rows; later pages append to them.
						if (pageNo <= 1) {
							list.clear();
						}
						// Disable pulling up once every page has been loaded
						if(pageNo*pagesize>=total){
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}
						JSONArray array=json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							int id=array.getJSONObject(i).getInt("id");
							int status=array.getJSONObject(i).getInt("status");
							double freight=array.getJSONObject(i).getDouble("freight");
							double money=array.getJSONObject(i).getDouble("price");
							int num=array.getJSONObject(i).getInt("num");
							String createtime=array.getJSONObject(i).getString("createtimeStr");
							String shopName=array.getJSONObject(i).getString("userNm");
							String orderNo=array.getJSONObject(i).getString("orderNo");
							
							JSONArray books=array.getJSONObject(i).getJSONArray("books");
							ArrayList<BooksBean> list_book=new ArrayList<BooksBean>();
							for (int j = 0; j < books.length(); j++) {
								BooksBean bean=new BooksBean();
								int bsId=books.getJSONObject(j).getInt("id");
								int orderBookId=books.getJSONObject(j).getInt("orderBookId");
								// optInt yields 0 when refundStatus is absent, whereas the other
								// getters throw JSONException and end the parse.
								int refundStatus=books.getJSONObject(j).optInt("refundStatus");
								double untiPrice=books.getJSONObject(j).getDouble("price");
								int bookNum=books.getJSONObject(j).getInt("num");
								String bookNm=books.getJSONObject(j).getString("bookNm");
								String imgUrl=books.getJSONObject(j).getString("pic");
								
								bean.setBsId(bsId+"");
								bean.setOrderBookId(orderBookId+"");
								bean.setRefundStatus(refundStatus+"");
								bean.setUntiprice(untiPrice+"");
								bean.setBookNum(bookNum+"");
								bean.setBook_name(bookNm);
								// The pic value is a file name appended to the server's upload
								// folder path.
								bean.setImgUrl("http://203.0.113.10:8085/book/upload/book/"+imgUrl);
								list_book.add(bean);
							}
							Orderbean bean=new Orderbean();
							bean.setOrderId(id+"");
							bean.setStatus(status+"");
							bean.setFreight(freight+"");
							bean.setMoney(money+"");
							bean.setNum(num+"");
							bean.setCreatetime(createtime);
							bean.setShopName(shopName);
							bean.setOrderNo(orderNo);
							bean.setBookList(list_book);
							
							list.add(bean);
						}
						lv.onRefreshComplete();
						showList();

					} else {
						// A false state leaves the list as it was.
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
					showList();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes the increment made before the request, so the next pull-up asks for the
				// same page again.
				if (loadMore) {
					pageNo--;
				}
				lv.onRefreshComplete();
			}
		});	
	}
	/**
	 * The adapter is created once around the shared list; later calls only notify it, which relies
	 * on the list being changed in place.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new MyOrderDetailAdapter(activity, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
	}
}
