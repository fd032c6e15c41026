/*
 * Shows the signed-in user's saved addresses and lets the user pick, edit, add or delete them.
 * onResume calls loadData, which posts the stored token, rebuilds list from the reply and hands it
 * to showList. The top-right control flips is_manage between browse mode and delete mode. In
 * browse mode a tap either returns the address to the caller or opens MyAddressActivity. In delete
 * mode a tap toggles selection, and the bottom button sends the selected ids to deleteAddress,
 * which then switches back to browse mode and reloads.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyAddressManageAdapter;
import com.velnono.library.bean.MyAddressBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressManageActivity extends BaseActivity implements
		View.OnClickListener {

	private MyListView lv;
	private TextView activity_my_address_manage_tv_ensure;
	private TextView activity_my_address_tv_default;
	private TextView activity_top_tv_right;
	/**
	 * True in browse mode, where taps pick or edit and the bottom button adds an address. False in
	 * delete mode, where taps toggle selection and the bottom button deletes.
	 */
	private boolean is_manage = true;
	private MyAddressManageAdapter adapter;
	/**
	 * Shared Intent: carries the picked address back as the result, or the address to edit;
	 * onCreate creates it and the add button replaces it with a fresh one.
	 */
	private Intent intent;
	private String ids;
	/**
	 * Backing list for the adapter; loadData replaces its contents and item clicks index into it
	 * by position.
	 */
	ArrayList<MyAddressBean> list = new ArrayList<MyAddressBean>();
	private Boolean mTemp;
	/**
	 * Holds is_manage from before the latest toggle, so after each toggle it equals !is_manage.
	 * Passed to the adapter it is true exactly in delete mode; it starts false to match the
	 * starting browse mode.
	 */
	private boolean temp=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_manage);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_mine_my_address);
		activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);
		activity_top_tv_right.setText("管理");
		activity_top_tv_right.setVisibility(View.VISIBLE);
		activity_my_address_manage_tv_ensure = (TextView) findViewById(R.id.activity_my_address_manage_tv_ensure);
		lv = (MyListView) findViewById(R.id.activity_my_address_manage_lv);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		activity_my_address_manage_tv_ensure.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {

				// Delete mode: flip this row's selected flag and redraw so the adapter shows the
				// change.
				if (!is_manage) {
					list.get(position).setIs_selected(
							!list.get(position).getIs_selected());
					showList(temp);
				} else {
					// Index 0 means the caller wants an address picked. Any other value, including
					// the -1 default when the extra is absent, opens the selected address for
					// editing instead.
					int index = getIntent().getIntExtra("index", -1);
					if (index == 0) {
						intent.putExtra("province", list.get(position).getProvince());
						intent.putExtra("city", list.get(position).getCity());
						intent.putExtra("area", list.get(position).getArea());
						intent.putExtra("address", list.get(position).getAddress());
						intent.putExtra("name", list.get(position).getName());
						intent.putExtra("tel", list.get(position).getPhone());
						intent.putExtra("id", list.get(position).getId());
						intent.putExtra("isMr", list.get(position).getIsMr());
						intent.putExtra("zipcode", list.get(position).getZipcode());
						// Sends the chosen address fields back to the caller and closes the
						// screen, so only one address can be returned.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						intent.setClass(MyAddressManageActivity.this,
								MyAddressActivity.class);
						intent.putExtra("province", list.get(position).getProvince());
						intent.putExtra("city", list.get(position).getCity());
						intent.putExtra("area", list.get(position).getArea());
						intent.putExtra("address", list.get(position).getAddress());
						intent.putExtra("name", list.get(position).getName());
						intent.putExtra("tel", list.get(position).getPhone());
						intent.putExtra("id", list.get(position).getId());
						intent.putExtra("isMr", list.get(position).getIsMr());
						intent.putExtra("zipcode", list.get(position).getZipcode());
						startActivity(intent);
					}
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
		case R.id.activity_my_address_manage_tv_ensure:
			// The bottom button's role follows the mode: it deletes the selection in delete mode
			// and opens an empty MyAddressActivity in browse mode.
			if (!is_manage) {
				deleteAddress();
			} else {
				intent = new Intent();
				intent.setClass(MyAddressManageActivity.this,
						MyAddressActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.activity_top_lin_right:
			// The toggle must come before showList so that temp already holds the new mode flag
			// when the adapter is redrawn.
			setManageView();
			showList(temp);
			break;
		default:
			break;
		}
	}

	private void setManageView() {
		// Records the old mode in temp before flipping it; for example, going from browse (true)
		// to delete leaves temp true and is_manage false.
		temp=is_manage;
		if (is_manage) {
			activity_top_tv_right.setText("取消");
			activity_my_address_manage_tv_ensure.setText("删除");
			is_manage = false;
		}else {
			activity_top_tv_right.setText("管理");
			activity_my_address_manage_tv_ensure.setText("新增地址");
			is_manage=true;
		}
	}
	
	
	/**
	 * The first call creates the adapter, attaches it and installs an empty view with a notice.
	 * Later calls only pass the new mode flag to the existing adapter and refresh it.
	 */
	public void showList(Boolean temp){
		mTemp=temp;
		if (adapter == null) {
				adapter = new MyAddressManageAdapter(this, list,mTemp);
				View v=LayoutInflater.from(this).inflate(R.layout.empty_view, null);
				((TextView)v.findViewById(R.id.empty_view_tv_notic)).setText("亲，您还没有保存地址哦!");
				lv.setEmptyView(v);
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged(mTemp);
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches all saved addresses for the stored token and replaces list with them; it runs on
	 * every onResume, so edits and additions show on return.
	 */
	private void loadData() {
		String url = "http://203.0.113.10:8085//book/web/queryAddress";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("----95-string>>>" + string);
						try {
							JSONObject jsonObject = new JSONObject(string);
							String state = jsonObject.getString("state");
							// The state value is compared as text, so only a value that reads
							// exactly "true" counts as success; otherwise the server's msg is
							// shown.
							if (state.equals("true")) {
								MyAddressBean myAddressBean;
								JSONArray jsonObject2 = jsonObject.getJSONArray("addresses");
								// Cleared before parsing, so a successful reply replaces the list
								// rather than appending to it.
								list.clear();
								for (int i = 0; i < jsonObject2.length(); i++) {

									myAddressBean = new MyAddressBean();
									// The getString and getInt reads throw JSONException when a
									// key is missing, which jumps to the catch. area and address
									// use optString and fall back to an empty string.
									String province = jsonObject2
											.getJSONObject(i).getString(
													"province");
									String city = jsonObject2
											.getJSONObject(i).getString(
													"city");
									String area = jsonObject2
											.getJSONObject(i).optString(
													"area");
									String address = jsonObject2
											.getJSONObject(i).optString(
													"address");
									String name = jsonObject2
											.getJSONObject(i).getString(
													"name");
									String phone = jsonObject2
											.getJSONObject(i).getString("tel");
									int id = jsonObject2.getJSONObject(i)
											.getInt("id");
									int memberId = jsonObject2
											.getJSONObject(i)
											.getInt("memberId");
									int zipcode = jsonObject2
											.getJSONObject(i).getInt(
													"zipcode");
									int isMr = jsonObject2.getJSONObject(i)
											.getInt("isMr");
									myAddressBean.setAddress(address);
									// Every reload resets the default and selected flags, so any
									// selection made before the reload is lost.
									myAddressBean.setIs_default(false);
									myAddressBean.setIs_selected(false);
									myAddressBean.setName(name);
									myAddressBean.setPhone(phone);
									myAddressBean.setId(id);
									myAddressBean.setIsMr(isMr);
									myAddressBean.setZipcode(zipcode);
									myAddressBean.setProvince(province);
									myAddressBean.setCity(city);
									myAddressBean.setArea(area);
									list.add(myAddressBean);
								}
								showList(temp);
							}else {
								Toast.makeText(MyAddressManageActivity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error the rows parsed before the failure stay in list and
							// are still shown.
							showList(temp);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MyAddressManageActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void deleteAddress() {
		int num = 0;
		String str_ids = "";
		// Builds a comma-joined id string from the selected rows. For example, selected ids 3 and
		// 7 give "3,7," and num 2.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIs_selected()) {
				str_ids = str_ids + list.get(i).getId() + ",";
				++num;
			}
		}
		// nothing selected, nothing to delete
		if (num == 0) {
			return;
		}
		// Drops the trailing comma, so "3,7," becomes "3,7". This is safe only because num > 0
		// guarantees at least one id.
		str_ids = str_ids.subSequence(0, str_ids.length() - 1).toString();
		String url = "http://203.0.113.10:8085//book/web/deleteAddress";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("ids", str_ids);

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("----95-string>>>" + string);
						try {
							JSONObject jsonObject = new JSONObject(string);
							String state = jsonObject.getString("state");
							if (state.equals("true")) {
								Toast.makeText(MyAddressManageActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// After a successful delete, return to browse mode and fetch the
								// list again rather than removing rows locally.
								setManageView();
								loadData();
							} else {
								Toast.makeText(MyAddressManageActivity.this,
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MyAddressManageActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also picks up changes made in MyAddressActivity when the user comes back.
		loadData();
	}
}
