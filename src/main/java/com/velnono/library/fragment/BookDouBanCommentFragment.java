/*
 * Shows comments or reviews for one book in a list, loading them one page at a time from one of
 * two endpoints chosen by index. When index is 1, onCreateView and handler message 1 route to
 * loadLibraryData, which queries by ISBN; otherwise they route to loadCityData, which queries by
 * bookId. Both loaders share pageNo, is_load, total and the row list. Each raises pageNo before
 * sending, lowers it on failure, and appends every row of a successful page before calling
 * showList to create or refresh the adapter. After a page with rows, is_load stays false until the
 * handler sets it again.
 */
package com.velnono.library.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velnono.library.R;
import com.velnono.library.adapter.BookDetaiCommentDetailAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.view.MyListViewInScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * index 1 loads reviews by ISBN; any other value loads comments by bookId. Arguments come through
 * the constructor, hence the suppressed check, and are kept in the saved state for recreation.
 */
@SuppressLint("ValidFragment")
public class BookDouBanCommentFragment extends Fragment {
	private View rootView;
	private FragmentActivity activity;
	private MyListViewInScrollView comment_lv;
	private BookDetaiCommentDetailAdapter adapter;
	private PopupWindow popupWindow;
	private ImageView comment_iv;
	private EditText pop_comment_edt;
	private int total;
	/**
	 * Rows of every page loaded so far. Neither loader clears it, so rows keep accumulating.
	 */
	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();
	private int width;
	/**
	 * Page counter shared by both loaders. It starts at 0, so the first request asks for page 1.
	 */
	private int pageNo = 0;
	private boolean isLoading;
	private Intent intent;
	private boolean is_load = true;
	private String bookId;
	/**
	 * Sent as-is by loadLibraryData; whatever value is held when that request is built is the one
	 * sent.
	 */
	private String isbn = "";
	private int index;

	/** The system recreates the fragment through this constructor; onCreate restores its values. */
	public BookDouBanCommentFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("bookId");
			isbn = savedInstanceState.getString("isbn");
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("bookId", bookId);
		outState.putString("isbn", isbn);
		outState.putInt("index", index);
	}

	/** A host that opens a book without its ISBN hands it on once the book's detail has come. */
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public BookDouBanCommentFragment(String bookId,String isbn, int index) {
		super();
		this.bookId = bookId;
		this.index = index;
		this.isbn = isbn;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detail_comment,
					null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		activity = getActivity();
		initView();
		// Only index 1 takes the ISBN endpoint. Every other value, including 0 after the
		// no-argument constructor with no saved state, queries by bookId.
		if (index == 1) {
			loadLibraryData();
		} else {
			loadCityData();
		}
		intent = new Intent();
		return rootView;
	}

	private void initView() {
		comment_lv = (MyListViewInScrollView) rootView
				.findViewById(R.id.fragment_book_detail_comment_lv);
	}

	public void loadCityData() {
		// Sends only while is_load is true. For example, the first call raises pageNo from 0 to 1
		// and asks for page 1.
		if(is_load){
			String url = "http://203.0.113.10:8085//book/web/queryCommentByBookId";
			RequestParams params = new RequestParams();
			pageNo++;
			params.put("pageNo",pageNo);
			// bookId must hold a decimal integer when this path runs; Integer.parseInt throws
			// NumberFormatException otherwise, including for null.
			params.put("bookId", Integer.parseInt(bookId));
			System.out.println("---params-->>"+params);
			HttpClientUtil.getInstance(activity).post(activity, url, params,
					new AsyncHttpResponseHandler() {
						private int totalpage;
						private int pagesize;

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String str = new String(responseBody);
							System.out.println("---138str-->"+str);
							try {
								JSONObject info = new JSONObject(str);
								// A response whose state is false adds nothing and leaves pageNo
								// advanced, so the next call asks for the following page.
								if (info.getBoolean("state")) {
									totalpage = info.getInt("totalpage");
									total = info.getInt("total");
									pagesize = info.getInt("pagesize");
									JSONArray result = info.getJSONArray("rows");
									// A missing key other than mark throws JSONException, which
									// stops the loop and skips showList; rows already added stay
									// in the list. mark becomes NaN when absent.
									for (int i = 0; i < result.length(); i++) {
										String headIcon = result.getJSONObject(i).getString("headPic");
										String content = result.getJSONObject(i).getString("content");
										String memberNm = result.getJSONObject(i).getString("memberNm");
										int memberId = result.getJSONObject(i).getInt("memberId");
										int commentId = result.getJSONObject(i).getInt("commentId");
										String createtime = result.getJSONObject(i).getString("createtimeStr");
										double marks = result.getJSONObject(i).optDouble("mark");
										BookComentDynamicBean bookComentDynamicBean = new BookComentDynamicBean();
										// Avatar file names from this endpoint are made into full
										// URLs by prefixing the server's member upload path.
										bookComentDynamicBean.setImg_headIcon("http://203.0.113.10:8085/book/upload/member/"+headIcon);
										bookComentDynamicBean.setContent(content);
										bookComentDynamicBean.setMemberId(memberId+"");
										bookComentDynamicBean.setUser_name(memberNm);
										bookComentDynamicBean.setCommentId(commentId+"");
										bookComentDynamicBean.setTime(createtime);
										bookComentDynamicBean.setMarks(marks);
										list.add(bookComentDynamicBean);
										// The last row of a non-empty page turns is_load off; an
										// empty page leaves it on.
										if(i==result.length()-1){
											is_load = false;
										}
									}
									showList();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Rolls the page number back so the next call repeats the failed page.
							// For example, if page 3 fails, pageNo returns to 2 and the next
							// request asks for page 3 again.
							pageNo--;
						}

					});
		}
	}

	public void loadLibraryData() {
		if(is_load){
			String url = "http://203.0.113.10:8085//book/web/queryReviewsByIsbn";
		RequestParams params = new RequestParams();
		pageNo++;
		params.put("pageNo",pageNo);
		params.put("isbn",isbn);
		System.out.println("---params-->>"+params);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					private int totalpage;
					private int pagesize;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject info = new JSONObject(str);
							if (info.getBoolean("state")) {
								// Here totalpage, memberId and commentId are optional: optInt
								// gives 0 when they are absent, while every other key still throws
								// JSONException.
								totalpage = info.optInt("totalpage");
								total = info.getInt("total");
								pagesize = info.getInt("pagesize");
								JSONArray result = info.getJSONArray("rows");
								for (int i = 0; i < result.length(); i++) {
									// headPic is stored unchanged on this path, whereas the bookId
									// path prefixes the upload path.
									String headIcon = result.getJSONObject(i).getString("headPic");
									String content = result.getJSONObject(i).getString("content");
									String memberNm = result.getJSONObject(i).getString("memberNm");
									int memberId = result.getJSONObject(i).optInt("memberId");
									int commentId = result.getJSONObject(i).optInt("commentId");
									String createtime = result.getJSONObject(i).getString("createtimeStr");
									double marks = result.getJSONObject(i).optDouble("mark");
									BookComentDynamicBean bookComentDynamicBean = new BookComentDynamicBean();
									bookComentDynamicBean.setImg_headIcon(headIcon);
									bookComentDynamicBean.setContent(content);
									bookComentDynamicBean.setMemberId(memberId+"");
									bookComentDynamicBean.setUser_name(memberNm);
									bookComentDynamicBean.setCommentId(commentId+"");
									bookComentDynamicBean.setTime(createtime);
									bookComentDynamicBean.setMarks(marks);
									list.add(bookComentDynamicBean);
									if(i==result.length()-1){
										is_load = false;
									}
								}
								showList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Same rollback as in loadCityData; since both loaders share pageNo, the
						// next call from either repeats this page number.
						pageNo--;
					}

				});
		}
	}

	/**
	 * Always passes -1 to the adapter along with the handler. total reaches the adapter only when
	 * it is first built.
	 */
	public void showList() {
		if (adapter == null) {
			adapter = new BookDetaiCommentDetailAdapter(activity, list, total, handler,-1);
			comment_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				is_load = true;
				if(index == 1){
					loadLibraryData();
				}else{
					loadCityData();
				}
				break;
			}
		}
	};
}
