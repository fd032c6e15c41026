/*
 * Lists a user's library cards, showing review status, card number, fees and balances, with an
 * expandable detail panel and pay and top-up actions in each row. getView fills each recycled row
 * and wires three click listeners. The arrow toggles the card's expanded flag and redraws, top-up
 * launches LibCardTopUpActivity with the card id and library id, and pay calls payFee. payFee
 * checks the prepaid balance against the fee and, if it suffices, posts the payment. On a true
 * state it sends what=1 to the Handler supplied by the owner.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.lib_card.LibCardTopUpActivity;
import com.velnono.library.bean.LibraryCardBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLibraryCardsAdapter extends BaseAdapter {
	private Context mContext;
	private List<LibraryCardBean> mList;
	private Handler mHandler;
	private double price;
	/**
	 * One Intent built in the constructor is shared by every top-up click; each click overwrites
	 * its target class and both extras before starting the activity.
	 */
	private Intent intent;

	public MyLibraryCardsAdapter(Context context, List<LibraryCardBean> list, Handler handler) {
		this.mContext = context;
		this.mList = list;
		mHandler = handler;
		intent = new Intent();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LibraryCardBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_lib_cards_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_name);
			vh.cardId = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_id);
			vh.tv_default = (TextView) convertView.findViewById(R.id.activity_my_address_manage_listview_tv_default);
			vh.iv_more = (ImageView) convertView.findViewById(R.id.fragment_book_detail_iv_more);
			vh.tv_card_holder = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_card_holder);
			vh.tv_fee = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_fee);
			vh.tv_deposit = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_deposit);
			vh.tv_prepay = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_prepay);
			vh.tv_statu = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_statu);
			vh.tv_card_type = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_card_type);
			vh.tv_pay = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_pay);
			vh.tv_top_up = (TextView) convertView.findViewById(R.id.activity_my_lib_cards_listview_tv_top_up);
			vh.lin = (LinearLayout) convertView.findViewById(R.id.activity_my_lib_cards_listview_lin);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final LibraryCardBean bean = mList.get(position);
		int isSh = bean.getIsSh();
		// Both strings stay null for any review state other than 1, 2 or 3, and that null is then
		// passed to both text views.
		String str_cardId = null, str_statu = null;
		// review state: 1 processing, 2 approved, 3 rejected
		switch (isSh) {
		case 1:
			// While the card is processing or rejected, the card-number field shows the same
			// status text as the status field; only state 2 shows the real card id.
			str_statu = str_cardId = "处理中";
			break;
		case 2:
			str_cardId = bean.getCard_id();
			str_statu = "审核成功";
			break;
		case 3:
			str_statu = str_cardId = "审核失败";
			break;
		}
		vh.cardId.setText(str_cardId);
		// Cards whose library id matches the one saved in shared preferences get their name in the
		// theme color; getLibId must not return null, since equals is called on it.
		String temp_libId = SharedPreUtils.getString("library_id");
		if (bean.getLibId().equals(temp_libId)) {
			vh.name.setTextColor(vh.name.getResources().getColor(R.color.thame_color));
		}
		vh.name.setText(bean.getLib_name());
		if (bean.getIsMr() == 1) {
			vh.tv_default.setVisibility(View.VISIBLE);
		} else {
			vh.tv_default.setVisibility(View.GONE);
		}
		vh.tv_card_holder.setText(bean.getMcName());
		// "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5元 and
		// 30.0 as 30元.
		DecimalFormat format = new DecimalFormat("#.##");
		vh.tv_fee.setText(format.format(bean.getFee()) + "元");
		vh.tv_deposit.setText(format.format(bean.getDeposit()) + "元");
		vh.tv_prepay.setText(format.format(bean.getPrepay()) + "元");
		vh.tv_statu.setText(str_statu);
		vh.tv_card_type.setText(bean.getMcType());

		// isMore is captured as final so the arrow's listener flips the value this row was drawn
		// with. notifyDataSetChanged then redraws the row so the panel and the arrow icon follow
		// the new flag.
		final boolean isMore = bean.isMore();
		if (isMore) {
			vh.iv_more.setImageResource(R.drawable.img_turn_up);
			vh.lin.setVisibility(View.VISIBLE);
		} else {
			vh.iv_more.setImageResource(R.drawable.img_turn_down_gray);
			vh.lin.setVisibility(View.GONE);
		}

		// The pay button appears only for a fee above zero, and the top-up button only for an
		// approved card (state 2).
		if (bean.getFee() <= 0) {
			vh.tv_pay.setVisibility(View.GONE);
		} else {
			vh.tv_pay.setVisibility(View.VISIBLE);
		}
		if (isSh != 2) {
			vh.tv_top_up.setVisibility(View.GONE);
		} else {
			vh.tv_top_up.setVisibility(View.VISIBLE);
		}

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// position and bean.
		vh.tv_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payFee(position);
			}
		});

		vh.tv_top_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(mContext, LibCardTopUpActivity.class);
				intent.putExtra("mcNm", bean.getCard_id());
				intent.putExtra("libId", bean.getLibId());
				mContext.startActivity(intent);
			}
		});

		vh.iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean.setMore(!isMore);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void payFee(int position) {
		// Payment needs prepay to be at least the fee. With prepay 5 and fee 8 only a toast
		// appears, while prepay 8 and fee 8 go on to the request.
		if (mList.get(position).getPrepay() < mList.get(position).getFee()) {
			Toast.makeText(mContext, "余额不足，请先充值", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String url = "http://203.0.113.10:8085//book/web/payFee";
			// The token comes from shared preferences under share_token. libId must hold a numeric
			// string, because it is sent as an int and parseInt throws otherwise.
			String token = SharedPreUtils.getString("share_token");
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("mcNm", "" + mList.get(position).getCard_id());
			params.put("libId", Integer.parseInt(mList.get(position).getLibId()));
			HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String string = new String(responseBody);
					System.out.println("---string->>>" + string);
					JSONObject info;
					try {
						info = new JSONObject(string);
						// The response must be JSON with a boolean state. When it is true, the
						// server's msg is toasted and the Handler gets an empty message with
						// what=1. A false state shows msg or the fallback text. Unparseable JSON
						// or a missing state key falls into the catch and shows the fallback
						// toast.
						if (info.getBoolean("state")) {
							Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(1);
						} else {
							Toast.makeText(mContext, info.optString("msg", "支付失败"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Transport or HTTP failures show the same fallback toast and leave the
					// Handler unnotified.
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	private static class ViewHolder {
		private TextView cardId, name, tv_default, tv_card_holder, tv_fee, tv_deposit, tv_prepay, tv_statu, tv_card_type, tv_pay, tv_top_up;
		private LinearLayout lin;
		private ImageView iv_more;

	}

}
