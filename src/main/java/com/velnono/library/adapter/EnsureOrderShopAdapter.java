/*
 * Builds one card per shop on the order confirmation screen: shop name, freight, total price, a
 * remark box, a voucher row and a nested list of that shop's books. The remark text is written
 * back into the shop's ShopBean as the user types. Tapping the voucher row opens
 * MyVouchersActivity with the shop's coupons. Every call inflates a new card with a new holder,
 * new listeners and a new nested EnsureOrderAdapter, with convertView ignored.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.MyVouchersActivity;
import com.velnono.library.bean.ShopBean;
import com.velnono.library.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EnsureOrderShopAdapter extends BaseAdapter{
	private Context mContext;
	private List<ShopBean> mList;
	private LayoutInflater mInflater;
	ArrayList<MyListView> my_ListView=new ArrayList<MyListView>();
	/**
	 * Shared by every voucher tap; each tap sets the class and the CouponsBean extra again.
	 */
	Intent intent = new Intent();
	
	public EnsureOrderShopAdapter(Context context, List<ShopBean> list){
		this.mContext = context;
		this.mList = list;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private static class ViewHolder{
		private TextView tv_shop, tv_voucher, tv_frieght, tv_amount;
		private MyListView lv;
		private EditText edt_msg;
		private RelativeLayout rl_voucher;
		/**
		 * Guards against adding a second watcher. Each bind makes a new holder and EditText, so a
		 * card gets at most one.
		 */
		private boolean watching;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ShopBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.ensure_order_shop_listview,null);
			vh.tv_shop=(TextView)convertView.findViewById(R.id.ensure_order_shop_listview_order_tv_shop);
			vh.lv=(MyListView)convertView.findViewById(R.id.ensure_order_shop_listview_order_lv);
			vh.tv_voucher=(TextView)convertView.findViewById(R.id.ensure_order_shop_listview_tv_voucher);
			vh.tv_frieght=(TextView)convertView.findViewById(R.id.ensure_order_shop_listview_tv_frieght);
			vh.tv_amount=(TextView)convertView.findViewById(R.id.ensure_order_shop_listview_tv_amount);
			vh.edt_msg=(EditText)convertView.findViewById(R.id.ensure_order_shop_listview_edt_msg);
			vh.rl_voucher=(RelativeLayout)convertView.findViewById(R.id.ensure_order_shop_listview_rl_voucher);
			convertView.setTag(vh);
		// Final so the watcher and the voucher listener can keep writing to and reading from this
		// shop's bean.
		final ShopBean bean=getItem(position);
		vh.tv_shop.setText(bean.getShopName());
		DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.  
		// Freight, unlike the total, is shown in its plain string form without formatting.
		vh.tv_frieght.setText(bean.getFreight()+"");
		// The 0.00 pattern always prints two decimals, so 12.5 shows as 12.50 and 3 as 3.00.
		vh.tv_amount.setText(decimalFormat.format(bean.getTotal_price()));
		vh.edt_msg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A watcher is added on the first touch-down only. It writes the trimmed text
					// into the bean, so the latest text always ends up there. Returning false lets
					// the EditText still take focus.
					if (!vh.watching) {
					vh.watching = true;
					vh.edt_msg.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
							}		
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}	
						@Override
						public void afterTextChanged(Editable s) {
							// Trimmed text is stored, so "  note " becomes "note" and a box of
							// only spaces stores an empty string.
							String message=s.toString().trim();
							bean.setRemo(message);
						}
					});
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		vh.rl_voucher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, MyVouchersActivity.class);
				intent.putExtra("CouponsBean", bean.getCoupons());
				mContext.startActivity(intent);
			}
		});
		// Each bind creates a new nested adapter over this shop's own book list.
		EnsureOrderAdapter adapter=new EnsureOrderAdapter(mContext, mList.get(position).getBookList());
		vh.lv.setAdapter(adapter);
		return convertView;
	}
}
