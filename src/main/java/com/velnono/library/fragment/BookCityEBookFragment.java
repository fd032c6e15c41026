/*
 * Loads one bookstore index page over HTTP and fills a category grid, four book grids and one list
 * with the result. onCreateView inflates the layout once and reuses it on later calls, then looks
 * up the views, wires the label clicks and posts the request. The response handler clears the six
 * shared lists, refills them from the JSON and calls showData, which builds a fresh adapter for
 * each view. Tapping some labels opens BookCityMoreActivity with a tp of 2 and a per-list tjId.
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

public class BookCityEBookFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private FragmentActivity activity;
	/**
	 * Filled from the bookTypes array, capped at five entries by the parse loop, and shown in mgv.
	 */
	private ArrayList<BookTypeBean> bookTypeList = new ArrayList<BookTypeBean>();
	/**
	 * Filled from cxphList and shown in list_gv index 0.
	 */
	private ArrayList<BookCityBookBean> cxphBookList = new ArrayList<BookCityBookBean>();// 畅销排行
	/**
	 * Filled from the zbtjList key, not an hpph key, and shown in list_gv index 1.
	 */
	private ArrayList<BookCityBookBean> hpphBookList = new ArrayList<BookCityBookBean>();// 好评排行
	/**
	 * Filled from rsphList; the only book list shown in the MyListView lv rather than a grid.
	 */
	private ArrayList<BookCityBookBean> rsphBookList = new ArrayList<BookCityBookBean>();// 热搜排行
	/**
	 * Filled from mjtjList and shown in list_gv index 2.
	 */
	private ArrayList<BookCityBookBean> mjtjBookList = new ArrayList<BookCityBookBean>();// 名家推荐
	/**
	 * Filled from rqphList and shown in list_gv index 3.
	 */
	private ArrayList<BookCityBookBean> rqphBookList = new ArrayList<BookCityBookBean>();// 人气排行
	private ScrollDisabledGridView mgv;
	private MyListView lv;
	/**
	 * Order matters: showData addresses these grids by index, so the four adds in initView fix
	 * which book list lands in which grid.
	 */
	private ArrayList<GridView> list_gv = new ArrayList<GridView>();
	/**
	 * Five labels get this fragment as click listener, but onClick handles only three of their
	 * ids.
	 */
	private ArrayList<TextView> list_tv = new ArrayList<TextView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();

		// The inflated view is kept across calls; on reuse it must be detached from its old
		// parent, because a view with a parent cannot be added to the new container.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_book_city_layout,
					null);
		else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// initView runs on every call, so with a reused rootView the lists gain the same views
		// again; indices 0 to 3 still refer to the first ones found, which are the same views.
		initView();
		initListener();
		// The request is sent on each onCreateView, and the views only get adapters once a
		// successful response arrives.
		getPagerBookData();
		return rootView;
	}

	private void initView() {
		mgv = (ScrollDisabledGridView) rootView
				.findViewById(R.id.fragment_book_city_layout_gv_1);

		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_gv_best_sell));
		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_gv_high_price));
		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_gv_famous_artists));
		list_gv.add((GridView) rootView
				.findViewById(R.id.fragment_book_city_layout_gv_city_popularity));

		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_city_layout_tv_view_best_sell));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_city_layout_tv_view_high_price));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_city_layout_tv_view_hot_search));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_city_layout_tv_view_famous_artists));
		list_tv.add((TextView) rootView.findViewById(R.id.fragment_book_city_layout_tv_view_city_popularity));

		lv = (MyListView) rootView
				.findViewById(R.id.fragment_book_city_layout_lv_hot_search);

	}

	private void initListener() {
		for (int i = 0; i < list_tv.size(); i++) {
			list_tv.get(i).setOnClickListener(this);
		}
	}

	private void getPagerBookData() {
		String url = "http://203.0.113.10:8085//book/web/queryBookstoreIndex";
		RequestParams params = new RequestParams();
		// tp 2 is the same value that onClick passes to BookCityMoreActivity.
		params.put("tp", 2);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The bytes are decoded with the platform default charset.
						String info = new String(responseBody);
						JSONObject json;
						try {
							json = new JSONObject(info);
							// A missing or false state leaves the lists and views as they were,
							// though the finally block still hides the progress dialog.
							boolean state = json.optBoolean("state", false);
							if (!state)
								return;

							// Clearing before parsing stops a repeated request from appending
							// duplicate books to the lists.
							bookTypeList.clear();
							cxphBookList.clear();
							hpphBookList.clear();
							rsphBookList.clear();
							mjtjBookList.clear();
							rqphBookList.clear();

							// getJSONArray throws JSONException when the key is missing or not an
							// array, which skips every later section and showData and lands in the
							// catch.
							JSONArray jsonArray = json.getJSONArray("bookTypes");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookTypeBean typeBean = new BookTypeBean();
									typeBean.setTpId(object.optInt("tpId"));
									typeBean.setTpName(object.optString(
											"tpNm", ""));
									bookTypeList.add(typeBean);
									// Breaking after index 4 keeps at most five categories, e.g.
									// seven entries yield only indices 0 to 4.
									if (i == 4) {
										break;
									}
								}
							}
							jsonArray = json.getJSONArray("cxphList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookCityBookBean bookBean = new BookCityBookBean();
									bookBean.setBookId(object
											.optString("id", ""));
									bookBean.setBookName(object.optString(
											"bookNm", ""));
									bookBean.setAuthor(object.optString(
											"author", ""));
									// The image URL is the upload folder plus the pic value; a
									// missing pic leaves just the folder path.
									bookBean.setImg("http://203.0.113.10:8085/book/upload/book/"
											+ object.optString("pic", ""));
									bookBean.setPublish_house(object
											.optString("publish", ""));
									bookBean.setTpName(object.optString(
											"tpNm", ""));
									bookBean.setRemo(object
											.optString("remo", ""));
									cxphBookList.add(bookBean);
								}
							}
							// Same field mapping as the cxphList loop, but zbtjList entries go
							// into hpphBookList.
							jsonArray = json.getJSONArray("zbtjList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookCityBookBean bookBean = new BookCityBookBean();
									bookBean.setBookId(object
											.optString("id", ""));
									bookBean.setBookName(object.optString(
											"bookNm", ""));
									bookBean.setAuthor(object.optString(
											"author", ""));
									bookBean.setImg("http://203.0.113.10:8085/book/upload/book/"
											+ object.optString("pic", ""));
									bookBean.setPublish_house(object
											.optString("publish", ""));
									bookBean.setTpName(object.optString(
											"tpNm", ""));
									bookBean.setRemo(object
											.optString("remo", ""));
									hpphBookList.add(bookBean);
								}
							}
							// Same mapping again; these books feed the list view rather than a
							// grid.
							jsonArray = json.getJSONArray("rsphList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookCityBookBean bookBean = new BookCityBookBean();
									bookBean.setBookId(object
											.optString("id", ""));
									bookBean.setBookName(object.optString(
											"bookNm", ""));
									bookBean.setAuthor(object.optString(
											"author", ""));
									bookBean.setImg("http://203.0.113.10:8085/book/upload/book/"
											+ object.optString("pic", ""));
									bookBean.setPublish_house(object
											.optString("publish", ""));
									bookBean.setTpName(object.optString(
											"tpNm", ""));
									bookBean.setRemo(object
											.optString("remo", ""));
									rsphBookList.add(bookBean);
								}
							}
							jsonArray = json.getJSONArray("mjtjList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookCityBookBean bookBean = new BookCityBookBean();
									bookBean.setBookId(object
											.optString("id", ""));
									bookBean.setBookName(object.optString(
											"bookNm", ""));
									bookBean.setAuthor(object.optString(
											"author", ""));
									bookBean.setImg("http://203.0.113.10:8085/book/upload/book/"
											+ object.optString("pic", ""));
									bookBean.setPublish_house(object
											.optString("publish", ""));
									bookBean.setTpName(object.optString(
											"tpNm", ""));
									bookBean.setRemo(object
											.optString("remo", ""));
									mjtjBookList.add(bookBean);
								}
							}
							jsonArray = json.getJSONArray("rqphList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									BookCityBookBean bookBean = new BookCityBookBean();
									bookBean.setBookId(object
											.optString("id", ""));
									bookBean.setBookName(object.optString(
											"bookNm", ""));
									bookBean.setAuthor(object.optString(
											"author", ""));
									bookBean.setImg("http://203.0.113.10:8085/book/upload/book/"
											+ object.optString("pic", ""));
									bookBean.setPublish_house(object
											.optString("publish", ""));
									bookBean.setTpName(object.optString(
											"tpNm", ""));
									bookBean.setRemo(object
											.optString("remo", ""));
									rqphBookList.add(bookBean);
								}
							}
							// Reached only when every array parsed; an exception partway leaves
							// some lists refilled while the views keep their old adapters.
							showData();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs on success, on the early return for a false state, and after a
							// parse error.
							MyProgressDialog.dialogHide();
						}

					}

					// A failed request changes nothing here: the lists and views keep their
					// earlier content.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});
	}

	/**
	 * Assigns new adapters on every call instead of updating the old ones; each book adapter gets
	 * the extra argument 2.
	 */
	private void showData() {
		BookTypeGridAdapter bookTypeAdapter = new BookTypeGridAdapter(
				bookTypeList, activity);
		mgv.setAdapter(bookTypeAdapter);
		BookCityGridViewAdapter bookCityGridViewAdapter1 = new BookCityGridViewAdapter(
				activity, cxphBookList, 2);
		list_gv.get(0).setAdapter(bookCityGridViewAdapter1);

		BookCityGridViewAdapter bookCityGridViewAdapter2 = new BookCityGridViewAdapter(
				activity, hpphBookList, 2);
		list_gv.get(1).setAdapter(bookCityGridViewAdapter2);

		BookCityBookAdapter bookCityBookAdapter = new BookCityBookAdapter(
				activity, rsphBookList, 2);
		lv.setAdapter(bookCityBookAdapter);
		
		BookCityGridViewAdapter bookCityGridViewAdapter3 = new BookCityGridViewAdapter(
				activity, mjtjBookList, 2);
		list_gv.get(2).setAdapter(bookCityGridViewAdapter3);
		
		BookCityGridViewAdapter bookCityGridViewAdapter4 = new BookCityGridViewAdapter(
				activity, rqphBookList, 2);
		list_gv.get(3).setAdapter(bookCityGridViewAdapter4);
	}

	@Override
	public void onClick(View view) {
		// Each case passes tp 2, a tjId and a title; e.g. the best-sell label sends tjId 5 and the
		// hot-search label tjId 4.
		switch (view.getId()) {
		case R.id.fragment_book_city_layout_tv_view_best_sell:
			Intent intent = new Intent(activity, BookCityMoreActivity.class);
			intent.putExtra("tp", 2);
			intent.putExtra("tjId", 5);
			intent.putExtra("tpNm", "畅销排行");
			activity.startActivity(intent);
			break;
		case R.id.fragment_book_city_layout_tv_view_hot_search:
			Intent intent1 = new Intent(activity, BookCityMoreActivity.class);
			intent1.putExtra("tp", 2);
			intent1.putExtra("tjId", 4);
			intent1.putExtra("tpNm", "热搜排行");
			activity.startActivity(intent1);
			break;
		case R.id.fragment_book_city_layout_tv_view_famous_artists:
			Intent intent3 = new Intent(activity, BookCityMoreActivity.class);
			intent3.putExtra("tp", 2);
			intent3.putExtra("tjId", 2);
			intent3.putExtra("tpNm", "名家排行");
			activity.startActivity(intent3);
			break;
		// Clicks on the high-price and city-popularity labels arrive here and do nothing.
		default:
			break;
		}

	}

}
