/*
 * Shows one book's detail screen and lets the user reserve, praise, shelve, comment on and share
 * it. onCreate reads the book fields from the launching Intent and displays them at once. It then
 * posts them to the server, and the response overwrites the display and sets bookId_1. bookId_1 is
 * the key sent by the praise, shelf, comment and comment-count requests, so those depend on
 * getBookDetail having succeeded first. Three tab fragments sit in a fixed-order list and are
 * switched by hide and show through one FragmentManager, while two popups take comment input and
 * the share-target choice.
 */
package com.velnono.library.activity.detail;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.OrderBookActivity;
import com.velnono.library.fragment.BookCommentFragment;
import com.velnono.library.fragment.BookDetailFragment;
import com.velnono.library.fragment.BookDouBanCommentFragment;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.EditTextUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//图书详情
public class LibraryBookOrderDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Book fields start as Intent extras; isbn is later replaced by the detail response, and
	 * itemid may be filled in by getItemId.
	 */
	private String id, author, publish, pic, isbn, bookNm, itemid, deviceid, deviceName,publishDate,book;
	/**
	 * is_like decides whether a tap on the like bar sends the cancel or the add request; both
	 * flags change only after a server reply with state true.
	 */
	private boolean is_like = false, is_zan = false;// 收藏 点赞
	private TextView activity_book_detail_tv_status, tv_name, tv_author, tv_publish_house, tv_publish_date, tv_isbn, tv_state;
	private ImageView iv_head,activity_top_iv_right;
	/**
	 * Index order is fixed: 0 book info, 1 the review tab keyed by isbn, 2 the book comment tab;
	 * fragmentShow and the casts in the response callbacks rely on these positions.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	private FragmentManager fm;
	private TextView book_detail_bar_like, book_detail_bar_zan, book_detail_bar_share, book_detail_bar_download, book_detail_bar_bookinfo, book_detail_bar_comment, book_detail_bar_comment1;
	private ImageView comment_iv;
	private View book_detail_bar_bookinfo_v, book_detail_bar_comment_v,book_detail_bar_comment1_v;
	private ViewPager book_detail_bar_vp;
	private String token;
	private Intent intent;
	/**
	 * popupWindow holds the comment input and popupWindow1 the share sheet; each is set to null
	 * when dismissed, so the toggle methods build a fresh popup on the next open.
	 */
	private PopupWindow popupWindow, popupWindow1;
	private EditText pop_comment_edt;
	private String bookId;
	/**
	 * Zero until the detail response sets it from "bookId"; every praise, shelf and comment
	 * request sends this value.
	 */
	private int bookId_1;
	/**
	 * Taken from the detail response and handed to the book info fragment.
	 */
	private String remo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before setContentView and initView because initView builds the
		// fragments, and the second one receives isbn in its constructor.
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		author = i.getStringExtra("author");// 作者
		bookNm = i.getStringExtra("title");// 书名
		pic = i.getStringExtra("img");// 图片
		publish = i.getStringExtra("publi_house");// 出版社
		publishDate = i.getStringExtra("publi_date");// 出版日期
		isbn = i.getStringExtra("isbn");// isbn号
		itemid = i.getStringExtra("itemid");// itemid
		deviceid = getIntent().getStringExtra("deviceid");
		deviceName = getIntent().getStringExtra("deviceName");
		setContentView(R.layout.activity_book_detail);
		initView();
		initListener();
		// One Intent is reused for every navigation in onClick. getBookDetail is asynchronous, so
		// showInfo first displays the Intent values and the response replaces them later.
		intent = new Intent();
		//初始化数据
		getBookDetail();
		//显示传入的图书信息
		showInfo();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_book_detail);
		activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);// 右
		activity_top_iv_right.setVisibility(View.VISIBLE);
		iv_head = (ImageView) findViewById(R.id.book_detail_iv_1);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) iv_head.getLayoutParams();
		// The cover is sized from the screen width using integer math: a 1080 px wide screen gives
		// a height of 1080*1/3 = 360 and a width of 1080*1/4 = 270.
		params.height=ScreenUtils.getScreenWidth(LibraryBookOrderDetailActivity.this)*1/3;
		params.width=ScreenUtils.getScreenWidth(LibraryBookOrderDetailActivity.this)*1/4;
		iv_head.setLayoutParams(params);
		tv_name = (TextView) findViewById(R.id.book_detail_tv_name);
		tv_author = (TextView) findViewById(R.id.book_detail_tv_author);
		tv_publish_house = (TextView) findViewById(R.id.book_detail_tv_publish_house);
		tv_publish_date = (TextView) findViewById(R.id.book_detail_tv_publish_date);
		tv_isbn = (TextView) findViewById(R.id.book_detail_tv_isbn);
		tv_state = (TextView) findViewById(R.id.book_detail_tv_state);
		activity_book_detail_tv_status = (TextView) findViewById(R.id.activity_book_detail_tv_status);
		// On this screen the status button always carries the reservation label, and its click
		// goes to the reservation branch of onClick.
		activity_book_detail_tv_status.setText("预约");
		activity_top_iv_right.setImageResource(R.drawable.img_home);
		book_detail_bar_like = (TextView) findViewById(R.id.book_detail_bar_like);// 喜欢
		book_detail_bar_zan = (TextView) findViewById(R.id.book_detail_bar_zan);// 点赞
		book_detail_bar_share = (TextView) findViewById(R.id.book_detail_bar_share);// 分享
		book_detail_bar_download = (TextView) findViewById(R.id.book_detail_bar_download);// 下载

		book_detail_bar_bookinfo = (TextView) findViewById(R.id.book_detail_bar_bookinfo);// 书籍信息
		book_detail_bar_comment = (TextView) findViewById(R.id.book_detail_bar_comment);// 评论
		book_detail_bar_bookinfo_v = findViewById(R.id.book_detail_bar_bookinfo_v);// 书籍信息底下线
		book_detail_bar_comment_v = findViewById(R.id.book_detail_bar_comment_v);// 评论底下线

		book_detail_bar_comment1 = (TextView) findViewById(R.id.book_detail_bar_comment1);// 书友评论
		book_detail_bar_comment1_v = findViewById(R.id.book_detail_bar_comment1_v);// 评论底下线
		LinearLayout book_detail_bar_comment1_lin=(LinearLayout) findViewById(R.id.book_detail_bar_comment1_lin);
		// The third tab's container is made visible so all three tabs can be picked here.
		book_detail_bar_comment1_lin.setVisibility(View.VISIBLE);

		comment_iv = (ImageView) findViewById(R.id.fragment_book_detail_comment_iv);// 加号
		// Builds the three fragments and shows tab 0; the comment plus icon starts out as the
		// layout defines it.
		InitViewPager();
	}

	/**
	 * Top bar, action bar, tabs and plus icon all route into onClick; the share sheet's items are
	 * wired later, when initPopuptWindow1 builds them.
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_like).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_zan).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_share).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_download).setOnClickListener(this);
		activity_book_detail_tv_status.setOnClickListener(this);
		book_detail_bar_bookinfo.setOnClickListener(this);
		book_detail_bar_comment.setOnClickListener(this);
		book_detail_bar_comment1.setOnClickListener(this);
		comment_iv.setOnClickListener(this);
	}

	/**
	 * Fills the header from Intent values only; the detail response overwrites the same views.
	 */
	private void showInfo() {
		ImageLoaderUtil.DisplayImage(pic, iv_head, R.drawable.img_book_default);
		tv_name.setText(bookNm);
		tv_author.setText(author);
		tv_publish_house.setText(publish);
		tv_publish_date.setText(publishDate);
		tv_isbn.setText(isbn);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the share_pop_window ids belong to views in the share popup,
		// which also register this activity as their listener.
		switch (v.getId()) {
		case R.id.activity_top_lin_left: // 返回
			finish();
			break;
		case R.id.activity_top_lin_right: // 主页
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.activity_book_detail_tv_status: // 预约
			//没有itemid，无法预约
			if (TextUtils.isEmpty(itemid)) {
				Toast.makeText(this, "本书暂不能预约", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty stored token counts as not logged in, and the tap is handed to
			// CheckTokenUtil instead of opening the order screen.
			token = SharedPreUtils.getString("share_token", "");
			if ("".equals(token)) {
				CheckTokenUtil.CheckTokenUtil(this);
			} else {
				// The reused intent carries the item id, title and device fields to
				// OrderBookActivity.
				intent.setClass(this, OrderBookActivity.class);
				intent.putExtra("itemid", itemid);
				intent.putExtra("bookNm", bookNm);
				intent.putExtra("deviceid", deviceid);
				intent.putExtra("deviceName", deviceName);
				startActivity(intent);
			}
			break;
		case R.id.fragment_book_detail_comment_iv:// 加号
			getPopupWindow();
			break;
		case R.id.book_detail_bar_like: // 收藏图书/取消收藏图书
			// The current is_like value picks the request; the flag itself flips only in that
			// request's success callback.
			if(is_like){
				cancelBookshelf();
			}else{
				addBookshelf();
			}
			break;
		case R.id.book_detail_bar_zan: // 点赞
			addBookPraise();
			break;
		case R.id.book_detail_bar_share: // 分享
			getPopupWindow1();
			break;
		case R.id.book_detail_bar_bookinfo: // 书籍信息
			setColor(book_detail_bar_bookinfo, book_detail_bar_bookinfo_v);
			fragmentShow(0);
			// The plus icon for writing a comment is shown just while the third tab is selected.
			comment_iv.setVisibility(View.GONE);
			break;
		case R.id.book_detail_bar_comment: // 评论
			setColor(book_detail_bar_comment, book_detail_bar_comment_v);
			fragmentShow(1);
			comment_iv.setVisibility(View.GONE);
			break;
		case R.id.book_detail_bar_comment1: // 书友评论
			setColor(book_detail_bar_comment1, book_detail_bar_comment1_v);
			fragmentShow(2);
			comment_iv.setVisibility(View.VISIBLE);
			break;
			//分享图片
		case R.id.share_pop_window_tv_1: // 微信好友 
			shareOperate(1);
			break;
		case R.id.share_pop_window_tv_2: // 微信朋友圈
			shareOperate(2);
			break;
		case R.id.share_pop_window_tv_3: // QQ
			shareOperate(3);
			break;
		case R.id.share_pop_window_tv_4: //新浪
			shareOperate(4);
			break;
		case R.id.share_pop_window_tv_cancle://取消
			popupWindow1.dismiss();
			// Nulling lets the next share tap build a new popup instead of reusing this one.
			popupWindow1 = null;
			break;
		default:
			break;
		}
	}

	// 初始化加载viewpager
	private void InitViewPager() {
		// Constructor arguments go to each fragment unchanged; bookId_1 is still zero at this
		// point, and the detail response passes the real id to fragment 2 later through setData.
		listfragment.add(new BookDetailFragment(-1));// 图书信息
		listfragment.add(new BookDouBanCommentFragment(bookId, isbn,1));// 豆瓣评论
		listfragment.add(new BookCommentFragment(bookId_1,"",1));// 评论
		fm = getSupportFragmentManager();
		// useRestoredFragments runs on the list before the first fragmentShow, which then shows
		// tab 0.
		useRestoredFragments(listfragment);
		fragmentShow(0);
	}
	// fragment切换
	private void fragmentShow(int option) {
		// Hides every fragment and calls its onPause directly. It then resumes the chosen one if
		// it is already attached, or adds it to R.id.framlayout tagged by index, so option 2 gets
		// tag "2"; fragments are attached lazily on first selection.
		FragmentTransaction bt = fm.beginTransaction();
		for (int i = 0; i < listfragment.size(); i++) {
			bt.hide(listfragment.get(i));
			listfragment.get(i).onPause();
		}
		if (listfragment.get(option).isAdded()) {
			listfragment.get(option).onResume();
		} else {
			bt.add(R.id.framlayout, listfragment.get(option), String.valueOf(option));
		}
		bt.show(listfragment.get(option));
		bt.commit();
	}

	/**
	 * Resets all three tab labels and underlines to the unselected colours, then gives the chosen
	 * pair the theme colour, so exactly one tab looks selected.
	 */
	private void setColor(TextView tv, View v) {
		book_detail_bar_bookinfo.setTextColor(getResources().getColor(R.color.payment_type_color));
		book_detail_bar_comment.setTextColor(getResources().getColor(R.color.payment_type_color));
		book_detail_bar_comment1.setTextColor(getResources().getColor(R.color.payment_type_color));
		book_detail_bar_bookinfo_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment1_v.setBackgroundResource(R.color.bg_color);
		tv.setTextColor(getResources().getColor(R.color.thame_color));
		v.setBackgroundResource(R.color.thame_color);
	}

	/*
	 * 方　法 名 : getBookDetail 功能描述 : 获取图书详情、点赞数和收藏状态
	 */
	private void getBookDetail() {
		// Posts the token and the Intent's book fields; the reply supplies the server's book id,
		// counts and this user's praise and shelf state.
		String url = "http://203.0.113.1:8085//book/web/queryBookByIsbn";
		String token = SharedPreUtils.getString("share_token", "");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("isbn", isbn);
		params.put("bookNm", bookNm);
		params.put("author", author);
		params.put("publish", publish);
		params.put("publishDate", publishDate);
		params.put("pic", pic);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			// Scoped to this one response; it records the praise state and drives the praise bar's
			// selected look.
			private boolean isSelected;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----string-->>"+string);
				try {
					JSONObject info = new JSONObject(string);
					// With state false or absent nothing on screen changes; malformed JSON is only
					// printed.
					boolean state = info.optBoolean("state", false);
					if (state) {
						//图片标题作者出版社出版时间isbn
						String bookNm = info.optString("bookNm", "");
						// optInt with no fallback yields 0 when "bookId" is missing, and that 0
						// then goes out with later requests.
						bookId_1 = info.optInt("bookId");
						String author = info.optString("author", "");
						String publish = info.optString("publish", "");
						String publishDate = info.optString("publishDate", "");
						// This assigns the field rather than a local, so the comment-count and
						// item-id requests send the server's isbn.
						isbn = info.optString("isbn", "");
						String pic = info.optString("pic", "");
						info.optString("userNm", "");
						info.optInt("userId");
						remo = info.optString("remo", "");
						info.optInt("num", 1);
						int countPraise = info.optInt("countPraise", 0);
						int isPraise = info.optInt("isPraise", 0);
						int countBookshelf = info.optInt("countBookshelf", 0);
						ImageLoaderUtil.DisplayImage(pic, iv_head, R.drawable.img_book_default);
						tv_name.setText(bookNm);
						tv_author.setText(author);
						// A blank publisher from the server falls back to the Intent's value; the
						// other fields are shown as returned, even if empty.
						if (TextUtils.isEmpty(publish) || publish.equals("")) {
							publish = LibraryBookOrderDetailActivity.this.publish;
						}
						tv_publish_house.setText(publish);
						tv_publish_date.setText(publishDate);
						tv_isbn.setText(LibraryBookOrderDetailActivity.this.isbn);
						book_detail_bar_zan.setText(countPraise + "");
						// This branch also sets the like text, but the shelf branch below runs
						// after it and wins. With isPraise 1 and countBookshelf 0, the praise bar
						// is selected and the like bar reads "添加".
						if (isPraise == 1) {
							book_detail_bar_like.setText("取消添加");
							isSelected = true;
						} else {
							book_detail_bar_like.setText("添加");
							isSelected = false;
						}
						book_detail_bar_zan.setSelected(isSelected);
						// 无记录
						if (countBookshelf==1) {
							book_detail_bar_like.setText("取消添加");
							is_like = true;
						} else {
							book_detail_bar_like.setText("添加");
							is_like = false;
						}
						// After this, the info fragment gets remo, fragment 2 gets bookId_1, and
						// both comment counts are requested, because those calls need the id and
						// isbn from this response.
						book_detail_bar_like.setSelected(is_like);
						((BookDetailFragment) listfragment.get(0)).setRemo(remo);
						((BookCommentFragment) listfragment.get(2)).setData(bookId_1, 1);
						//获取书友会评论数
						BookClubcommentCount(); 
						//获取豆瓣评论数
						commentCount(); 
						// The item id is looked up only when the Intent gave none, whether null or
						// empty.
						if("".equals(itemid)||itemid == null){
							getItemId();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 如果失败了
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { }
		});
	}

	/*
	 * 方　法 名 : addBookPraise 
	 * 功能描述 : 点赞 
	 */
	private void addBookPraise() {
		// Without a token no request is sent and CheckTokenUtil handles the login path.
		String token = SharedPreUtils.getString("share_token", "");
		if ("".equals(token)) {
			CheckTokenUtil.CheckTokenUtil(this);
		}else{
			String url = "http://203.0.113.1:8085//book/web/addBookPraise";
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("bookId", bookId_1);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The raw response goes to CheckTokenUtil before it is parsed here.
					CheckTokenUtil.CheckTokenUtil(LibraryBookOrderDetailActivity.this, statusCode, headers, responseBody);
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.optBoolean("state", false);
						if (state) {
							is_zan = true;
							book_detail_bar_zan.setSelected(is_zan);
							// Re-runs getBookDetail to reload the count and state from the server
							// instead of adding one locally.
							getBookDetail();
						}
						// getString throws when "msg" is absent; the catch below then prints the
						// error and no toast appears.
						Toast.makeText(LibraryBookOrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Toast.makeText(LibraryBookOrderDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/*
	 * 方　法 名 : addBookshelf 
	 * 功能描述 : 添加收藏
	 */
	private void addBookshelf() {
		String token = SharedPreUtils.getString("share_token", "");
		if ("".equals(token)) {
			CheckTokenUtil.CheckTokenUtil(this);
		}else{
			String url = "http://203.0.113.1:8085//book/web/addBookshelf";
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("bookId", bookId_1);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					CheckTokenUtil.CheckTokenUtil(LibraryBookOrderDetailActivity.this, statusCode, headers, responseBody);
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.optBoolean("state", false);
						if (state) {
							// Marks the book as shelved so the next like tap calls
							// cancelBookshelf.
							is_like = true;
							book_detail_bar_like.setSelected(is_like);
							book_detail_bar_like.setText("取消添加");
						}
						Toast.makeText(LibraryBookOrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Toast.makeText(LibraryBookOrderDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/*
	 * 方　法 名 : cancelBookshelf 
	 * 功能描述 : 取消收藏 
	 */
	private void cancelBookshelf() {
		String token = SharedPreUtils.getString("share_token", "");
		if ("".equals(token)) {
			CheckTokenUtil.CheckTokenUtil(this);
		}else{
			String url = "http://203.0.113.1:8085//book/web/cancelBookshelf";
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("bookId", bookId_1);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					CheckTokenUtil.CheckTokenUtil(LibraryBookOrderDetailActivity.this, statusCode, headers, responseBody);
					String string = new String(responseBody);
					try {
						JSONObject info = new JSONObject(string);
						boolean state = info.optBoolean("state", false);
						if (state) {
							// Marks the book as not shelved so the next like tap calls
							// addBookshelf again.
							is_like = false;
							book_detail_bar_like.setSelected(is_like);
							book_detail_bar_like.setText("添加");
						}
						Toast.makeText(LibraryBookOrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Toast.makeText(LibraryBookOrderDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/* 
	 * 方　法 名 : getItemId 
	 * 功能描述 : 获取itemId
	 */
	private void getItemId() {
		String url = "http://203.0.113.1:8085//book/web/queryItemidByIsbn";
		// The library id comes from stored preferences and is sent with the isbn; an empty default
		// is still sent.
		String libId = SharedPreUtils.getString("library_id", "");
		RequestParams params = new RequestParams();
		params.put("isbn", isbn);
		params.put("libId", libId);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(LibraryBookOrderDetailActivity.this, statusCode, headers, responseBody);
				String string = new String(responseBody);
				System.out.println("----123string-->>"+string);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);
					if (state) {
						// optString with no fallback gives "" when the key is absent, so the
						// reservation tap would still show the cannot-reserve toast.
						itemid = info.optString("itemid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(LibraryBookOrderDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/* 
	 * 方　法 名 : getPopupWindow 
	 * 功能描述 : 添加评论
	 */
	private void getPopupWindow() {
		// Acts as a toggle: a visible popup is closed and dropped, otherwise a new one is built.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}

	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_coment, null, false);
		int width = ScreenUtils.getScreenWidth(this);
		// The popup spans the screen width and is focusable so the EditText inside can take
		// keyboard input.
		popupWindow = new PopupWindow(popupWindow_view, width, LayoutParams.WRAP_CONTENT, true);
		// A colour of 0 gives a fully transparent background behind the popup content.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
	    popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setFocusable(true);
		// A touch reaching the root view dismisses the popup; returning false lets the event keep
		// dispatching.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		pop_comment_edt = (EditText) popupWindow_view.findViewById(R.id.pop_comment_edt);
		// Opens the soft keyboard on the input right away so the user can type without tapping it.
		EditTextUtil.openKeybord(pop_comment_edt, this);
		((TextView) popupWindow_view.findViewById(R.id.pop_comment_tv)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//回复
				addReply();
			}
		});
	}

	public void addReply() {
		// The text is trimmed before sending; the popup must have been built first, since
		// pop_comment_edt is set only in initPopuptWindow.
		String content = pop_comment_edt.getText().toString().trim();
		String url = "http://203.0.113.1:8085//book/web/addComment";
		String token = SharedPreUtils.getString("share_token", "");
		if ("".equals(token)) {
			CheckTokenUtil.CheckTokenUtil(this);
		} else {
			// The progress dialog is hidden in each path that follows: success, JSON error and
			// failure.
			MyProgressDialog.dialogShow(this);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("content", content);
			params.put("bookId", bookId_1);
			HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						MyProgressDialog.dialogHide();
						JSONObject info = new JSONObject(str);
						// getBoolean throws on a missing "state", which ends in the catch with the
						// dialog hidden. On success it refreshes fragment 2, re-counts comments,
						// clears the input, closes the keyboard and dismisses the popup.
						if (info.getBoolean("state")) {
							((BookCommentFragment) listfragment.get(2)).setData(bookId_1,1);
							// 评论数
							BookClubcommentCount();
							Toast.makeText(LibraryBookOrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
							pop_comment_edt.setText("");
							EditTextUtil.closeKeybord(pop_comment_edt, LibraryBookOrderDetailActivity.this);
							popupWindow.dismiss();
							popupWindow = null;
						} else {
							Toast.makeText(LibraryBookOrderDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						MyProgressDialog.dialogHide();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					MyProgressDialog.dialogHide();
				}
			});
		}

	}

	// 豆瓣评论条数
	public void commentCount() {
		String url = "http://203.0.113.1:8085//book/web/queryReviewsByIsbn";
		RequestParams params = new RequestParams();
		// Requests the first page keyed by isbn; only the response's "total" is used, to label the
		// second tab.
		params.put("pageNo", 1);
		params.put("isbn", isbn);
		System.out.println("--703-params-->>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					if (info.getBoolean("state")) {
						int total = info.getInt("total");
						book_detail_bar_comment.setText("豆瓣评论\u2000(" + total + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) { }
		});
	}

	// 书友会评论条数
	public void BookClubcommentCount() {
		String url = "http://203.0.113.1:8085//book/web/queryCommentByBookId";
		RequestParams params = new RequestParams();
		// Keyed by bookId_1, so the count is meaningful only after the detail response has set it.
		params.put("bookId", bookId_1);
		params.put("pageNo", 1);
		System.out.println("---741params-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					if (info.getBoolean("state")) {
						int total = info.getInt("total");
						book_detail_bar_comment1.setText("书友会评论\u2000(" + total + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	/* 
	 * 方　法 名 : getPopupWindow1 
	 * 功能描述 : 分享 
	 */
	private void getPopupWindow1() {
		// Same toggle pattern as the comment popup, applied to the share sheet.
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
			popupWindow1 = null;
		} else {
			initPopuptWindow1();
		}
	}
	protected void initPopuptWindow1() {
		int width = ScreenUtils.getScreenWidth(this);// 宽度
		View popupWindow_view = getLayoutInflater().inflate(R.layout.share_pop_window_dialog, null, false);
		// A full-height popup makes taps outside the sheet content land on its root, which the
		// touch listener below uses to dismiss it.
		popupWindow1 = new PopupWindow(popupWindow_view, width, LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow1.setBackgroundDrawable(dw);
		popupWindow1.setFocusable(true);
		popupWindow1.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		popupWindow1.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow1 != null && popupWindow1.isShowing()) {
					popupWindow1.dismiss();
					popupWindow1 = null;
				}
				return false;
			}
		});
		TextView share_pop_window_tv_1 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_1);
		TextView share_pop_window_tv_2 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_2);
		TextView share_pop_window_tv_3 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_3);
		TextView share_pop_window_tv_4 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_4);
		TextView share_pop_window_tv_cancle = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_cancle);
		// All share items feed this activity's onClick, which maps them to shareOperate indexes 1
		// to 4 or closes the sheet.
		share_pop_window_tv_1.setOnClickListener(this);
		share_pop_window_tv_2.setOnClickListener(this);
		share_pop_window_tv_3.setOnClickListener(this);
		share_pop_window_tv_4.setOnClickListener(this);
		share_pop_window_tv_cancle.setOnClickListener(this);
	}

	/* 
	 * 功能描述 : 友盟分享
	 */
	public void shareOperate(int index) {
		// Indexes 1 to 4 map to WEIXIN, WEIXIN_CIRCLE, QQ and SINA; any other index leaves temp
		// null and passes it on unchanged.
		SHARE_MEDIA temp = null;
		switch (index) {
		case 1:
			temp = SHARE_MEDIA.WEIXIN;
			break;
		case 2:
			temp = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case 3:
			temp = SHARE_MEDIA.QQ;
			break;
		case 4:
			temp = SHARE_MEDIA.SINA;
			break;
		default:
			break;
		}
		// Shares the book title as text and the cover from the pic URL as the image, reporting the
		// outcome to umShareListener.
		new ShareAction(this).setPlatform(temp)
				.withText(bookNm)
				.withMedia(new UMImage(this, pic))
				.setCallback(umShareListener)
				.share();

	}
	/**
	 * Each callback shows a toast with the platform name and whether sharing succeeded, failed or
	 * was cancelled.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(LibraryBookOrderDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(LibraryBookOrderDetailActivity.this,platform+" 分享失败啦",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(LibraryBookOrderDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	// 这里的代码必须要在activity页面里重写onActivityResult方法 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI so that it receives the results of the
		// share screens it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
