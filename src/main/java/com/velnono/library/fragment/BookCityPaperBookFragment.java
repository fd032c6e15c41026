/*
 * Shows a paper-book store page: book categories in one grid and four recommendation sections,
 * loaded from a single server request. onCreateView inflates or reuses the root view, finds the
 * widgets, attaches click listeners and starts the request. The success callback parses the
 * response into the shared bean lists and then calls showData, which builds a fresh adapter over
 * each list. Tapping any of the four "view more" labels opens BookCityMoreActivity with a fixed
 * recommendation id and title for that section.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.bookcity.BookCityMoreActivity;
import com.velnono.library.adapter.BookCityBookAdapter;
import com.velnono.library.adapter.BookCityGridViewAdapter;
import com.velnono.library.adapter.BookTypeGridAdapter;
import com.velnono.library.bean.BookCityBookBean;
import com.velnono.library.bean.BookTypeBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.view.MyListView;
import com.velnono.library.view.MyProgressDialog;
import com.velnono.library.view.ScrollDisabledGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCityPaperBookFragment extends Fragment implements
		View.OnClickListener {

	private FragmentActivity activity;
	private View rootView;

	/**
	 * Filled in place by the response handler and handed directly to the adapters in showData; the
	 * other lists below follow the same pattern, one per response array.
	 */
	private ArrayList<BookTypeBean> bookTypeList = new ArrayList<BookTypeBean>();
	private ArrayList<BookCityBookBean> zbtjBookList = new ArrayList<BookCityBookBean>();
	private ArrayList<BookCityBookBean> cxphBookList = new ArrayList<BookCityBookBean>();
	private ArrayList<BookCityBookBean> mjtjBookList = new ArrayList<BookCityBookBean>();
	private ArrayList<BookCityBookBean> xstjBookList = new ArrayList<BookCityBookBean>();
	/**
	 * Order is significant: showData binds index 0 to zbtjBookList, 1 to cxphBookList and 2 to
	 * xstjBookList, so the add order in initView must match.
	 */
	private ArrayList<GridView> list_gv = new ArrayList<GridView>();
	/**
	 * Each of these labels is a click target routed to onClick by view id.
	 */
	private ArrayList<TextView> list_tv = new ArrayList<TextView>();

	private ScrollDisabledGridView mgv;
	private MyListView lv;
	/**
	 * Sent as the "tp" request parameter and passed to every adapter; nothing in this class
	 * reassigns it, so it stays 1.
	 */
	private int tp = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		activity = getActivity();
		// The inflated view is kept across calls; when reused it is detached from its old parent
		// first, because a view can only have one parent and adding it again would throw.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_book_city_layout_paper, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// initView must run first: initListener walks list_tv, and the response callback writes to
		// mgv, list_gv and lv.
		initView();
		initListener();
		getPagerBookData();
		return rootView;
	}

	private void initView() {
		mgv = (ScrollDisabledGridView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_gv_1);

		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell));
		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_gv_high_price));
		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_gv_famous_artists));

		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_tv_view_best_sell));
		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_tv_view_high_price));
		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_tv_view_hot_search));
		list_tv.add((TextView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_tv_view_famous_artists));

		lv = (MyListView) rootView
				.findViewById(R.id.fragment_book_city_layout_paper_lv_hot_search);

	}

	private void initListener() {

		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setOnClickListener(this);
		}

	}

	// --------------获取首页数据------------------

	private void getPagerBookData() {
		String url = "http://203.0.113.1:8085//book/web/queryBookstoreIndex";
		RequestParams params = new RequestParams();
		params.put("tp", tp);

		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the bytes with the platform default charset.
						String string = new String(responseBody);

						try {
							JSONObject info = new JSONObject(string);
							// A missing or false "state" skips all parsing, so the lists and the
							// widgets keep their previous contents; the dialog is still hidden in
							// the finally block.
							boolean state = info.optBoolean("state", false);
							if (state) {
								// Clearing before refilling makes a repeated response replace the
								// earlier data instead of appending to it.
								bookTypeList.clear();
								zbtjBookList.clear();
								cxphBookList.clear();
								mjtjBookList.clear();
								xstjBookList.clear();

								// getJSONArray throws JSONException when the key is absent, which
								// jumps to the catch below, so no adapters are set for that
								// response.
								JSONArray bookTypes = info
										.getJSONArray("bookTypes");
								if (bookTypes != null) {
									for (int i = 0; i < bookTypes.length(); i++) {
										JSONObject type = bookTypes
												.getJSONObject(i);
										BookTypeBean typeBean = new BookTypeBean();
										typeBean.setTpId(type.optInt("tpId"));
										typeBean.setTpName(type.optString(
												"tpNm", ""));

										bookTypeList.add(typeBean);

										// Stops after index 4, so at most five categories are
										// kept; with eight categories in the response, indices 0
										// to 4 are added and the rest are ignored.
										if (i == 4) {
											break;
										}
									}
								}

								JSONArray zbtjList = info
										.getJSONArray("zbtjList");

								if (zbtjList != null) {
									for (int i = 0; i < zbtjList.length(); i++) {
										JSONObject bookObject = zbtjList
												.getJSONObject(i);
										BookCityBookBean bookBean = new BookCityBookBean();
										bookBean.setBookId(bookObject.optString(
												"id", ""));
										bookBean.setBookName(bookObject
												.optString("bookNm", ""));
										bookBean.setAuthor(bookObject
												.optString("author", ""));
										// The image URL is a fixed upload path plus the "pic" file
										// name; a missing "pic" leaves only the base path.
										bookBean.setImg("http://203.0.113.1:8085/book/upload/book/"
												+ bookObject.optString("pic",
														""));
										bookBean.setPublish_house(bookObject
												.optString("publish", ""));
										bookBean.setTpName(bookObject
												.optString("tpNm", ""));
										bookBean.setRemo(bookObject.optString(
												"remo", ""));

										zbtjBookList.add(bookBean);

									}
								}

								JSONArray cxphList = info
										.getJSONArray("cxphList");
								if (cxphList != null) {

									for (int i = 0; i < cxphList.length(); i++) {
										JSONObject bookObject = cxphList
												.getJSONObject(i);
										BookCityBookBean bookBean = new BookCityBookBean();
										bookBean.setBookId(bookObject.optString(
												"id", ""));
										bookBean.setBookName(bookObject
												.optString("bookNm", ""));
										bookBean.setAuthor(bookObject
												.optString("author", ""));
										bookBean.setImg("http://203.0.113.1:8085/book/upload/book/"
												+ bookObject.optString("pic",
														""));
										bookBean.setPublish_house(bookObject
												.optString("publish", ""));
										bookBean.setTpName(bookObject
												.optString("tpNm", ""));
										bookBean.setRemo(bookObject.optString(
												"remo", ""));

										cxphBookList.add(bookBean);

									}
								}

								JSONArray mjtjList = info
										.getJSONArray("mjtjList");
								if (mjtjList != null) {
									for (int i = 0; i < mjtjList.length(); i++) {
										JSONObject bookObject = mjtjList
												.getJSONObject(i);
										BookCityBookBean bookBean = new BookCityBookBean();
										bookBean.setBookId(bookObject.optString(
												"id", ""));
										bookBean.setBookName(bookObject
												.optString("bookNm", ""));
										bookBean.setAuthor(bookObject
												.optString("author", ""));
										bookBean.setImg("http://203.0.113.1:8085/book/upload/book/"
												+ bookObject.optString("pic",
														""));
										bookBean.setPublish_house(bookObject
												.optString("publish", ""));
										bookBean.setTpName(bookObject
												.optString("tpNm", ""));
										bookBean.setRemo(bookObject.optString(
												"remo", ""));

										mjtjBookList.add(bookBean);

									}
								}

								JSONArray xstjList = info
										.getJSONArray("xstjList");
								if (xstjList != null) {
									for (int i = 0; i < xstjList.length(); i++) {
										JSONObject bookObject = xstjList
												.getJSONObject(i);
										BookCityBookBean bookBean = new BookCityBookBean();
										bookBean.setBookId(bookObject.optString(
												"id", ""));
										bookBean.setBookName(bookObject
												.optString("bookNm", ""));
										bookBean.setAuthor(bookObject
												.optString("author", ""));
										bookBean.setImg("http://203.0.113.1:8085/book/upload/book/"
												+ bookObject.optString("pic",
														""));
										bookBean.setPublish_house(bookObject
												.optString("publish", ""));
										bookBean.setTpName(bookObject
												.optString("tpNm", ""));
										bookBean.setRemo(bookObject.optString(
												"remo", ""));

										xstjBookList.add(bookBean);

									}

									// Runs only after all four arrays have parsed, so the adapters
									// are never built from a partly refilled set of lists.
									showData();

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Hides the progress dialog on every success path, whether parsing
							// completed or threw.
							MyProgressDialog.dialogHide();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network failure the lists are left untouched and the user gets a
						// short toast.
						MyProgressDialog.dialogHide();
						Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Creates a new adapter for every section on each call rather than notifying existing ones, so
	 * each successful load rebinds every widget.
	 */
	private void showData() {
		BookTypeGridAdapter adapter = new BookTypeGridAdapter(bookTypeList,
				activity);
		mgv.setAdapter(adapter);

		BookCityGridViewAdapter zbtjAdapter = new BookCityGridViewAdapter(
				activity, zbtjBookList, tp);
		list_gv.get(0).setAdapter(zbtjAdapter);

		BookCityGridViewAdapter cxphAdapter = new BookCityGridViewAdapter(
				activity, cxphBookList, tp);
		list_gv.get(1).setAdapter(cxphAdapter);

		BookCityBookAdapter mjtjAdapter = new BookCityBookAdapter(activity,
				mjtjBookList, tp);
		// This section is shown in the list view instead of a grid, through a different adapter
		// class.
		lv.setAdapter(mjtjAdapter);

		BookCityGridViewAdapter xstjAdapter = new BookCityGridViewAdapter(
				activity, xstjBookList, tp);
		list_gv.get(2).setAdapter(xstjAdapter);

	}

	@Override
	public void onClick(View view) {

		// Each label opens the same activity with tp 1 and its own recommendation id (1, 5, 2 or
		// 3) and section title; labels with other ids fall through to default and do nothing.
		switch (view.getId()) {
		case R.id.fragment_book_city_layout_paper_tv_view_best_sell:
			// 重磅推荐
			Intent intent = new Intent(activity, BookCityMoreActivity.class);
			intent.putExtra("tp", 1);
			intent.putExtra("tjId", 1);
			intent.putExtra("tpNm", "重磅推荐");
			activity.startActivity(intent);
			break;
		case R.id.fragment_book_city_layout_paper_tv_view_high_price:

			Intent intent2 = new Intent(activity, BookCityMoreActivity.class);
			intent2.putExtra("tp", 1);
			intent2.putExtra("tjId", 5);
			intent2.putExtra("tpNm", "畅销排行");

			activity.startActivity(intent2);
			break;
		case R.id.fragment_book_city_layout_paper_tv_view_hot_search:

			Intent intent3 = new Intent(activity, BookCityMoreActivity.class);
			intent3.putExtra("tp", 1);
			intent3.putExtra("tjId", 2);
			intent3.putExtra("tpNm", "名家推荐 ");
			activity.startActivity(intent3);
			break;
		case R.id.fragment_book_city_layout_paper_tv_view_famous_artists:

			Intent intent4 = new Intent(activity, BookCityMoreActivity.class);
			intent4.putExtra("tp", 1);
			intent4.putExtra("tjId", 3);
			intent4.putExtra("tpNm", "新书推荐");
			activity.startActivity(intent4);
			break;
		default:
			break;
		}

	}
}
