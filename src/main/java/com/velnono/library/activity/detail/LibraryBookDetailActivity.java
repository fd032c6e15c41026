/*
 * Shows one book's detail screen: it first fills the cover and metadata from the launching
 * intent's extras, then replaces them with the server record fetched by book id or by ISBN. Three
 * tab fragments (basic info, ISBN-based reviews, reader comments) share one container and are
 * switched by hiding all of them and showing one. The server response from getBookDetail sets the
 * shared fields bookId_1, isbn, itemid and is_like, which the comment, count, reservation and
 * add/remove handlers read afterwards. Comment posting and counts therefore depend on a successful
 * detail load. For bookshelf entries, getBookStatus and chageBookStatus keep isGk and isTj in step
 * with the server, and onClick uses them to pick the next tp code. Sharing goes through the Umeng
 * share API, with results reported to umShareListener.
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
import com.velnono.library.activity.OrderBookActivity;
import com.velnono.library.bean.BooksBean;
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

/**
 * 图书详情
 */
public class LibraryBookDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView tv_name, tv_author, tv_publish_house, tv_publish_date,
			tv_isbn, tv_state;
	private ImageView iv_head;
	/**
	 * is_like mirrors whether the server reports the book on the user's shelf (countBookshelf ==
	 * 1); the like button uses it to choose between cancelBookshelf and addBookshelf.
	 */
	private boolean is_like = false, is_zan = false;
	/**
	 * popupWindow holds the comment input popup and popupWindow1 the share popup; each is set to
	 * null on dismissal so the matching get method rebuilds it on the next tap.
	 */
	private PopupWindow popupWindow,popupWindow1;
	private int width;
	private String token;
	private Intent intent;
	private EditText pop_comment_edt;
	private TextView book_detail_bar_like, book_detail_bar_zan,
			book_detail_bar_share, book_detail_bar_download,
			book_detail_bar_bookinfo, book_detail_bar_comment,
			book_detail_bar_comment1;
	private ImageView comment_iv, activity_top_iv_right;

	private ViewPager book_detail_bar_vp; // 内容区域
	private View book_detail_bar_bookinfo_v, book_detail_bar_comment_v,book_detail_bar_comment1_v;

	private FragmentManager fm;
	/**
	 * Built only when type == 1, in the order private, public, recommend; setBooksStatus addresses
	 * these three buttons by index 0, 1 and 2.
	 */
	private ArrayList<TextView> list_tv;
	// 书籍id
	private String bookId;
	/**
	 * Numeric book id returned by the server in getBookDetail; it stays 0 until that call
	 * succeeds, and comments and the reader-comment count are keyed by it.
	 */
	private int bookId_1;
	private String bookNm, pic, bsId, publish;
	private String publishDate, itemid, remo, isbn,author,id,title,img,
			book, publi_date, publi_house;
	/**
	 * Read from the "type" extra, -1 when absent; 1 shows the bookshelf status buttons, and any
	 * value other than -1 together with a non-empty bsId triggers getBookStatus.
	 */
	private int type;
	// 标签1--私藏 2--收藏 3--推荐
	private int tp;
	/**
	 * isGk defaults to 2, so before any status reply the book is drawn as private and tapping the
	 * public button sends tp 2; isTj stays 0 until the server supplies it.
	 */
	private int isGk = 2, isTj;

	/**
	 * Fixed order: index 0 basic info, 1 ISBN-based reviews, 2 reader comments; fragmentShow, the
	 * tab clicks and the casts in the response handlers all depend on these positions.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
	/**
	 * Reports each share outcome in a toast naming the platform; these callbacks are reached after
	 * onActivityResult forwards results to UMShareAPI.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(LibraryBookDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(LibraryBookDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(LibraryBookDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before setContentView so that initView can already use type when
		// deciding whether to show the status buttons.
		Intent data=getIntent();
		id=data.getStringExtra("id");
		bookNm=data.getStringExtra("title");
		author=data.getStringExtra("author");
		pic=data.getStringExtra("img");
		bsId=data.getStringExtra("bsId");
		publish=data.getStringExtra("publi_house");
		publishDate=data.getStringExtra("publi_date");
		isbn=data.getStringExtra("isbn");
		itemid=data.getStringExtra("itemid");
		// A missing "tp" or "type" extra becomes -1; the later checks on type depend on that
		// default.
		tp=data.getIntExtra("tp", -1);
		type=data.getIntExtra("type", -1);
		setContentView(R.layout.activity_book_detail);
		initView();
		initListener();
		// One Intent object is reused for every reservation launch from onClick.
		intent = new Intent();
		// The request is asynchronous, so showInfo runs first and displays the intent extras; the
		// server values overwrite them when the response arrives.
		getBookDetail();
		showInfo(); 
		// The status query needs a numeric bsId, because getBookStatus parses it with
		// Integer.parseInt.
		if(!TextUtils.isEmpty(bsId)&&type!=-1) {//如果是收藏图书
			getBookStatus();
		}
		

	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_book_detail);
		 activity_top_iv_right = (ImageView)
		 findViewById(R.id.activity_top_iv_right);
		 activity_top_iv_right.setVisibility(View.VISIBLE);
		iv_head = (ImageView) findViewById(R.id.book_detail_iv_1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_head
				.getLayoutParams();
		// The cover is sized from the screen width with integer division; on a 1080-pixel-wide
		// screen this gives a height of 360 and a width of 270.
		params.height = ScreenUtils.getScreenWidth(this) * 1 / 3;
		params.width = ScreenUtils.getScreenWidth(this) * 1 / 4;
		iv_head.setLayoutParams(params);
		tv_name = (TextView) findViewById(R.id.book_detail_tv_name);
		tv_author = (TextView) findViewById(R.id.book_detail_tv_author);
		tv_publish_house = (TextView) findViewById(R.id.book_detail_tv_publish_house);
		tv_publish_date = (TextView) findViewById(R.id.book_detail_tv_publish_date);
		tv_isbn = (TextView) findViewById(R.id.book_detail_tv_isbn);
		tv_state = (TextView) findViewById(R.id.book_detail_tv_state);
		activity_top_iv_right.setImageResource(R.drawable.img_home);
		book_detail_bar_like = (TextView) findViewById(R.id.book_detail_bar_like);
		book_detail_bar_zan = (TextView) findViewById(R.id.book_detail_bar_zan);
		book_detail_bar_share = (TextView) findViewById(R.id.book_detail_bar_share);
		book_detail_bar_download = (TextView) findViewById(R.id.book_detail_bar_download);
		book_detail_bar_bookinfo = (TextView) findViewById(R.id.book_detail_bar_bookinfo);
		book_detail_bar_comment = (TextView) findViewById(R.id.book_detail_bar_comment);
		book_detail_bar_bookinfo_v = findViewById(R.id.book_detail_bar_bookinfo_v);
		book_detail_bar_comment_v = findViewById(R.id.book_detail_bar_comment_v);
		book_detail_bar_comment1 = (TextView) findViewById(R.id.book_detail_bar_comment1);
		book_detail_bar_comment1_v = findViewById(R.id.book_detail_bar_comment1_v);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.book_detail_bar_comment1_lin);
		mLinearLayout.setVisibility(View.VISIBLE);
		comment_iv = (ImageView) findViewById(R.id.fragment_book_detail_comment_iv);
		// Only type 1 gets the private, public and recommend row; for any other type list_tv stays
		// null.
		if (type==1) {//收藏界面显示私藏、收藏、推荐
			findViewById(R.id.book_detail_bar_lin_bookcase_and_bookroom).setVisibility(View.VISIBLE);
			list_tv=new ArrayList<TextView>();
			list_tv.add((TextView) findViewById(R.id.book_detail_bar_tv_sicun));
			list_tv.add((TextView) findViewById(R.id.book_detail_bar_tv_collection));
			list_tv.add((TextView) findViewById(R.id.book_detail_bar_tv_tuijian));
			for (int i = 0; i < 3; i++) {
				list_tv.get(i).setOnClickListener(this);
			}
		}

		// The pager setup runs last in initView because fragmentShow(0) relies on the tab views
		// found above.
		InitViewPager();
	}

	/**
	 * Every control routes to this activity's onClick, which tells them apart by view id.
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_like).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_zan).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_share).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_download).setOnClickListener(this);
		findViewById(R.id.activity_book_detail_tv_status).setOnClickListener(
				this);

		comment_iv.setOnClickListener(this);
		book_detail_bar_bookinfo.setOnClickListener(this);
		book_detail_bar_comment.setOnClickListener(this);
		book_detail_bar_comment1.setOnClickListener(this);

	}

	/**
	 * Fills the header from intent extras only, without waiting for the network; getBookDetail
	 * later repeats the same assignments with server data.
	 */
	private void showInfo() {
		ImageLoaderUtil.DisplayImage(pic,
				iv_head, R.drawable.img_book_default);

		tv_name.setText(bookNm);
		tv_author.setText(author);
		tv_publish_house.setText(publish);
		tv_publish_date.setText(publishDate);
		tv_isbn.setText(isbn);

	}

	/**
	 * Single dispatcher for the header, action bar, tab, status and share popup buttons; the share
	 * buttons reach here because initPopuptWindow1 registers this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_book_detail_tv_status:// 预约
			
			// Reservation needs an itemid, which comes either from the intent or from getItemId
			// after the detail load; while it is empty the user only sees a toast.
			if(TextUtils.isEmpty(itemid)){
				Toast.makeText(this, "本书暂不能预约", Toast.LENGTH_SHORT).show();
				return;
			} 
			
			// With no stored token, CheckTokenUtil is called and OrderBookActivity is not opened.
			token = SharedPreUtils.getString("share_token", "");
			if ("".equals(token)) {
				CheckTokenUtil.CheckTokenUtil(this);
				return;
			}
			intent.setClass(this, OrderBookActivity.class);
			intent.putExtra("itemid", itemid);
			intent.putExtra("bookNm", bookNm);
			startActivity(intent);
			break;

		case R.id.fragment_book_detail_comment_iv:// 书评
			getPopupWindow();
			break;

		// is_like reflects the last detail response; both branches refresh it by calling
		// getBookDetail again when the server reports success.
		case R.id.book_detail_bar_like:// 喜欢
			if (is_like) {
				cancelBookshelf();
			} else {
				addBookshelf();
			}

			break;

		case R.id.book_detail_bar_zan:// 赞
			addBookPraise();
			break;

		case R.id.book_detail_bar_share:// 分享
			getPopupWindow1();
			break;

		// tp 1 asks the server to make the entry private.
		case R.id.book_detail_bar_tv_sicun:
			tp = 1;
			chageBookStatus();

			break;
		case R.id.book_detail_bar_tv_collection:

			// The public button toggles: if the entry is currently public (isGk == 1) it sends 5,
			// otherwise 2. For example, after a status reply of isGk 1, a tap sends tp 5.
			if (isGk == 1) {// 取消公开
				tp = 5;
			} else {
				tp = 2;
			}
			chageBookStatus();

			break;

		// The recommend button toggles the same way: isTj == 1 sends 4, otherwise 3.
		case R.id.book_detail_bar_tv_tuijian:
			if (isTj == 1) {// 取消推荐
				tp = 4;
			} else {
				tp = 3;
			}
			chageBookStatus();
			break;

		// Each tab click highlights its label and underline, shows the fragment at the matching
		// index, and shows the floating comment button only on the reader-comment tab.
		case R.id.book_detail_bar_bookinfo:// 基本信息
			comment_iv.setVisibility(View.GONE);
			setColor(book_detail_bar_bookinfo, book_detail_bar_bookinfo_v);
			fragmentShow(0);
			comment_iv.setVisibility(View.GONE);
			break;
		case R.id.book_detail_bar_comment:// 豆瓣评论
			setColor(book_detail_bar_comment, book_detail_bar_comment_v);
			fragmentShow(1);
			comment_iv.setVisibility(View.GONE);	
			break;
		case R.id.book_detail_bar_comment1:// 书友评论
			setColor(book_detail_bar_comment1, book_detail_bar_comment1_v);
			fragmentShow(2);
			comment_iv.setVisibility(View.VISIBLE);
			break;
		case R.id.share_pop_window_tv_1:
			shareOperate(1);
			break;
		case R.id.share_pop_window_tv_2:
			shareOperate(2);
			break;
		case R.id.share_pop_window_tv_3:
			shareOperate(3);
			break;
		case R.id.share_pop_window_tv_4:
			shareOperate(4);
			break;
		// The share popup is also nulled here so getPopupWindow1 builds a fresh one on the next
		// share tap.
		case R.id.share_pop_window_tv_cancle:
			popupWindow1.dismiss();
			popupWindow1 = null;
			break;

		case R.id.activity_top_lin_left:// 包含返回鍵
			finish();
			break;

		case R.id.activity_top_lin_right:// 包含图书馆
			finish();
			break;
		}
	}

	/**
	 * Creates the three tab fragments in the order listfragment relies on and shows index 0.
	 */
	private void InitViewPager() {

		listfragment.add(new BookDetailFragment(-1));
		listfragment.add(new BookDouBanCommentFragment(bookId, isbn, 1));
		listfragment.add(new BookCommentFragment(bookId_1, "", 1));

		fm = getSupportFragmentManager();
		useRestoredFragments(listfragment);
		fragmentShow(0);

	}

	// 对应显示fragment
	private void fragmentShow(int i) {

		// Every fragment is hidden in the same transaction, so after commit only fragment i is
		// visible.
		FragmentTransaction bt = fm.beginTransaction();
		for (int j = 0; j < listfragment.size(); j++) {
			bt.hide(listfragment.get(j));
			listfragment.get(j).onPause();
		}
		// A fragment is added to the container only on its first display, tagged with its index as
		// a string ("0", "1", "2"); later displays just show it again.
		if (listfragment.get(i).isAdded()) {
			listfragment.get(i).onResume();
		} else {
			bt.add(R.id.framlayout, listfragment.get(i), String.valueOf(i));
		}
		bt.show(listfragment.get(i));
		bt.commit(); 
		
		 // The reader-comment tab reloads its data with the current bookId_1 each time it is
		 // shown, so it reflects ids that arrived after the fragment was created.
		 if (i==2) {
			((BookCommentFragment) listfragment.get(2)).setData(bookId_1,1);
		}

	}

	/**
	 * Resets all three tab labels and underlines to their idle colors, then paints the chosen pair
	 * in the theme color.
	 */
	private void setColor(TextView tv, View v) {
		book_detail_bar_bookinfo.setTextColor(getResources().getColor(
				R.color.payment_type_color));
		book_detail_bar_comment.setTextColor(getResources().getColor(
				R.color.payment_type_color));
		book_detail_bar_comment1.setTextColor(getResources().getColor(
				R.color.payment_type_color));
		
		book_detail_bar_bookinfo_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment1_v.setBackgroundResource(R.color.bg_color);
		tv.setTextColor(getResources().getColor(R.color.thame_color));
		v.setBackgroundResource(R.color.thame_color);
	}

	/**
	 * Fetches the server record and updates the header, the like and praise buttons, and the tab
	 * fragments; it also runs again after each successful like, unlike or praise so those buttons
	 * reflect the new state.
	 */
	private void getBookDetail() {
		String token = SharedPreUtils.getString("share_token", "");
		String url = null;
		RequestParams params = new RequestParams();
		// With an id extra the lookup is by numeric book id, and id must be a decimal integer
		// string because Integer.parseInt throws otherwise.
		if (!TextUtils.isEmpty(id)) { 
			url = "http://203.0.113.1:8085//book/web/queryBookByBookId";
			params.put("token", token);
			params.put("bookId", Integer.parseInt(id));
		} else {
			// Without an id the book is looked up by ISBN, and the known metadata is sent along
			// with it; the token is added only when one is stored.
			url = "http://203.0.113.1:8085//book/web/queryBookByIsbn";
			if (!"".equals(token)) {
				params.put("token", token);
			}
			params.put("isbn", isbn);
			params.put("bookNm", bookNm);
			params.put("author", author);
			params.put("publish", publish);
			params.put("publishDate", publishDate);
			params.put("pic", pic); 
		}
		System.out.println("--params-->>" + url + "---url->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("--297string-->>" + string);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							// A response without a true "state" leaves the screen showing whatever
							// it already had.
							if (state) {
								bookNm = info.optString("bookNm", "");
								bookId_1 = info.optInt("bookId");
								author = info.optString("author", "");
								// These locals shadow the publish and publishDate fields, so the
								// fields keep their intent values while the text views show the
								// server values.
								String publish = info.optString("publish", "");
								String publishDate = info.optString(
										"publishDate", "");
								isbn = info.optString("isbn", "");
								((BookDouBanCommentFragment) listfragment.get(1)).setIsbn(isbn);
								pic = info.optString("pic", "");
								info.optString("userNm", "");
								info.optInt("userId");
								// remo is read with getString, so a response lacking it jumps to
								// the catch block and none of the view updates below are applied.
								remo = info.getString("remo");
								((BookDetailFragment) listfragment.get(0))
										.setRemo(remo);
								info.optInt("num", 1);
								int countPraise = info.optInt("countPraise", 0);
								int isPraise = info.optInt("isPraise", 0);
								int countBookshelf = info.optInt(
										"countBookshelf", 0);
								ImageLoaderUtil.DisplayImage(pic,
										iv_head, R.drawable.img_book_default);
								tv_name.setText(bookNm);
								tv_author.setText(author);
								tv_publish_house.setText(publish);
								tv_publish_date.setText(publishDate);
								tv_isbn.setText(isbn);

								// The praise button shows the count as plain text and is drawn
								// selected when isPraise is 1.
								book_detail_bar_zan.setText(countPraise + ""); // 按钮显示点赞数目
								boolean isSelected=false;
								if (isPraise == 1) { // 设置点赞按钮状态
									book_detail_bar_like.setText("取消添加");
									isSelected=true;
								} else {
									book_detail_bar_like.setText("添加");
									isSelected=false;
								}
								book_detail_bar_zan.setSelected(isSelected);
								//设置添加按钮状态
								if (countBookshelf == 1) {
									// Shelf membership (countBookshelf 1) decides the like
									// button's final label and its selected state, and stores the
									// result in is_like.
									book_detail_bar_like.setText("取消添加");
									is_like = true;
								} else {
									book_detail_bar_like.setText("添加");
									is_like = false;
								}

								book_detail_bar_like.setSelected(is_like);
								
								// Both counts run only after bookId_1 and isbn hold server values,
								// since their requests use those fields.
								BookClubcommentCount();
								commentCount();
								
								// An itemid missing from the intent is looked up by ISBN so that
								// reservation can work.
								if ("".equals(itemid) || itemid == null) {
									getItemId();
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
	 * Sends the praise for the intent's id; on success the detail is fetched again so the count
	 * and selection update, and the server's msg is shown in every parsed case.
	 */
	private void addBookPraise() {

		token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		String url = "http://203.0.113.1:8085//book/web/addBookPraise";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bookId", id);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						CheckTokenUtil.CheckTokenUtil(
								LibraryBookDetailActivity.this, statusCode,
								headers, responseBody);
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								getBookDetail();
							}

							Toast.makeText(LibraryBookDetailActivity.this,
									info.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						Toast.makeText(LibraryBookDetailActivity.this, "点赞失败",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	// 添加喜欢
	private void addBookshelf() {

		// Adds the book to the shelf by the intent's id; success re-runs getBookDetail, which
		// flips is_like and the button label.
		token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		String url = "http://203.0.113.1:8085//book/web/addBookshelf";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bookId", id);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						CheckTokenUtil.CheckTokenUtil(
								LibraryBookDetailActivity.this, statusCode,
								headers, responseBody);
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								getBookDetail();
							}
							Toast.makeText(LibraryBookDetailActivity.this,
									info.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						Toast.makeText(LibraryBookDetailActivity.this, "添加失败",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	// 取消添加
	private void cancelBookshelf() {

		// Unlike addBookshelf, this method checks for an empty token itself and stops with a login
		// prompt before sending anything.
		token = SharedPreUtils.getString("share_token", "");
		if ("".equals(token)) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String url = "http://203.0.113.1:8085//book/web/cancelBookshelf";
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("bookId", id);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								boolean state = info.optBoolean("state", false);
								if (state) {
									getBookDetail(); // 再次获取图书信息，改变状态

								}
								Toast.makeText(LibraryBookDetailActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {

							Toast.makeText(LibraryBookDetailActivity.this,
									"取消失败", Toast.LENGTH_SHORT).show();

						}
					});
		}

	}

	/**
	 * Toggles the comment popup: a second tap while it is showing closes it, otherwise a new one
	 * is built.
	 */
	private void getPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Builds the comment input popup across the full screen width at the bottom and opens the
	 * keyboard on its text field; the send button calls addReply.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_coment, null, false);
		width = ScreenUtils.getScreenWidth(this);

		popupWindow = new PopupWindow(popupWindow_view, width,
				LayoutParams.WRAP_CONTENT, true);
		// A fully transparent background is set on the window.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// A touch that reaches the popup's root view closes it; returning false lets the touch
		// continue to the view's own handling.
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

		pop_comment_edt = (EditText) popupWindow_view
				.findViewById(R.id.pop_comment_edt);
		EditTextUtil.openKeybord(pop_comment_edt, this);

		TextView pop_comment_tv = (TextView) popupWindow_view
				.findViewById(R.id.pop_comment_tv);

		pop_comment_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addReply();

			}
		});

	}

	/**
	 * Posts the trimmed text from the popup field against bookId_1 under a progress dialog; the
	 * dialog is hidden on success, on parse failure and on network failure.
	 */
	public void addReply() {
		String content=pop_comment_edt.getText().toString().trim();
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.1:8085//book/web/addComment";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content",content);
		params.put("bookId", bookId_1);
		System.out.println("---params379-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {
							MyProgressDialog.dialogHide();
							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							// After a successful post the reader-comment tab and its count are
							// refreshed, then the field is cleared, the keyboard closed and the
							// popup dismissed.
							if (state) {
								((BookCommentFragment) listfragment.get(2)).setData(bookId_1,1);
								BookClubcommentCount();
								
								Toast.makeText(LibraryBookDetailActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
								pop_comment_edt.setText("");
								EditTextUtil.closeKeybord(pop_comment_edt,
										LibraryBookDetailActivity.this);
								if (popupWindow != null) {
									popupWindow.dismiss();
									popupWindow = null;
								}
							} else {
								Toast.makeText(LibraryBookDetailActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							MyProgressDialog.dialogHide();
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						MyProgressDialog.dialogHide();
					}
				});
	}

	// 豆瓣评论数
	public void commentCount() {
		// Requests page 1 of the reviews for the current ISBN and uses only the response's "total"
		// for the second tab's label.
		String url = "http://203.0.113.1:8085//book/web/queryReviewsByIsbn";
		RequestParams params = new RequestParams();
		params.put("pageNo", 1);
		params.put("isbn", isbn);
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {

							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							if (state) {
								int total = info.getInt("total");
								book_detail_bar_comment.setText("豆瓣评论\u2000("
										+ total + ")");
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
	// 书友会评论数
		public void BookClubcommentCount() {
			// Same pattern as commentCount, keyed by bookId_1 instead of isbn; it runs after the
			// detail load and after each successful comment post.
			String url = "http://203.0.113.1:8085//book/web/queryCommentByBookId";
			RequestParams params = new RequestParams();
			params.put("pageNo", 1);
			params.put("bookId", bookId_1);
			System.out.println("---params-->>" + params);
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String str = new String(responseBody);
							try {

								JSONObject info = new JSONObject(str);
								boolean state = info.getBoolean("state");
								if (state) {
									int total = info.getInt("total");
									book_detail_bar_comment1.setText("书友会评论\u2000("
											+ total + ")");
								}

							} catch (JSONException e) {
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {

						}
					});
		}

	// 获取书籍状态 公开、推荐
	private void getBookStatus() {

		// Loads the public and recommend flags for the bookshelf entry bsId; the returned isGk and
		// isTj are stored in the fields that onClick reads to choose tp.
		String url = "http://203.0.113.1:8085//book/web/queryBookshelfByBsId";
		String token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(LibraryBookDetailActivity.this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bsId", Integer.parseInt(bsId));
		System.out.println("---params379-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						CheckTokenUtil.CheckTokenUtil(
								LibraryBookDetailActivity.this, statusCode,
								headers, responseBody);
						String str = new String(responseBody);
						try {

							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							if (state) {
								// getInt throws when either flag is missing, which lands in the
								// catch and keeps the earlier values.
								isGk = info.getInt("isGk");
								isTj = info.getInt("isTj");
								setBooksStatus(isGk, isTj);
							} else {
								Toast.makeText(LibraryBookDetailActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});

	}

	// 修改书籍状态 私藏、公开、推荐
	public void chageBookStatus() {
		// Sends the tp chosen in onClick for entry bsId; the response returns the updated flags,
		// so the buttons are redrawn from the server state rather than from tp.
		String url = "http://203.0.113.1:8085//book/web/updateBookshelfStatus";
		String token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(LibraryBookDetailActivity.this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bsId", Integer.parseInt(bsId));
		params.put("tp", tp);
		System.out.println("---params379-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						CheckTokenUtil.CheckTokenUtil(
								LibraryBookDetailActivity.this, statusCode,
								headers, responseBody);

						String str = new String(responseBody);
						try {
							JSONObject info = new JSONObject(str);
							boolean state = info.getBoolean("state");
							if (state) {
								isGk = info.getInt("isGk");
								isTj = info.getInt("isTj");

								setBooksStatus(isGk, isTj);

							} else {
								Toast.makeText(LibraryBookDetailActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});

	}

	/**
	 * Draws the three status buttons from the flags: isGk 2 highlights only the private button;
	 * otherwise the private button is dimmed and public and recommend are highlighted when their
	 * flag is 1. For example, isGk 1 with isTj 0 highlights public only.
	 */
	private void setBooksStatus(int isGk, int isTj) {
		if (isGk == 2) { // 私藏状态
			list_tv.get(0).setBackgroundResource(R.drawable.img_tv_shape_red);
			list_tv.get(0).setTextColor(
					getResources().getColor(R.color.book_sicun_selected));
			list_tv.get(1).setBackgroundResource(
					R.drawable.img_tv_shape_deep_gray);
			list_tv.get(2).setBackgroundResource(
					R.drawable.img_tv_shape_deep_gray);
		} else { // 非私藏状态
			list_tv.get(0).setBackgroundResource(
					R.drawable.img_tv_shape_light_gray);
			list_tv.get(0).setTextColor(
					getResources().getColor(R.color.book_sicun));
			if (isGk == 1) {
				list_tv.get(1)
						.setBackgroundResource(R.drawable.img_tv_shape_red);
			} else {
				list_tv.get(1).setBackgroundResource(
						R.drawable.img_tv_shape_deep_gray);
			}

			if (isTj == 1) {
				list_tv.get(2)
						.setBackgroundResource(R.drawable.img_tv_shape_red);
			} else {
				list_tv.get(2).setBackgroundResource(
						R.drawable.img_tv_shape_deep_gray);
			}
		}
	}

	// 根据isbn查询itemid
	private void getItemId() {
		// Looks up the reservable item for this ISBN in the library id stored in preferences; a
		// successful reply stores itemid, which the reservation check in onClick then accepts.
		String url = "http://203.0.113.1:8085//book/web/queryItemidByIsbn";
		String libId = SharedPreUtils.getString("library_id", "");
		RequestParams params = new RequestParams();
		params.put("isbn", isbn);
		params.put("libId", libId);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						CheckTokenUtil.CheckTokenUtil(
								LibraryBookDetailActivity.this, statusCode,
								headers, responseBody);
						String string = new String(responseBody);
						System.out.println("----123string-->>" + string);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								itemid = info.optString("itemid");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						Toast.makeText(LibraryBookDetailActivity.this, "取消失败",
								Toast.LENGTH_SHORT).show();

					}
				});

	}
	

	/**
	 * Toggles the share popup the same way getPopupWindow toggles the comment popup.
	 */
	private void getPopupWindow1() {
		if (null != popupWindow1 && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
			popupWindow1 = null;
		} else {
			initPopuptWindow1();
		}
	}
	protected void initPopuptWindow1() {
		
		width = ScreenUtils.getScreenWidth(this);
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.share_pop_window_dialog, null, false);
		// The share popup fills the screen height, so touches on its empty area reach the root
		// view's touch listener, which closes it.
		popupWindow1 = new PopupWindow(popupWindow_view, width,
				LayoutParams.MATCH_PARENT, true);
		
		ColorDrawable dw = new ColorDrawable(0x00000000);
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

		((TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_1))
				.setOnClickListener(this);
		((TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_2))
				.setOnClickListener(this);
		((TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_3))
				.setOnClickListener(this);
		((TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_4))
				.setOnClickListener(this);
		((TextView) popupWindow_view
				.findViewById(R.id.share_pop_window_tv_cancle))
				.setOnClickListener(this);
	}
	

	/**
	 * Maps the popup button index to a platform: 1 SHARE_MEDIA.WEIXIN, 2 WEIXIN_CIRCLE, 3 QQ, 4
	 * SINA; other indexes leave the platform null.
	 */
	public void shareOperate(int index) {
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
		} 
	
		// The shared content is the current title as text plus the cover URL as an image, both
		// taken from fields that getBookDetail may have updated.
		new ShareAction(this).setPlatform(temp).withText(bookNm).withMedia(new UMImage(this, pic)).setCallback(umShareListener).share();
    }


	/**
	 * Results from the platform apps are passed on to UMShareAPI, which then reports the outcome
	 * through umShareListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
