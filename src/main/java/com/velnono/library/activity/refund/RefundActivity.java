package com.velnono.library.activity.refund;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.bean.RefundBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the member's refund records in a pull-to-refresh list that loads 10 rows per page, and
 * lets the user open a record's detail or delete finished ones. loadData either restarts at page 1
 * or advances pageNo, and the reply then rewrites pageNo, decides whether pulling up is still
 * allowed, and fills the shared list that RefundListAdapter reads. The top-right button flips
 * isEdit. That changes the row type of finished refunds, so rows are redrawn with a delete control
 * that calls DeleteRefuned. A successful delete reloads from page 1.
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView tv_edit;
	/**
	 * When true, rows with refund status 2 or 3 use the edit layout with a delete button; status 1
	 * rows keep the normal layout in both modes.
	 */
	private boolean isEdit = false;// 是否处于编辑状态
	private RefundListAdapter adapter;
	private ChiPullToRefreshListView lv;
	/**
	 * The current page number, starting at 1. It is incremented before a load-more request,
	 * overwritten by the server's curpage on success, and decremented again if a load-more request
	 * fails.
	 */
	private int pageNo;
	ArrayList<RefundBean> list = new ArrayList<RefundBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);

		initView();
		initListener();
		loadData(false);
		intent = new Intent();

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("退款/退货");
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		tv_edit = (TextView) findViewById(R.id.activity_top_tv_right);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setText("编辑");
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);

		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);

	}

	private void initListener() {
		// Pulling down reloads page 1 and replaces the list; pulling up asks for the next page.
		// Both first stamp the refresh header with the current date and time in abbreviated form.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(RefundActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);// 刷新

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(RefundActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
				
			}

		});
		
		//item点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one higher than the list index: position 1 opens
				// list.get(0). Both extras are filled from the same record's orderBookId.
				Intent detailIntent = new Intent();
				detailIntent.setClass(RefundActivity.this, RefundDetailActivity.class);
				//退款审核表
				detailIntent.putExtra("orderBookId", list.get(position - 1).getOrderBookId());
				//"退款全部获取最新状态"
				detailIntent.putExtra("orderId", list.get(position - 1).getOrderBookId());
				startActivity(detailIntent);
			}
		});
		
	}

	/**
	 * RefundListAdapter is an inner class that reads list and isEdit directly, so notifying it is
	 * enough to show new rows or a new mode.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new RefundListAdapter();
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		// Toggling also switches the button text between the edit and done labels. showList then
		// rebuilds the rows, because getItemViewType now gives different answers for finished
		// refunds.
		case R.id.activity_top_lin_right:
			// 改变编辑模式
			isEdit = !isEdit;
			if (isEdit)
				tv_edit.setText("完成");
			else
				tv_edit.setText("编辑");
			showList();
			break;
		default:
			break;
		}

	}

	// ---------------------------------------------------
	// 列表数据适配器
	class RefundListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		//两种布局  1-编辑    2-普通
		@Override
		public int getItemViewType(int position) {
			//退款状态       1-处理中 2-退款成功 3-退款失败
			int status = list.get(position).getRefundStatus();
			// Type 1 is the edit layout, type 2 the normal one. For example, status 3 while
			// editing gives 1; status 3 while not editing, or status 1 in any mode, gives 2.
			// ListView recycles a view only into a row of the same type, which getView depends on.
			return isEdit && (status == 2 || status == 3) ? 1 : 2;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			//退款状态       1-处理中 2-退款成功 3-退款失败
			int status = list.get(position).getRefundStatus();
			// A recycled convertView always has the same type as this row, so its ViewHolder has
			// the fields for this layout filled in. The other layout's fields stay null.
			if (convertView == null) {
				holder = new ViewHolder();
				if (isEdit && ((status == 2 || status == 3))) {
					//编辑模式
					convertView = LayoutInflater.from(RefundActivity.this).inflate(R.layout.item_rufund_list_edit, null);
					holder.tv_edit_shop = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_shop); 
					holder.tv_edit_state = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_state); 
					holder.iv_edit_img = (ImageView) convertView.findViewById(R.id.iv_item_refund_edit_img); 
					holder.tv_edit_book = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_book); 
					holder.tv_edit_number = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_number); 
					holder.tv_edit_money = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_money); 
					holder.tv_edit_delete = (TextView) convertView.findViewById(R.id.tv_item_refund_edit_delete); 
					
				} else {
					//普通模式
					convertView = LayoutInflater.from(RefundActivity.this).inflate(R.layout.item_rufund_list_unedit, null);
					holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_shop); 
					holder.tv_state = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_state); 
					holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_refund_unedit_img); 
					holder.tv_book = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_book); 
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_price); 
					holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_number); 
					holder.tv_money_buy = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_money_buy); 
					holder.tv_money_refund = (TextView) convertView.findViewById(R.id.tv_item_refund_unedit_money_refund); 
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//赋值
			RefundBean bean = list.get(position);
			String shopNm = bean.getUserNm();
			String bookm = bean.getBookNm();
			double untiPrice = bean.getPrice();
			int num = bean.getNum();
			double total = bean.getTotal();
			double refundPrice = bean.getRefundPrice();
			//状态
			String state = null;
			// Maps refund status 1, 2 and 3 to the processing, success and failure labels; any
			// other value leaves state null.
			switch (status) {
			case 1:
				state = "处理中";
				break;
			case 2:
				state = "退款成功";
				break;
			case 3:
				state = "退款失败";
				break;
			}
			if (isEdit && (status == 2 || status == 3)){
				holder.tv_edit_shop.setText(bean.getUserNm());
				holder.tv_edit_state.setText(state);
				// The image address is a fixed upload path followed by the record's img file name,
				// with a default book drawable as the placeholder.
				ImageLoaderUtil.DisplayImage("http://203.0.113.10:8085/book/upload/book/"+bean.getImg(), holder.iv_edit_img, R.drawable.img_book_default);
				holder.tv_edit_book.setText(bookm);
 				holder.tv_edit_number.setText(num + "");
				holder.tv_edit_money.setText(total + "");
				
				// A new listener is attached each time the row is bound, replacing the one left
				// from the recycled view's earlier row; position is final so the callback deletes
				// this row's refundId.
				holder.tv_edit_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DeleteRefuned(list.get(position).getRefundId());
					}
				});
				
			}else {
				holder.tv_shop.setText(shopNm);
				holder.tv_state.setText(state);
				ImageLoaderUtil.DisplayImage("http://203.0.113.10:8085/book/upload/book/"+bean.getImg(), holder.iv_img, R.drawable.img_book_default);
				holder.tv_book.setText(bookm);
				holder.tv_price.setText(untiPrice + "");
 				holder.tv_number.setText(num + "");
				holder.tv_money_buy.setText(total + "");
				holder.tv_money_refund.setText(refundPrice + "");
			}
			
			return convertView;
		}

		/**
		 * One holder type serves both layouts; only the group matching the view's layout is
		 * assigned.
		 */
		class ViewHolder {
			//编辑模式
			TextView tv_edit_shop;
			TextView tv_edit_state;
			ImageView iv_edit_img;
			TextView tv_edit_book;
			TextView tv_edit_number;
			TextView tv_edit_money;
			TextView tv_edit_delete;
			//非编辑模式
			TextView tv_shop;
			TextView tv_state;
			ImageView iv_img;
			TextView tv_book;
			TextView tv_price;
			TextView tv_number;
			TextView tv_money_buy;
			TextView tv_money_refund;
			
		}
	}
	// ---------------------------------------------------------

	// ----------------网络数据处理--------------------
	/**
	 * 列表
	 */
	public void loadData(final boolean loadMore) {
		
		// Starts the refresh animation; every branch of the response handler later calls
		// onRefreshComplete to stop it.
		lv.setRefreshing();//刷新动画
		
		String url = "http://203.0.113.10:8085//book/web/queryRefundByMemberId";
		String share_token = SharedPreUtils.getString("share_token");

		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		// 加载功能
		if (loadMore) {
			// Load-more moves to the next page ahead of the reply; a refresh resets to page 1.
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo + "");

		// The session token is read from shared preferences on each request.
		params.put("token", share_token);
		//状态0-默认(全部)
		params.put("status", 0);

		HttpClientUtil.getInstance(RefundActivity.this).post(RefundActivity.this, url,
				params, new AsyncHttpResponseHandler() {
			// These hold the paging numbers from the most recent reply; totalpage is stored but
			// not used in the decisions below.
			private int total;
			private int pagesize;
			private int totalpage;

			@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("--str->>" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							System.out.println("--->>");
							// If state is false, the list is left untouched and only the refresh
							// animation is stopped.
							if (jsonObject.getBoolean("state")) {
								// 当前页
								pageNo = jsonObject.getInt("curpage");
								// 总页数
								totalpage = jsonObject.getInt("totalpage");
								// 总条数
								total = jsonObject.getInt("total");
								// 每页的数量
								pagesize = jsonObject.getInt("pagesize");
								
								//集合是否清空   true-需要清空
								if (pageNo <= 1)
									list.clear();
								// Pulling up is disabled once the pages loaded so far cover all
								// rows. For example, curpage 2, pagesize 10 and total 20 gives 20
								// >= 20, so only pull-down is allowed; curpage 1 with total 25
								// gives 10 < 25, so both directions are allowed.
								if (pageNo * pagesize >= total) {
									// 设置只允许下拉
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									// 可以双向拉动
									lv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								
								// 吧网络获取到的 并添加到集合中。。。
								JSONArray arr = jsonObject.getJSONArray("rows");
								// Every field except the list's own key is required, so a missing
								// one throws, stops the loop part way, and still calls
								// onRefreshComplete in the catch block. The local total here is
								// the row's deal total and hides the handler field only inside the
								// loop.
								for(int i = 0; i < arr.length(); i++){
									//书名
									String bookNm = arr.getJSONObject(i).getString("bookNm");
									//用户名称
									String userNm = arr.getJSONObject(i).getString("userNm");
									//单价
									double price = arr.getJSONObject(i).getDouble("price");
									//成交总价
									double total = arr.getJSONObject(i).getDouble("total");
									//退款金额
									double refundPrice = arr.getJSONObject(i).getDouble("refundPrice");
									//订单书籍ID
									int orderBookId = arr.getJSONObject(i).getInt("orderBookId");
									// refundId is the key that DeleteRefuned sends; orderBookId is
									// what the detail screen uses.
									int refundId = arr.getJSONObject(i).getInt("refundId");
									/**退款状态       1-处理中 2-退款成功 3-退款失败*/
									int refundStatus = arr.getJSONObject(i).getInt("refundStatus");
									//成交量
									int num = arr.getJSONObject(i).getInt("num");
									String pic = arr.getJSONObject(i).getString("pic");
									
									RefundBean bean = new RefundBean();
									bean.setOrderBookId(orderBookId);
									bean.setBookNm(bookNm);
									bean.setImg(pic);
									bean.setNum(num);
									bean.setPrice(price);
									bean.setRefundId(refundId);
									bean.setRefundPrice(refundPrice);
									bean.setRefundStatus(refundStatus);
									bean.setTotal(total);
									bean.setUserNm(userNm);
									
									list.add(bean);
								}
								
                                // The animation is stopped before the adapter is created or
                                // notified with the new rows.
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Undoes the increment made before a failed load-more, so the next pull-up
						// asks for the same page again.
						if (loadMore) {
							pageNo--;
						}
						lv.onRefreshComplete();
					}
				});
	}
	// ---------------------------------------------------------

	/**
	 * 删除退款订单
	 */
	public void DeleteRefuned(int ids) {
		String url = "http://203.0.113.10:8085//book/web/deleteRefund";
		String share_token = SharedPreUtils.getString("share_token");

		RequestParams params = new RequestParams();
		params.put("token", share_token);
		params.put("ids", ids);

		HttpClientUtil.getInstance(RefundActivity.this).post(RefundActivity.this, url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(str);
							// A successful delete reloads page 1 and replaces the list; the
							// server's msg is toasted whether or not state is true.
							if (jsonObject.getBoolean("state")) {
								loadData(false);
							}
							Toast.makeText(RefundActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A malformed reply shows no toast and leaves the list unchanged.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(RefundActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	} 
}
