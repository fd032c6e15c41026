/*
 * Loads the user's bank cards page by page from the server into a pull-to-refresh list, and acts
 * on a tapped card according to the "index" extra: open the binding screen, open the withdrawal
 * screen, or hand the card back to the caller as a result. loadData owns the page counter and
 * fills the shared list. showList pushes that list to the adapter. onResume reloads page 1 each
 * time the screen is shown. One Intent field carries the tapped card's extras and also serves the
 * add button.
 */
package com.velnono.library.activity.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.mine.BalanceWithdrawActivity;
import com.velnono.library.adapter.BankCardAdapter;
import com.velnono.library.bean.CardInfoBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardOther extends BaseActivity implements View.OnClickListener {
	private ChiPullToRefreshListView lv;
	private Intent intent;
	private BankCardAdapter adapter;
	private int index;
	private ImageView activity_top_iv_right;
	/**
	 * Page number last reported by the server; pull-up bumps it before the request and a failed
	 * request takes it back.
	 */
	private int pageNo;
	
	/**
	 * The adapter holds this same list, so loadData mutates it in place and then only needs a
	 * notify.
	 */
	ArrayList<CardInfoBean> list = new ArrayList<CardInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_other);
		/**
		 * -1 我的银行卡（进入绑定界面），1 提现选择银行卡（返回结果），2 进入提现界面
		 */
		index = getIntent().getIntExtra("index", -1);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_my_bank_card);
		activity_top_iv_right = ((ImageView) findViewById(R.id.activity_top_iv_right));
		activity_top_iv_right.setImageResource(R.drawable.img_bank_card_add);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);

	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						BankCardOther.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						BankCardOther.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
				
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clearing every flag first leaves exactly one card highlighted.
				for (CardInfoBean b : list) {
					b.setSelected(false);
				}
				// List positions run one ahead of list indices here, so position 1 maps to
				// list.get(0).
				list.get(position - 1).setSelected(true);
				showList();
				
				intent.putExtra("bankNm", list.get(position-1).getBankNm());
				intent.putExtra("bankCard", list.get(position-1).getBankCard());
				intent.putExtra("memberId", list.get(position-1).getMemberId());
				intent.putExtra("cardHolder", list.get(position-1).getCardHolder());
				intent.putExtra("cardType", list.get(position-1).getCardType());
				intent.putExtra("id", list.get(position-1).getId());
				
				// Any index other than -1, 1 or 2 only updates the highlight.
				switch (index) {
				case -1:
					intent.setClass(BankCardOther.this, BindingBankActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(BankCardOther.this, BalanceWithdrawActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent.setClass(BankCardOther.this, BalanceWithdrawActivity.class);
					// Case 1 returns the card extras to the activity that started this one for a
					// result.
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:
			intent.setClass(BankCardOther.this, BindingBankActivity.class);
			startActivity(intent);
			break;
		}

	}
	
	private void loadData(final boolean isup) {
		String url = "http://203.0.113.1:8085//book/web/queryBankcard";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Example: at pageNo 2, pull-up asks for page 3; pull-down always asks for page 1.
		if (isup) {
			pageNo = pageNo + 1;
		}else {
			pageNo=1;
		}
		params.put("pageNo", pageNo);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.getBoolean("state");
							if (state) {
								// The server's page number replaces the local one, so the next
								// pull-up continues from the page actually served.
								pageNo = info.getInt("curpage");
								info.getInt("totalpage");
								int total = info.getInt("total");
								int pagesize = info.getInt("pagesize");

								// A first-page response replaces the list; later pages are
								// appended.
								if (pageNo<=1) {
									list.clear();
								}
								
								// Example: pageNo 2, pagesize 10, total 18 gives 20 ≥ 18, so
								// pull-up is turned off; with total 25, 20 < 25 and both
								// directions stay enabled.
								if(pageNo*pagesize>=total){
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else {
									lv.setMode(PullToRefreshBase.Mode.BOTH);								}
								
								
								JSONArray result = info.getJSONArray("rows");

								// A row with a missing field throws, so rows parsed before it stay
								// in the list but showList is not reached for that response.
								for (int i = 0; i < result.length(); i++) {
									JSONObject obj = result.getJSONObject(i);
									CardInfoBean bean = new CardInfoBean();
									int id = obj.getInt("id");
									int memberId = obj.getInt("memberId");
									String cardType = obj.getString("cardType");
									String bankNm = obj.getString("bankNm");
									String bankCard = obj.getString("bankCard");
									String cardHolder = obj
											.getString("cardHolder");

									bean.setId(id + "");
									bean.setMemberId(memberId + "");
									bean.setCardType(cardType);
									bean.setCardHolder(cardHolder);
									bean.setBankNm(bankNm);
									bean.setBankCard(bankCard);
									bean.setSelected(false);
									list.add(bean);
								}
								showList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lv.onRefreshComplete();
						} finally {
							// Runs on every path through onSuccess, including a false state, so
							// the refresh indicator always stops.
							lv.onRefreshComplete();
							}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Undoes the pre-request increment; e.g. a failed load of page 3 leaves
						// pageNo at 2.
						if (isup) {
							pageNo = pageNo - 1;
						}
						Toast.makeText(BankCardOther.this, "操作失败",
								Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();

					}
				});
	}

	private void showList() {
		// The adapter is built on the first data, bound to the same list object; later calls only
		// notify it.
		if (adapter == null) {
			adapter = new BankCardAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows a card bound on the binding screen as soon as the user
		// returns.
		loadData(false);
	}
}
