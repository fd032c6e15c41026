/*
 * Shows a book's member comments in a list, fetching them one page at a time from the comment
 * service and appending each page's rows to a list the adapter displays. onCreateView builds or
 * reuses the view and starts the first load. onResume and setData try again, and a message with
 * what 1 on the handler turns loading back on for the next page. The fields is_load, isLoading and
 * pageNo are shared between the request callbacks and those entry points; they decide whether a
 * request goes out and which page it asks for. showList creates the adapter on the first
 * successful page and refreshes it after that.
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
 * Arguments arrive through the constructor rather than a Bundle, which is why the lint check on
 * fragment constructors is suppressed. They are kept in the saved state for recreation.
 */
@SuppressLint("ValidFragment")
public class BookCommentFragment extends Fragment {

	private View rootView;
	private FragmentActivity activity;
	private MyListViewInScrollView comment_lv;
	private BookDetaiCommentDetailAdapter adapter;
	private PopupWindow popupWindow;
	private ImageView comment_iv;
	private EditText pop_comment_edt;
	/**
	 * Total comment count from the latest successful response; showList hands it to the adapter
	 * only when creating it.
	 */
	private int total;
	/**
	 * Rows of every page fetched so far. The list is cleared only when page 1 succeeds, so after
	 * setData starts over the old book's rows are replaced rather than appended to.
	 */
	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();
	private int width;
	/**
	 * Last page requested. loadCityData raises it before sending and a failure lowers it back, so
	 * 0 means nothing has been fetched yet.
	 */
	private int pageNo = 0;
	private int bookId;
	/**
	 * True while a request is in flight. It is set before posting and cleared in both callbacks,
	 * which stops onResume or a repeated call from sending a second request.
	 */
	private boolean isLoading;
	private Intent intent;
	/**
	 * Turned false by a response with at least one row, so later calls fetch nothing more. setData
	 * and handler message 1 set it true again. A successful empty page leaves it true.
	 */
	private boolean is_load = true;
	private String isbn = "";
	private int index;
	private int temp;

	/** The system recreates the fragment through this constructor; onCreate restores its values. */
	public BookCommentFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getInt("bookId");
			isbn = savedInstanceState.getString("isbn");
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("bookId", bookId);
		outState.putString("isbn", isbn);
		outState.putInt("index", index);
	}

	public BookCommentFragment(int bookId, String isbn, int index) {
		super();
		this.bookId = bookId;
		this.index = index;
		this.isbn = isbn;

	}

	/**
	 * Starts over from page 1. Resetting pageNo, is_load and isLoading lets loadCityData pass its
	 * guard at once, even while an older request is still pending.
	 */
	public void setData(int bookId, int index) {
		this.bookId = bookId;
		pageNo = 0;
		is_load = true;
		isLoading = false;
		loadCityData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated once and kept across view recreation. A reused view is first
		// detached from its old parent, because adding a view that still has a parent throws
		// IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book_detail_comment,
					null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// activity must be set before loadCityData, whose guard skips the request while it is
		// null.
		activity = getActivity();
		initView();
		loadCityData();
		intent = new Intent();
		return rootView;
	}

	private void initView() {
		comment_lv = (MyListViewInScrollView) rootView
				.findViewById(R.id.fragment_book_detail_comment_lv);
	}

	public void loadCityData() {
		// Requests go out only while is_load is true, no request is in flight, activity is attached
		// and bookId is non-zero.
		// pageNo is raised first, so the first call asks for page 1 (10 rows).
		if(is_load&&!isLoading&&activity!=null&&bookId!=0){
			String url = "http://203.0.113.10:8085//book/web/queryCommentByBookId";
		RequestParams params = new RequestParams();
		pageNo++;
		// page keeps this request's number, so the callbacks can still tell the first page, and
		// whether pageNo has moved on, after later calls change pageNo.
		final int page = pageNo;
		isLoading = true;
		params.put("pageNo",pageNo);
		params.put("bookId", bookId);
		params.put("pageSize", 10);
		System.out.println("---params-->>"+params);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					private int totalpage;
					private int pagesize;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						isLoading = false;
						String str = new String(responseBody);
						System.out.println("---138str-->"+str);
						try {
							JSONObject info = new JSONObject(str);
							if (info.getBoolean("state")) {
								// A successful page 1 replaces the list and later pages append to
								// it. For example, after setData, pageNo goes from 0 to 1, so the
								// old book's rows are dropped here.
								if(page == 1){
									list.clear();
								}
								totalpage = info.getInt("totalpage");
								total = info.getInt("total");
								pagesize = info.getInt("pagesize");
								// A missing key or wrongly typed value other than mark throws
								// JSONException, caught below. That stops the loop and skips
								// showList, though rows already added stay in the list. mark is
								// read with optDouble, so it becomes NaN when absent.
								JSONArray result = info.getJSONArray("rows");
								for (int i = 0; i < result.length(); i++) {
									String headIcon = result.getJSONObject(i).getString("headPic");
									String content = result.getJSONObject(i).getString("content");
									String memberNm = result.getJSONObject(i).getString("memberNm");
									int memberId = result.getJSONObject(i).getInt("memberId");
									int commentId = result.getJSONObject(i).getInt("commentId");
									String createtime = result.getJSONObject(i).getString("createtimeStr");
									double marks = result.getJSONObject(i).optDouble("mark");
									BookComentDynamicBean bookComentDynamicBean = new BookComentDynamicBean();
									// Avatar file names from this endpoint are turned into full
									// URLs by prefixing the server's member upload path.
									bookComentDynamicBean.setImg_headIcon("http://203.0.113.10:8085/book/upload/member/"+headIcon);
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
						isLoading = false;
						// Rolls pageNo back so the same page is asked for again, but only when no
						// later request has changed pageNo since. For example, if page 2 fails
						// while pageNo is still 2, pageNo returns to 1 and the next call asks for
						// page 2 again.
						if (pageNo == page) {
							pageNo--;
						}
					}

				});
		}
	}

	/**
	 * Needs comment_lv from initView. temp is 1 when index is 1 and -1 otherwise, and it goes to
	 * the adapter together with the list, total and handler.
	 */
	public void showList() {
		if (adapter == null) {
			if(index == 1){
				temp = index;
			}else{
				temp = -1;
			}
			adapter = new BookDetaiCommentDetailAdapter(activity, list, total, handler,temp);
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
				loadCityData();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// Runs the guarded load on every resume. After a non-empty page is_load is false, so this
		// sends nothing until loading is turned back on.
		loadCityData();
		super.onResume();
	}
}
