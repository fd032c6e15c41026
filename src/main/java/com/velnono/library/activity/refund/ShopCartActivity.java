/*
 * Shows a shopping cart grouped by shop in a pull-to-refresh list, where each shop row holds its
 * own nested book list. The cart is reloaded from ShoppingCartUtil on every resume. Selection is
 * per shop, and each toggle reruns getTotalPay, which stores the sum in temp and shows it in
 * tv_money. A shop in edit mode swaps its price and count display for quantity steppers and a
 * delete button, and writes changes back through ShoppingCartUtil. Checkout opens
 * EnsureOrderActivity only while temp is above zero.
 */
package com.velnono.library.activity.refund;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.my_order.EnsureOrderActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.ShopBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ShoppingCartUtil;
import com.velnono.library.view.ScrollDisabledListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_select_all,tv_money;
	/**
	 * shopPosition is set when a shop's edit button is tapped, and shopIndex falls back to it when
	 * no shop owns a book adapter's list.
	 */
	private int shopPosition,bookPosition;
	private ChiPullToRefreshListView lv_content;
	private ArrayList<ShopBean> list; // 商家购物车列表
	private ShopCartListAdapter adapter;// 购物车适配器
	private Intent intent;
	/**
	 * Holds the total of the selected shops after getTotalPay has run, and gates checkout.
	 * initView first shows it as "0.0", because plain string concatenation is not formatted.
	 */
	private double temp = 0.00;

	private boolean mIsEdit = false;
	/**
	 * Tracks the select-all toggle. A shop's select icon clears it, but a row click does not.
	 */
	boolean is_all = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		initView();
		initListener();
		intent = new Intent();
	}

	private void dataload() {
		// Replaces the whole list. The adapters read the field, so showList then redraws from the
		// new data.
		list = ShoppingCartUtil.getBrowseRecord();
		showList();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("我的购物车");
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv_content = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		tv_select_all = (TextView) findViewById(R.id.tv_shop_cart_select_all);
		tv_money = (TextView) findViewById(R.id.tv_shop_cart_money);
		tv_money.setText(temp+"");
	}

	private void initListener() {
		tv_select_all.setOnClickListener(this);
		findViewById(R.id.tv_shop_cart_select_pay).setOnClickListener(this);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted by one before indexing, so clicking position 3
				// toggles list item 2.
				list.get(position - 1).setSelect(!list.get(position - 1).isSelect());
				showList();
				getTotalPay();
			}
			
		});
	}

	private void showList() {
		// Creates and attaches the adapter on the first call only. Later calls just refresh the
		// rows it already reads from list.
		if (adapter == null) {
			adapter = new ShopCartListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_shop_cart_select_all:
			// When selecting, getAllSelscted already computes the total. When deselecting it does
			// not, so temp and the label are zeroed here instead. The text stays "全选" in both
			// states, and only the selected state changes.
			if (!is_all) {
				getAllSelscted(true);
				is_all = true;
				tv_select_all.setSelected(is_all);
				tv_select_all.setText("全选");
				getTotalPay();
			} else {
				getAllSelscted(false);
				is_all = false;
				temp = 0.00;
				tv_select_all.setSelected(is_all);
				tv_select_all.setText("全选");
				tv_money.setText("0.00");
			}
			break;
		case R.id.tv_shop_cart_select_pay:
			// The extra carries every shop, selected or not, with its select flag. It goes through
			// the Serializable overload of putExtra.
			if (temp > 0) {
				intent.setClass(this, EnsureOrderActivity.class);
				intent.putExtra("ShopBeanList", list);
				startActivity(intent);
				// Reset the select-all control, the stored total and the money label once checkout has started.
				is_all = false;
				temp = 0.00;
				tv_select_all.setSelected(is_all);
				tv_select_all.setText("全选");
				tv_money.setText("0.00");
			} else {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Sums up the price of all books in the selected shops.
	 */
	private void getTotalPay() {
		// For each selected shop, adds count × price for each book. The current price is used
		// unless it is empty or "0.00", in which case the old price is used. Example: 2 books at
		// "12.50" plus 1 book at "0.00" with old price "8" gives 25 + 8, shown as "33.00".
		// Integer.parseInt throws on a null or non-numeric count.
		temp = 0.00;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				ArrayList<BooksBean> bean = list.get(i).getBookList();
				for (int j = 0; j < bean.size(); j++) {
					int book_num = Integer.parseInt(bean.get(j).getBookNum()); // 书数量
					double price = 0d;
					if (!TextUtils.isEmpty(bean.get(j).getUntiprice()) && !"0.00".equals(bean.get(j).getUntiprice())) {
						price = Double.parseDouble(bean.get(j).getUntiprice());// 现价
					} else {
						price = Double.parseDouble(bean.get(j).getOldPrice());// 原价
					}
					temp = temp + (book_num * price);
				}
			} else {
				// An unselected shop adds nothing.
				temp = temp + 0.00;
			}
		}
		DecimalFormat format = new DecimalFormat("0.00");
		tv_money.setText(format.format(temp));
	}

	/**
	 * Selects or deselects all shops.
	 */
	private void getAllSelscted(boolean b) {
		// The total is recomputed only when selecting. On deselect the caller resets temp and the
		// label itself.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelect(b);
		}
		showList();
		if (b)
			getTotalPay();
	}

	/**
	 * Binds one row per shop. getItem and getItemId are placeholders, and rows read list by
	 * position.
	 */
	class ShopCartListAdapter extends BaseAdapter {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShopCartActivity.this).inflate(R.layout.item_shop_cart_list, null);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_item_shop_cart_select);
				holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_shop);
				holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_edit);
				holder.lv_books = (ScrollDisabledListView) convertView.findViewById(R.id.lv_item_shop_cart_books);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The label mirrors the stored edit flag. The edit click handler later reads this
			// label text to decide which way to switch.
			if (!list.get(position).isEdit()) {
				holder.tv_edit.setText("编辑");
			} else {
				holder.tv_edit.setText("完成");
			}

			holder.iv_select.setSelected(list.get(position).isSelect());
			// A fresh book adapter is built on every bind, because its edit mode is fixed at
			// construction. shopIndex later finds this shop by comparing the passed list reference
			// with each shop's getBookList().
			holder.lv_books.setAdapter(new ShopCartBookListAdapter(list.get(position).isEdit(), list.get(position).getBookList()));

			// Listeners are rebound on every bind, so the captured position matches a recycled
			// row.
			holder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).setSelect(!list.get(position).isSelect());
					is_all = false;
					tv_select_all.setSelected(is_all);
					showList();
					getTotalPay();
				}
			});

			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit Or Done
					shopPosition = position;
					// Entering edit mode only rebinds this row's nested list. Leaving it also
					// refreshes the whole list through showList.
					if ("编辑".equals(holder.tv_edit.getText().toString())) {
						list.get(position).setEdit(true);
						holder.tv_edit.setText("完成");
						holder.lv_books.setAdapter(new ShopCartBookListAdapter(true, list.get(position).getBookList()));
					} else {
						list.get(position).setEdit(false);
						holder.tv_edit.setText("编辑");
						holder.lv_books.setAdapter(new ShopCartBookListAdapter(false, list.get(position).getBookList()));
						showList();
					}
				}
			});

			holder.tv_shop.setText(list.get(position).getShopName());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_select;
			TextView tv_shop, tv_edit;
			ScrollDisabledListView lv_books;
		}
	}

	class ShopCartBookListAdapter extends BaseAdapter {
		private ArrayList<BooksBean> mBooklist;
		private boolean isEdit;
		private int itemPosition;

		public ShopCartBookListAdapter(boolean isEdit, ArrayList<BooksBean> booklist) {
			this.isEdit = isEdit;
			mBooklist = booklist;
		}

		/**
		 * Finds the owning shop by object identity with each shop's book list. If no shop holds
		 * that same object, it returns shopPosition instead.
		 */
		private int shopIndex() {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBookList() == mBooklist) {
					return i;
				}
			}
			return shopPosition;
		}

		@Override
		public int getCount() {
			return mBooklist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// bookPosition is overwritten on every book-row bind, so it holds the position of the
			// most recently bound row.
			bookPosition = position;
			final ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShopCartActivity.this).inflate(R.layout.item_shop_cart_book_list, null);
				holder.iv_book = (ImageView) convertView.findViewById(R.id.iv_item_shop_cart_book_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_name);
				holder.ll_money = (LinearLayout) convertView.findViewById(R.id.ll_item_shop_cart_book_money);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_price);
				holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_original_price);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_number);
				holder.ll_number_set = (LinearLayout) convertView.findViewById(R.id.ll_item_shop_cart_book_number_set);
				holder.tv_number_minus = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_number_minus);
				holder.tv_number_set = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_number_set);
				holder.tv_number_add = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_number_add);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_item_shop_cart_book_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Edit mode hides the price block and the "xN" count, and shows the steppers and
			// delete button. View mode does the reverse.
			if (isEdit) {
				holder.ll_money.setVisibility(View.GONE);
				holder.tv_number.setVisibility(View.GONE);
				holder.ll_number_set.setVisibility(View.VISIBLE);
				holder.tv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.ll_money.setVisibility(View.VISIBLE);
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.ll_number_set.setVisibility(View.GONE);
				holder.tv_delete.setVisibility(View.GONE);
			}

			ImageLoaderUtil.DisplayImage(mBooklist.get(position).getImgUrl(), holder.iv_book, R.drawable.img_book_default);

			holder.tv_name.setText(mBooklist.get(position).getBook_name());
			holder.tv_price.setText(mBooklist.get(position).getUntiprice());
			holder.tv_original_price.setText(mBooklist.get(position).getOldPrice());
			holder.tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加横线
			holder.tv_number_set.setText(mBooklist.get(position).getBookNum());

			// Only the exact string "0.0" hides the old price, so "0.00" or "0" would still be
			// shown struck through.
			if (mBooklist.get(position).getOldPrice().equals("0.0")) {
				holder.tv_original_price.setVisibility(View.GONE);
			} else {
				holder.tv_original_price.setVisibility(View.VISIBLE);
			}

			// A null count shows "x0". Any other value must parse as an integer.
			if (mBooklist.get(position).getBookNum() == null) {
				holder.tv_number.setText("x" + 0);
			} else {
				int num = Integer.parseInt(mBooklist.get(position).getBookNum());
				holder.tv_number.setText("x" + num);
			}

			
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes by shop index and book position within that shop. On success it
					// clears the edit flag of the shop at that index, if any shop remains, then
					// reloads the cart and recomputes the total.
					int shop = shopIndex();
					Boolean b = ShoppingCartUtil.deleteShopingCart(shop, position);
					if(b){
						Toast.makeText(ShopCartActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
						if(list.size() > 0){
							list.get(shop).setEdit(false);
						}
						dataload();
						getTotalPay();
					}
				}
			});
			holder.tv_number_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(mBooklist.get(position).getBookNum());
					// A count of 1 is the floor: the toast appears and nothing is stored.
					if (num == 1 ) {
						Toast.makeText(ShopCartActivity.this, "不能少于1本", Toast.LENGTH_SHORT).show();
					} else {
						num--;
						holder.tv_number_set.setText(num + "");
						// Stores the decremented count, then reloads the whole cart so the nested
						// lists are rebuilt from stored data.
						ShoppingCartUtil.changeShopingCart(shopIndex(), position, num);
						dataload();
						getTotalPay();
					}
				}
			});

			holder.tv_number_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(mBooklist.get(position).getBookNum());
					num++;
					holder.tv_number_set.setText(num + "");
					// Unlike minus, plus stores the count and also updates the in-memory book,
					// without reloading. getTotalPay only counts selected shops, so changing an
					// unselected shop's count leaves the total unchanged.
					ShoppingCartUtil.changeShopingCart(shopIndex(), position, num);
					mBooklist.get(position).setBookNum( String.valueOf(num));
					getTotalPay();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_book;
			TextView tv_name, tv_price, tv_original_price, tv_number_set, tv_delete, tv_number;
			TextView tv_number_minus, tv_number_add;
			LinearLayout ll_money, ll_number_set;
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the cart is reread each time the screen returns,
		// including after checkout.
		dataload();
		super.onResume();
	}

}
