/*
 * Home screen of the app: a title bar showing the current city and library, a book search box,
 * shortcut tiles that open other screens, a QR scan for borrowing, and a grid of recommended books
 * fetched from the server. onCreateView reuses the inflated view, posts a friend-count request,
 * wires views and listeners, loads the books and starts the location helper. onResume refreshes
 * the title bar from shared preferences, looks up the default library card and reloads the books.
 * The `list` field is shared: loadData fills it, the grid adapter shows it, and the grid's click
 * listener reads books from it by position.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookScanDetailActivity;
import com.velnono.library.activity.guide.LibraryGuide;
import com.velnono.library.activity.main.LibraryNewsActivity;
import com.velnono.library.activity.main.LibraryRoomActivity;
import com.velnono.library.activity.main.MainOrderActivity;
import com.velnono.library.activity.main.MobileLibraryListActivity;
import com.velnono.library.activity.navigate.NavigateActivity;
import com.velnono.library.activity.search.SearchBooksActivity;
import com.velnono.library.adapter.MyGridViewAdapter;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.GetLocationUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyGridView;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scanqrcode.zxing.CaptureActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that acts as its own click listener for the tiles and title-bar areas registered in
 * initListener.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls so the same view hierarchy is returned again instead of being
	 * inflated anew.
	 */
	private View rootView;
	/**
	 * Shared by onClick, which only retargets it with setClass before each start; onActivityResult
	 * replaces it with a fresh Intent that carries a barcode extra.
	 */
	private Intent intent;
	private MainActivity activity;
	private ViewPager adViewPager;
	private TextView tv_city;
	private TextView activity_top_tv_left;
	private TextView activity_top_tv_title;
	private MyGridView mgv;
	private EditText search_bar_edt_title;
	private MyGridViewAdapter adapter;
	private ImageView activity_top_iv_right;
	/**
	 * Set by showInitView from shared preferences, falling back to fixed defaults.
	 */
	private String curCity;
	private String labName;
	/**
	 * Last non-empty scan text received in onActivityResult.
	 */
	private String scanResult;
	private int width;


	/**
	 * Backs the grid: showData hands it to the adapter and the item click listener indexes it, so
	 * a grid position is an index into this list.
	 */
	ArrayList<BooksBean> list = new ArrayList<BooksBean>();
	ArrayList<BooksBean> booksBean = new ArrayList<BooksBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cast fails unless the host activity is a MainActivity.
		activity = (MainActivity) this.getActivity();
		width = ScreenUtils.getScreenWidth(activity);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_page_fragment, null);
		} else {
			// A view can have only one parent, so a reused rootView must be detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// friendsCount needs only `activity`, so it can run first; initView must precede
		// initListener and loadData, because both use mgv and the search box that it looks up.
		friendsCount();
		initView();

		initListener();

		loadData();

		GetLocationUtil util = new GetLocationUtil(activity);
		util.getLocalCity();

		intent = new Intent();

		return rootView;

	}

	/**
	 * Looks up the views kept in fields, hides the left title-bar icon, shows the right one with a
	 * swap image, and sets the grid's heading text.
	 */
	private void initView() {
		activity_top_tv_left = (TextView) rootView
				.findViewById(R.id.activity_top_tv_left);
		ImageView activity_top_iv_left2 = (ImageView) rootView
				.findViewById(R.id.activity_top_iv_left);
		activity_top_iv_left2.setVisibility(View.GONE);
		activity_top_tv_title = (TextView) rootView
				.findViewById(R.id.activity_top_tv_title);
		activity_top_iv_right = (ImageView) rootView
				.findViewById(R.id.activity_top_iv_right);
		activity_top_iv_right.setImageResource(R.drawable.img_change);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		search_bar_edt_title = (EditText) rootView
				.findViewById(R.id.search_bar_edt_title);
		TextView mgv_books_view_tv = (TextView) rootView
				.findViewById(R.id.mgv_books_view_tv);
		mgv_books_view_tv.setText("新书推荐");
		mgv = (MyGridView) rootView.findViewById(R.id.mgv_books_view_gv);
	}

	private void initListener() {
		rootView.findViewById(R.id.activity_top_lin_left).setOnClickListener(
				this);
		rootView.findViewById(R.id.activity_top_lin_right).setOnClickListener(
				this);
		rootView.findViewById(R.id.search_bar_iv_search)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_borrow)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_move_num)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_lib)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_news)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_navigate)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_page_tv_order)
				.setOnClickListener(this);

		// Runs a search on the keyboard's search action, or on an Enter key-down; event is checked
		// for null because editor actions may arrive without a key event.
		search_bar_edt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
										&& event.getAction() == KeyEvent.ACTION_DOWN)) {
							toSearch();
						}
						// Returning false leaves the action unconsumed, so the default handling
						// still runs.
						return false;
					}
				});

		mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the book detail screen with the id of the tapped book, read from `list` at
				// the same position.
				Intent intent = new Intent(activity,
						BookCityBookDetailActivity.class);
				intent.putExtra("id", list.get(position).getId());
				activity.startActivity(intent);

			}
		});

	}

	/**
	 * Trims the typed text, so "  java " is sent as "java"; an empty or all-space entry shows a
	 * toast and starts nothing.
	 */
	private void toSearch() {
		String keyword = search_bar_edt_title.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(activity, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, SearchBooksActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from registered views whose id has no case here fall through and do nothing.
		switch (v.getId()) {
		case R.id.fragment_home_page_tv_borrow:
			scanQRCode();
			break;
		case R.id.fragment_home_page_tv_order:
			intent.setClass(activity, MainOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_page_tv_lib:
			intent.setClass(activity, LibraryRoomActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_page_tv_news:
			intent.setClass(activity, LibraryNewsActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_page_tv_navigate:
			intent.setClass(activity, NavigateActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_home_page_tv_move_num:
			intent.setClass(activity, MobileLibraryListActivity.class);
			startActivity(intent);
			break;
		case R.id.search_bar_iv_search:
			toSearch();
			break;
		case R.id.activity_top_lin_right:
			intent.setClass(activity, LibraryGuide.class);
			startActivity(intent);
			break;

		}
	}

	private void showData() {
		adapter = new MyGridViewAdapter(getActivity(), list);
		mgv.setAdapter(adapter);
	}

	/**
	 * Opens the scanner for a result; request code 1 is the value onActivityResult matches.
	 */
	private void scanQRCode() {
		Intent intent = new Intent();
		intent.setClass(this.activity, CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any returned data with a non-empty "result" extra opens the
		// scan detail screen with that text as "barcode".
		if (requestCode == 1) {
			if (data != null) {
				scanResult = data.getStringExtra("result");
				if (!TextUtils.isEmpty(scanResult)) {
					intent = new Intent();
					intent.setClass(this.activity,
							LibraryBookScanDetailActivity.class);
					intent.putExtra("barcode", scanResult);
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * Posts a request for page 1 with 10 books, tp 1 and tjId 3, and on success rebuilds `list`
	 * from the "rows" array. It runs both from onCreateView and from onResume, so the first
	 * display sends two requests.
	 */
	public void loadData() {
		String url = "http://203.0.113.10:8085//book/web/queryBookByTjId";

		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		params.put("pageNo", 1);
		params.put("tp", 1);
		params.put("tjId", 3);
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("---str-->>" + str);
						try {
							JSONObject info = new JSONObject(str);
							// optBoolean defaults to false, so a response without "state" is
							// ignored and the grid keeps its current books.
							boolean state = info.optBoolean("state", false);
							if (state) {

								// Books are parsed into a separate list and swapped in only after
								// the loop, so a JSONException midway leaves `list` and the grid
								// unchanged.
								ArrayList<BooksBean> fresh = new ArrayList<BooksBean>();
								// getJSONArray throws when "rows" is missing; the catch below then
								// leaves the current books in place.
								JSONArray rows = info.getJSONArray("rows");
								if (rows != null) {
									for (int i = 0; i < rows.length(); i++) {
										JSONObject book = rows.getJSONObject(i);
										int id = book.optInt("id");
										String bookNm = book.optString("bookNm");
										String author = book.optString("author");
										String pic = book.optString("pic");
										String publish = book.optString("publish");
										String tp = book.optString("tpNm");
										String remo = book.optString("remo");

										BooksBean bean = new BooksBean();
										// The numeric id is stored as a string; optInt yields 0
										// when "id" is absent.
										bean.setId("" + id);
										bean.setBook_name(bookNm);
										bean.setRemo(remo);
										bean.setBookAuthor(author);
										
										// The image URL is the upload folder plus the "pic" file
										// name; optString gives "" when "pic" is absent, which
										// leaves just the folder path.
										bean.setImgUrl("http://203.0.113.10:8085/book/upload/book/" + pic);
										bean.setPublish(publish);
										bean.setTpNm(tp);
										fresh.add(bean);
										// only the first six books are shown
										if (i == 5) {
											break;
										}

									}

								}

								list.clear();
								list.addAll(fresh);
								// showData builds a new adapter over `list` on every successful
								// load.
								showData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Refreshes the title bar first so it is correct immediately, then starts the two requests,
	 * whose results arrive later.
	 */
	@Override
	public void onResume() {
		showInitView();
		loadLibCard();
		loadData();
		super.onResume();
	}

	private void showInitView() {
		// If nothing is saved yet, the fixed default city and library name are shown.
		curCity = SharedPreUtils.getString("local_city", "厦门");
		labName = SharedPreUtils.getString("library_name", "图书馆");
		activity_top_tv_left.setVisibility(View.VISIBLE);
		activity_top_tv_left.setText(curCity);
		activity_top_tv_title.setText(labName);
	}

	/**
	 * Fetches the user's library cards and saves the matching card's "mcNm" as "readId".
	 * "library_id" must hold a decimal integer string, since parseInt throws on anything else.
	 */
	private void loadLibCard() {
		String url = "http://203.0.113.10:8085//book/web/queryLibraryCard";
		String token = SharedPreUtils.getString("share_token");
		String libId = SharedPreUtils.getString("library_id");

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("libId", Integer.parseInt(libId));
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("---string->>>" + string);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.getBoolean("state");
							if (state) {
								JSONArray result = info.getJSONArray("list");
								// Stops at the first card of the current library flagged isMr ==
								// 1; if no card matches, "readId" keeps its previous value.
								for (int i = 0; i < result.length(); i++) {
									int libId = result.getJSONObject(i).getInt(
											"libId");
									String mcNm = result.getJSONObject(i)
											.getString("mcNm");
									int isMr = result.getJSONObject(i).optInt(
											"isMr");

									String temp_libId = SharedPreUtils
											.getString("library_id");
									// remember the default card of the current library
									if (String.valueOf(libId)
											.equals(temp_libId) && isMr == 1) {
										SharedPreUtils.putString("readId",
												mcNm);
										break;
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
	/**
	 * Posts the saved token and, when the server reports a non-zero friend count, broadcasts it
	 * with action "new_friends.count" and the count as int extra "data"; a count of 0 sends
	 * nothing.
	 */
	private void friendsCount() {
		String token = SharedPreUtils.getString("share_token");

		String url = "http://203.0.113.10:8085//book/web/countFriends";
		RequestParams params = new RequestParams();
		params.put("token", token);

		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Hides the shared progress dialog as soon as any successful response
						// arrives, before parsing.
						MyProgressDialog.dialogHide();
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.getBoolean("state");
							if (state) {
								int count = info.getInt("count");
								if (count != 0) {
									Intent intent = new Intent();
									intent.setAction("new_friends.count");
									intent.putExtra("data", count);
									activity.sendBroadcast(intent);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
}
