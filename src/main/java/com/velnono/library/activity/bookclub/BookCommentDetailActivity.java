/*
 * Shows one book's header (cover, title, author, comment count) from a bean passed in the
 * launching Intent, plus a paged, pull-to-refresh list of that book's comments fetched by POST.
 * loadData drives the paging: pull-down, onResume and a handler message with what 1 reload page 1
 * and clear the list, while pull-up requests the next page and appends to it. The server's
 * curpage, pagesize and total decide whether pull-up stays enabled. A header image toggles a
 * bottom popup with a text box whose send button calls addReply; on success addReply closes the
 * popup and reloads page 1. The list, pageNo, popupWindow and the reused intent are shared between
 * these callbacks.
 */
package com.velnono.library.activity.bookclub;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.adapter.BookCommentDetailAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.pull2refresh.PullToRefreshBase.Mode;
import com.velnono.library.pull2refresh.PullToRefreshBase.OnRefreshListener2;
import com.velnono.library.util.EditTextUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：书评详情
 */
public class BookCommentDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView book_comment_detail_iv;
	private ImageView iv_book;
	/**
	 * Screen width in pixels, read once in onCreate before initView, which uses it to size the
	 * cover and the popup.
	 */
	private int width;
	private TextView tv_book_name, tv_author, tv_comment_num;
	/**
	 * One Intent object reused for item clicks; the book-detail click replaces it with a new
	 * Intent, and extras already put on it stay when setClass is called later.
	 */
	private Intent intent;
	private String bookId, bookName, author, commentId, memberId;
	private ChiPullToRefreshListView lv;//动态列表
	private BookComentDynamicBean info_bean;
	/**
	 * Current page, 1-based; overwritten by the server's curpage on each successful load.
	 */
	private int pageNo;
	private String token;
	private PopupWindow popupWindow;
	private BookCommentDetailAdapter adapter;
	/**
	 * Backing data for the adapter; cleared on a first-page load and appended to on later pages.
	 */
	ArrayList<BookComentDynamicBean> list = new ArrayList<BookComentDynamicBean>();
	private EditText pop_comment_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment_detail);
		width = ScreenUtils.getScreenWidth(this);
        initView();
        initListener();
        // No data is loaded here; the first request comes from onResume, which runs after
        // onCreate.
        intent = new Intent();
    }

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText("书评详情");
		book_comment_detail_iv = (ImageView) findViewById(R.id.activity_book_comment_detail_iv);
		iv_book = (ImageView) findViewById(R.id.activity_book_comment_detail_iv_book);
		LayoutParams params1 = (LayoutParams) iv_book.getLayoutParams();
		// Keeps a 2:3 cover ratio, e.g. width 1080 gives 4320/25 = 172 px wide and 6480/25 = 259
		// px high after integer division.
		params1.width = width*4/25;
		params1.height = width*6/25;
		iv_book.setLayoutParams(params1);
		tv_book_name = (TextView) findViewById(R.id.activity_book_comment_detail_tv_book_name);
		tv_author = (TextView) findViewById(R.id.activity_book_comment_detail_tv_author);
		tv_comment_num = (TextView) findViewById(R.id.activity_book_comment_detail_tv_comment_num);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		
		// The launching Intent must carry this extra; it is dereferenced below with no null check.
		info_bean = (BookComentDynamicBean) getIntent().getSerializableExtra("BookComentDynamicBean");
		ImageLoaderUtil.DisplayImage(info_bean.getImg_book(), iv_book, R.drawable.img_book_default);
		bookName = info_bean.getBook_name();
		author = info_bean.getAuthor();
		String num = info_bean.getNum();
		// A count of "0" is shown as the "no comments yet" text; any other value is shown as it
		// is.
		if (!"0".equals(num)) {
			num = info_bean.getNum();
		}else {
			num = "暂无评论";
		}
		tv_book_name.setText(bookName);
		tv_author.setText("作者："+author);
		tv_comment_num.setText(num);
		bookId = info_bean.getBook_id();
		// The memberId local in loadData's parsing loop shadows this field, so the field keeps the
		// value from the intent.
		memberId = info_bean.getMemberId();
	}

	private void initListener() {
		book_comment_detail_iv.setOnClickListener(this);
		findViewById(R.id.activity_book_comment_detail_lin).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(BookCommentDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down always restarts at page 1.
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(BookCommentDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent.setClass(BookCommentDetailActivity.this, CommentDetailActivity.class);
				// Subtracts one from the position, so position 1 opens list element 0.
				intent.putExtra("BookComentDynamicBean", list.get(position-1));
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取书评列表
	 * @param isLoadMore true 加载下一页 false 刷新
	 */
	public void loadData(final boolean isLoadMore){
		// Shows the refresh indicator; every success, parse-error and failure path below calls
		// onRefreshComplete to end it.
		lv.setRefreshing();
		String url = "http://203.0.113.1:8085//book/web/querySreply";
		
		token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		if (isLoadMore) {
			// Optimistic increment; onFailure undoes it so the next pull-up asks for the same page
			// again.
			pageNo++;
		}else {
			pageNo = 1;
		}
		// String concatenation sends a null token as the text "null".
		params.put("token", ""+token);
        params.put("pageNo", ""+pageNo);
        params.put("bookId", bookId);
        System.out.println("---params-->>pageNo="+pageNo+", bookId="+bookId);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				// Page counts of this one response, set only when state is true.
				int totalpage,total,pagesize;
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					System.out.println("---138str-->"+str);
					try {
						JSONObject object = new JSONObject(str);
						Boolean state = object.getBoolean("state");
						if (state == true) {
							
							// The server's page number replaces the local one, so clearing and the
							// mode choice below follow what the server actually returned.
							pageNo = object.getInt("curpage");
							totalpage = object.getInt("totalpage");
							total = object.getInt("total");
							pagesize = object.getInt("pagesize");
							tv_comment_num.setText(total > 0 ? "共" + total + "条评论" : "暂无评论");
							// Only a first page replaces the list; any later page appends.
							if (pageNo<= 1) {
								list.clear();
							}

							// Pull-up is disabled once everything is loaded, e.g. curpage 2,
							// pagesize 10, total 15 gives 20 >= 15 so only pull-down stays;
							// curpage 1 with total 15 gives 10 < 15 and both directions stay on.
							if (pageNo*pagesize>=total) {
								lv.setMode(Mode.PULL_FROM_START);
							}else {
								lv.setMode(Mode.BOTH);
							}
							JSONArray result = object.getJSONArray("rows");
							for (int i = 0; i < result.length(); i++) {
								String headIcon = result.getJSONObject(i).getString("headPic");
								String content = result.getJSONObject(i).getString("content");
								String memberNm = result.getJSONObject(i).getString("memberNm");
								int memberId = result.getJSONObject(i).getInt("memberId");
								int commentId = result.getJSONObject(i).getInt("commentId");
								String createtime = result.getJSONObject(i).getString("createtimeStr");
								int commentNum = result.getJSONObject(i).getInt("num");
								// The opt calls give 0, NaN or an empty string when the key is
								// missing, while the get calls above throw and send control to the
								// catch block.
								double d_mark = result.getJSONObject(i).optDouble("mark");
								int pnum = result.getJSONObject(i).optInt("pnum");
								String replyNm = result.getJSONObject(i).optString("replyNm");
								int replyId = result.getJSONObject(i).optInt("replyId");
								int isDz = result.getJSONObject(i).optInt("isDz");//0未点赞，1点赞
								BookComentDynamicBean bean = new BookComentDynamicBean();
								// headPic is a file name; the full image URL is the upload path
								// followed by it.
								bean.setImg_headIcon("http://203.0.113.1:8085/book/upload/member/"+headIcon);
								bean.setContent(content);
								bean.setMemberId(memberId+"");
								bean.setUser_name(memberNm);
								bean.setCommentId(commentId+"");
								bean.setTime(createtime);
								// Zero replies is stored as an empty string, so no count is shown
								// for that row.
								if (commentNum == 0) {
									bean.setNum("");
								}else {
									bean.setNum(commentNum+"");
								}
								bean.setCountPraise(pnum+"");
								bean.setReplyNm(replyNm);
								bean.setReplyId(replyId+"");
								// isDz 0 means not liked; any other value counts as liked.
								if (isDz == 0) {
									bean.setDz(false);
								}else {
									bean.setDz(true);
								}
								list.add(bean);
							}
							lv.onRefreshComplete();
							showList();
						} else {
							// A false state leaves the list and mode as they were.
							lv.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						lv.onRefreshComplete();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					// Only a load-more changed pageNo before the request, so only that case is
					// rolled back.
					if (isLoadMore) {
						pageNo--;
					}
					lv.onRefreshComplete();
				}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_book_comment_detail_iv://写书评
			getPopupWindow();
			break;
		case R.id.activity_book_comment_detail_lin://书籍详情
			intent = new Intent(BookCommentDetailActivity.this, LibraryBookDetailActivity.class);
			intent.putExtra("id", bookId);
            intent.putExtra("author", author);
            intent.putExtra("title", bookName);
            intent.putExtra("img", info_bean.getImg_book());
            startActivity(intent);
            break;
		case R.id.activity_top_lin_left://返回
			finish();
			break;
		}
	}
	
	private void showList() {
		if (adapter == null) {
			// The adapter is built once, with this list and the handler so it can ask for a
			// reload; later calls only notify it.
			adapter = new BookCommentDetailAdapter(this, list, handler);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Message what 1 reloads page 1; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 刷新页面
				loadData(false);
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// Reloads page 1 on every return to the foreground, which also gives the first load after
		// onCreate.
		loadData(false);
		super.onResume();
	}
	/**
	 * 描述：获取PopupWindow对象
	 */
	private void getPopupWindow() {  
		// Toggles: a showing popup is dismissed and dropped, otherwise a new one is built and
		// shown.
		if (null != popupWindow && popupWindow.isShowing()) { // 如果不为空，说明已经实例化过了  
			popupWindow.dismiss();  
			popupWindow = null;  
		} else {  
			initPopuptWindow();  
		}  
	}
	/**   
	 *描述：创建弹出框
	 */
	protected void initPopuptWindow() {  
		// 获取自定义布局文件layout的视图  
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_coment, null, false);  
		// 创建PopupWindow实例,宽度为屏幕宽度,高度自适应  
		popupWindow = new PopupWindow(popupWindow_view, width, LayoutParams.WRAP_CONTENT, true);  
		// 设置透明背景  
		ColorDrawable dw = new ColorDrawable(0);  
		// The popup is built with focusable true and given a background drawable before it is
		// shown at the bottom of the window.
		popupWindow.setBackgroundDrawable(dw);  
		//设置PopupWindow可获得焦点  
		popupWindow.setFocusable(true);  
		// 显示在窗口底部  
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);  
		// 设置 PopupWindow 弹入弹出动画  
		popupWindow.setAnimationStyle(R.style.AnimationFade); 
		//设置触摸点击事件
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes the keyboard and the popup; returning
				// false lets child views still receive the event.
				if (popupWindow != null && popupWindow.isShowing()) {
					EditTextUtil.closeKeybord(pop_comment_edt, BookCommentDetailActivity.this);
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		pop_comment_edt = (EditText) popupWindow_view.findViewById(R.id.pop_comment_edt);
		// The keyboard opens right away so the user can type into the new popup.
		EditTextUtil.openKeybord(pop_comment_edt, BookCommentDetailActivity.this);
		TextView pop_comment_tv = (TextView) popupWindow_view.findViewById(R.id.pop_comment_tv);
		pop_comment_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addReply();
			}
		});
	}
	/**
	 * 添加书评评论
	 */
	public void addReply(){
		// Empty text after trim is still sent; no length check is made here.
		String content = pop_comment_edt.getText().toString().trim();
		MyProgressDialog.dialogShow(this);
		lv.setRefreshing();
		String url = "http://203.0.113.1:8085//book/web/addComment";
		token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content", content);
		params.put("bookId", bookId);
        System.out.println("---params379-->>bookId="+bookId);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						MyProgressDialog.dialogHide();
						JSONObject object = new JSONObject(str);
						Boolean state = object.getBoolean("state");
						// On success the popup is cleared and closed and page 1 is reloaded, which
						// ends the refresh started above.
						if (state == true) {
							Toast.makeText(BookCommentDetailActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
							pop_comment_edt.setText("");
							EditTextUtil.closeKeybord(pop_comment_edt, BookCommentDetailActivity.this);
							popupWindow.dismiss();  
							popupWindow = null;  
							loadData(false);
						}else {
							// A false state keeps the popup and its text open and shows the
							// server's msg.
							lv.onRefreshComplete();
							Toast.makeText(BookCommentDetailActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						MyProgressDialog.dialogHide();
						lv.onRefreshComplete();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					// The progress dialog is hidden on every response path; the popup stays open
					// on failure.
					MyProgressDialog.dialogHide();
					lv.onRefreshComplete();
				}
		});
	}
}
