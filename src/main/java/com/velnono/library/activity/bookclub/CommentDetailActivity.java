/*
 * Shows one book comment passed in through the launching intent, with a paged list of its replies,
 * and lets the user post a new reply. initView fills the header from the intent's
 * BookComentDynamicBean and keeps its commentId. loadData sends that id to fetch reply pages into
 * the shared list, and addReply sends it as the reply target. showList draws the list through a
 * single adapter that also receives the handler. A handler message with what 1, or a tap on the
 * comment image, toggles the bottom input popup through getPopupWindow, and a successful reply
 * dismisses the popup and reloads page one.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.adapter.CommentDetailAdapter;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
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

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_headicon,comment_detail_iv
	;
	
	private TextView tv_user_name;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_content_num;
	
	private Intent intent;
	
	private ChiPullToRefreshListView lv;
	private ImageView iv;
	
	/**
	 * Reply rows for every page loaded so far, shared with the adapter. A response for page 1 or
	 * lower clears it, and changes reach the screen through notifyDataSetChanged in showList.
	 */
	ArrayList<BookComentDynamicBean> list=new ArrayList<BookComentDynamicBean>();
	private BookComentDynamicBean info_bean;
	
	private CommentDetailAdapter adapter;
	private PopupWindow popupWindow;
	
	private WindowManager wm;
	private int width;
	private String token;
	/**
	 * Current reply page. A refresh sets it to 1 and a load-more increments it before the request.
	 * The server's curpage replaces it on success, and a failed load-more steps it back.
	 */
	private int pageNo;
	/**
	 * The comment that reply queries and new replies are aimed at. tempCommentId keeps the value
	 * read from the intent so onClick can restore it before opening the popup.
	 */
	private String commentId;
	private EditText pop_comment_edt;
	private String tempCommentId;
	private String memberId;
	private String temp;
	private int position=-1;
/**
 * Only what == 1 is handled: arg1 is stored in position and the input popup is toggled open or
 * closed. showList hands this handler to the adapter.
 */
Handler	handler=new Handler(){
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				position=msg.arg1;
				
				getPopupWindow();
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment_detail);
        // Must be read before initView, which sizes the head icon from it; it is also the popup
        // width later.
        width = ScreenUtils.getScreenWidth(this);
		initView();
		
		initListener();
		
		loadData(false);
		
		intent=new Intent();
	}
	
	private void initView() {
		( (TextView) findViewById(R.id.activity_top_tv_title)).setText("评论详情");
		
		iv_headicon=(ImageView) findViewById(R.id.activity_comment_detail_iv_headicon);
		comment_detail_iv=(ImageView) findViewById(R.id.activity_comment_detail_iv);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iv_headicon
                .getLayoutParams();
		// Square avatar one sixth of the screen width, e.g. a 1080 px wide screen gives 180 x 180.
		params1.width = width / 6;
		params1.height = width / 6;
		iv_headicon.setLayoutParams(params1);
		tv_user_name=(TextView) findViewById(R.id.activity_comment_detail_tv_user_name);
		tv_time=(TextView) findViewById(R.id.activity_comment_detail_tv_time);
		tv_content=(TextView) findViewById(R.id.activity_comment_detail_tv_content);
		tv_content_num=(TextView) findViewById(R.id.activity_comment_detail_tv_content_num);
		
		lv=(ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		
		// Every header field, commentId and memberId come from this extra.
		info_bean = (BookComentDynamicBean) getIntent().getSerializableExtra("BookComentDynamicBean");
		
		ImageLoaderUtil.DisplayCircleImage(info_bean.getImg_headIcon(), iv_headicon, R.drawable.img_head_icon);
		tv_user_name.setText(info_bean.getUser_name());
		tv_time.setText(info_bean.getTime());
		tv_content.setText(info_bean.getContent());
		String temp_num=info_bean.getNum();
		// An empty reply count from the intent is shown as 0; the label is replaced once the first
		// page of replies arrives.
		if("".equals(temp_num))
		{
			temp_num="0";
		}
		tv_content_num.setText("对本条评论的回复("+temp_num+")");
		
		commentId=info_bean.getCommentId();
		memberId=info_bean.getMemberId();
		tempCommentId=commentId;
	}

	private void initListener() {
		comment_detail_iv.setOnClickListener(this);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(CommentDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(CommentDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(true);
			}

		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
	
			}
		});

		iv_headicon.setOnClickListener(this);
	}


	public void loadData(final boolean loadMore) {
		// Shows the refresh indicator for every load, including the ones started from onCreate,
		// onResume and addReply.
		lv.setRefreshing();
		String url = "http://203.0.113.10:8085//book/web/queryReply";

		token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);

		// A refresh always asks for page 1, a load-more for the page after the last one the server
		// reported.
		if (loadMore) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		
		params.put("pageNo", pageNo+"");
		params.put("commentId", commentId);
		
		System.out.println("---params-->>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					private int totalpage;
					private int total;
					private int pagesize;

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						System.out.println("---138str-->" + str);
						
						try {
							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							if (state) {
								
								// The server's page number overrides the local counter, so the
								// next load-more continues from what the server actually returned.
								pageNo = info.getInt("curpage");
								totalpage = info.getInt("totalpage");
								total = info.getInt("total");
								pagesize = info.getInt("pagesize");
								// Page 1 or lower replaces the list while later pages append. The
								// mode check below compares rows seen with total: curpage 2 and
								// pagesize 10 against total 20 turns pull-up off, and against
								// total 25 keeps both directions.
								if (pageNo <= 1) {
									list.clear();
								}
								// no more pages: only allow pull-down refresh
								if (pageNo * pagesize >= total) {
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lv.setMode(PullToRefreshBase.Mode.BOTH);
								}
								
								JSONArray result = info.getJSONArray("rows");
								for (int i = 0; i < result.length(); i++) {
									
									String headIcon=result.getJSONObject(i).getString("headPic");  
									String content=result.getJSONObject(i).getString("content");
									String memberNm=result.getJSONObject(i).getString("memberNm");
									int memberId=result.getJSONObject(i).getInt("memberId");
									int commentId=result.getJSONObject(i).getInt("commentId");
									String createtime=result.getJSONObject(i).getString("createtimeStr");
									String replyNm=result.getJSONObject(i).getString("replyNm");
									// replyId is optional, so a missing key becomes 0 and is
									// stored as "0". A missing key read with getInt or getString
									// throws and ends the loop in the catch below.
									int replyId=result.getJSONObject(i).optInt("replyId");
									int bookId=result.getJSONObject(i).getInt("bookId");
									
									BookComentDynamicBean bean = new BookComentDynamicBean();
									
									// The bare picture name from headPic is joined onto the
									// server's member upload path.
									bean.setImg_headIcon("http://203.0.113.10:8085/book/upload/member/"+headIcon);
									bean.setContent(content);
									bean.setBook_id(bookId+"");
									bean.setMemberId(memberId+"");
									bean.setUser_name(memberNm);
									bean.setCommentId(commentId+"");
									bean.setTime(createtime);
									bean.setReplyNm(replyNm);
									bean.setReplyId(replyId+"");
									list.add(bean);
								}
								// The indicator stops before redrawing. showList writes the loaded
								// row count into the label, then the next line replaces it with
								// the server's total.
								lv.onRefreshComplete();
								showList();
								tv_content_num.setText("对本条评论的回复("+total+")");
								
							} else {
								lv.onRefreshComplete();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							lv.onRefreshComplete();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed load-more undoes its increment so the next pull-up asks for the
						// same page again; a failed refresh leaves pageNo at 1.
						if (loadMore) {
							pageNo--;
						}
						lv.onRefreshComplete();
					}
				});

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_comment_detail_iv_headicon:
			Intent intent=new Intent();
			intent.setClass(this, UserPersonalActivity.class);
			intent.putExtra("memberId", memberId);
			startActivity(intent);
			break;
		case R.id.activity_comment_detail_iv:
			// Resets the reply target to the comment from the intent before toggling the popup.
			commentId=tempCommentId;
			getPopupWindow();
			break;
		
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	
	
	private void showList() {
		
		// The first successful load creates the adapter with the list, the comment author's
		// memberId and the handler; later loads only notify it.
		if (adapter == null) {
			adapter = new CommentDetailAdapter(this, list,info_bean.getMemberId(),handler);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		tv_content_num.setText("对本条评论的回复("+list.size()+")");
	}
	
	
	
		private void getPopupWindow() {
		    // A popup that is showing is dismissed and dropped; otherwise a new one is built and
		    // shown, so nothing is reused between openings.
		    if (popupWindow != null && popupWindow.isShowing()) {
		      popupWindow.dismiss();
		      popupWindow=null;
		    } else {
		      initPopuptWindow();
		    }
		  }
		  
		  
		  protected void initPopuptWindow() {

		    View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_coment, null,
		        false);
		    // Full screen width and content height, focusable so the EditText can take input, with
		    // a fully transparent background drawable.
		    popupWindow = new PopupWindow(popupWindow_view, width,
		        ViewGroup.LayoutParams.WRAP_CONTENT, true);
		    ColorDrawable dw = new ColorDrawable(0x00);
		    popupWindow.setBackgroundDrawable(dw);
		    popupWindow.setFocusable(true);

		    popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		    popupWindow.setAnimationStyle(R.style.AnimationFade);

		    // Touches reaching the popup's root view dismiss it; returning false leaves the event
		    // unconsumed.
		    popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		        if (popupWindow != null && popupWindow.isShowing()) {
		          popupWindow.dismiss();
		          popupWindow=null;
		        }
		        return false;
		      }
		    });
		    pop_comment_edt = (EditText) popupWindow_view.findViewById(R.id.pop_comment_edt);
		    // The keyboard opens right away; addReply closes it after a successful post.
		    EditTextUtil.openKeybord(pop_comment_edt, this);
		    TextView pop_comment_tv = (TextView) popupWindow_view.findViewById(R.id.pop_comment_tv);
		    pop_comment_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					addReply();
				}
			});
		  }
		public void addReply() {
			// The text is read and trimmed only when the send text is tapped.
			String content=pop_comment_edt.getText().toString().trim();
			
			MyProgressDialog.dialogShow(this);
			
			lv.setRefreshing();
			String url = "http://203.0.113.10:8085//book/web/addReply";

			token = SharedPreUtils.getString("share_token");
			
			
			RequestParams params = new RequestParams();
			// This request carries the stored token along with the content and commentId.
			params.put("token", token);
			params.put("content", content);
			params.put("commentId", commentId);
			
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String str = new String(responseBody);
							
							try {
								MyProgressDialog.dialogHide();
								
								JSONObject info = new JSONObject(str);
								boolean state = info.getBoolean("state");
								// On success the server message is shown, the input is cleared and
								// its keyboard closed, the popup is dropped, and page one is
								// reloaded so the new reply and total appear.
								if (state) {

									Toast.makeText(CommentDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
									pop_comment_edt.setText("");
									EditTextUtil.closeKeybord(pop_comment_edt, CommentDetailActivity.this);
									popupWindow.dismiss();
									popupWindow=null;
									loadData(false);
								}else{
									// On a false state the indicator started above is stopped and
									// the server's message is shown, while the popup keeps its
									// text.
									lv.onRefreshComplete();
									Toast.makeText(CommentDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
								}
								
							} catch (JSONException e) {
								MyProgressDialog.dialogHide();
								e.printStackTrace();
								lv.onRefreshComplete();
								Toast.makeText(CommentDetailActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A network failure hides the dialog and stops the indicator without a
							// message, leaving the popup and text as they were.
							MyProgressDialog.dialogHide();
							lv.onRefreshComplete();
						}
					});

		}
		@Override
		protected void onResume() {
			// Reloads page one each time the activity comes to the foreground, including right
			// after onCreate.
			loadData(false);
			super.onResume();
		}
}
