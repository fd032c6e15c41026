/*
 * Shows the coupons passed in the launch intent under the CouponsBean extra in a ListView through
 * MyVoucherAdapter, with a back button in the top bar. The list is read before initView, because
 * initView builds the adapter from it. showList creates the adapter on its first call and only
 * notifies it of changes after that.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.adapter.MyVoucherAdapter;
import com.velnono.library.bean.CouponsBean;

import java.util.ArrayList;

public class MyVouchersActivity extends BaseActivity implements
		View.OnClickListener {

	ArrayList<CouponsBean> list;
	private MyVoucherAdapter adapter;
	private int pageNo;
	private ListView lv;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);

		// The cast is unchecked: the extra must be an ArrayList of CouponsBean. If the extra is
		// absent, list is null and is handed to the adapter as it is.
		list = (ArrayList<CouponsBean>) getIntent().getSerializableExtra(
				"CouponsBean");
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("抵用卷");
		lv = (ListView) findViewById(R.id.activity_voucher_lv);

		showList();
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void showList() {
		// The first call creates and attaches the adapter. Later calls only refresh the rows from
		// the same list object.
		if (adapter == null) {
			adapter = new MyVoucherAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
