/*
 * Shows one book-city e-book's details, fetched by posting the intent's id with the saved token.
 * From this screen the user can add the book to or remove it from the shelf, praise it, put it in
 * the local shopping cart, share it, and switch between a description tab and a comment tab.
 * onCreate reads the extras and then starts up to three requests: book detail, comment total and,
 * for shelf entries, shelf status. Their callbacks run on the main thread and fill views bound by
 * initView. They also set shared state (is_like, is_zan, isGk, isTj), which onClick reads to
 * choose the next request. The two tabs are fragments in listfragment, swapped by hide/show, and
 * the share sheet is a PopupWindow whose buttons route back into onClick.
 */
package com.velnono.library.activity.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.refund.ShopCartActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.fragment.BookCommentFragment;
import com.velnono.library.fragment.BookDetailFragment;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.util.ShoppingCartUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城电子书详情类，包括：书籍简介，相似推荐书籍信息，评论展示列表等等。添加书籍到个人书架。
 */
public class BookCityEBookDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Book id from the intent; InitViewPager and commentCount parse it with Integer.parseInt, so
	 * it must be a decimal integer string.
	 */
	private String id;
	private TextView activity_book_detail_bookcity_tv_order;
	/**
	 * When non-empty and type is not -1, onCreate queries the shelf status; getBookStatus and
	 * chageBookStatus parse it as an int.
	 */
	private String bsId;// 书架表id
	private ImageView iv_head, iv;
	private TextView tv_name, tv_read, tv_author, tv_publish_house, tv_isbn, tv_price, tv_old_price, tv_publish_seller;
	private LinearLayout lin_bottom;
	private TextView book_detail_bar_like, book_detail_bar_zan, book_detail_bar_share, book_detail_bar_download,
			book_detail_bar_bookinfo,book_detail_bar_comment;
	private View book_detail_bar_bookinfo_v,book_detail_bar_comment_v;
	/**
	 * Local copies of the server's shelf and praise state: is_like picks add or cancel on the next
	 * click, and is_zan stops a second praise request.
	 */
	private boolean is_like = false, is_zan = false;
	/**
	 * pic and bookNm stay null until the detail request succeeds; shareOperate reads them for the
	 * share content.
	 */
	private String pic, bookNm, remo, token, bookId;
	/**
	 * Null until the detail request succeeds; the add-to-cart click does nothing while it is null.
	 */
	BooksBean bookBean;
	/**
	 * Index 0 must be the detail fragment and index 1 the comment fragment, because getBookDetail
	 * casts index 0 and the tab clicks show 0 or 1.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	private FragmentManager fm;
	private PopupWindow popupWindow;
	/**
	 * tp starts as the intent's "tp" extra (-1 if absent) and is copied into recommended books.
	 * The folder buttons then overwrite it with the code sent to updateBookshelfStatus. isTj
	 * starts at 0.
	 */
	private int tp, type,isTj;
	private WindowManager wm;
	private int width;
	/**
	 * Starts at 2, so before the status arrives a collection click sends tp 2 and setBooksStatus
	 * would paint the first button red.
	 */
	private int isGk=2;//默认失存

	/**
	 * Built only when type is 1; setBooksStatus indexes it 0 to 2 in the order sicun, collection,
	 * tuijian.
	 */
	private ArrayList<TextView> list_tv;// 文件夹按钮视图
	private ImageView activity_top_iv_right;
	/**
	 * Created once in onCreate and reused for each shopping-cart launch.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		id = data.getStringExtra("id");
		tp = data.getIntExtra("tp", -1);
		type = data.getIntExtra("type", -1);
		bsId = data.getStringExtra("bsId");

		setContentView(R.layout.activity_book_detail_bookcity);
		// Must run before commentCount, which parses bookId.
		setBookId();// 设置id
		// Called before initView: the response callback writes to the views and to listfragment.
		// It runs on the main looper after onCreate returns, by which time initView has filled
		// them.
		getBookDetail();
		initView();
		initListener();
		commentCount();
		//如果是书架上的电子书，需要获取书的状态
		if(!TextUtils.isEmpty(bsId)&&type!=-1){
			getBookStatus();
		}

		intent = new Intent();

	}

	/**
	 * 设置书籍ID（注：ID不同，会影响书籍的信息展示）
	 */
	public void setBookId() {

		// bookId is only a copy of id here; commentCount reads it.
		bookId = id;
	}

	private void initView() {

		((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_book_detail);
		activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
		activity_top_iv_right.setImageResource(R.drawable.img_shopping_cart_default);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		iv_head = (ImageView) findViewById(R.id.activity_book_detail_bookcity_iv_1);
		// The cast requires the cover's parent to be a LinearLayout. Integer arithmetic sizes it
		// from screen width: on a 1080 px screen the cover is 270 wide by 360 high.
		LayoutParams params = (LayoutParams) iv_head.getLayoutParams();
		params.height = ScreenUtils.getScreenWidth(this) * 1 / 3;
		params.width = ScreenUtils.getScreenWidth(this) * 1 / 4;
		iv_head.setLayoutParams(params);
		tv_name = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_name);
		tv_read = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_read);
		tv_read.setVisibility(View.VISIBLE);
		tv_author = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_author);
		tv_publish_house = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_publish_house);
		tv_isbn = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_isbn);
		tv_publish_seller = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_seller);
		tv_price = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_price);
		tv_old_price = (TextView) findViewById(R.id.activity_book_detail_bookcity_tv_old_price);
		// setFlags replaces all paint flags with strike-through alone, so the old price is drawn
		// crossed out.
		tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		book_detail_bar_like = (TextView) findViewById(R.id.book_detail_bar_like);
		book_detail_bar_zan = (TextView) findViewById(R.id.book_detail_bar_zan);
		book_detail_bar_share = (TextView) findViewById(R.id.book_detail_bar_share);
		book_detail_bar_download = (TextView) findViewById(R.id.book_detail_bar_download);
		book_detail_bar_download.setVisibility(View.VISIBLE);
		book_detail_bar_bookinfo = (TextView) findViewById(R.id.book_detail_bar_bookinfo);
		book_detail_bar_comment = (TextView) findViewById(R.id.book_detail_bar_comment);
		book_detail_bar_bookinfo_v = findViewById(R.id.book_detail_bar_bookinfo_v);
		book_detail_bar_comment_v = findViewById(R.id.book_detail_bar_comment_v);
		lin_bottom = (LinearLayout) findViewById(R.id.activity_book_detail_bookcity_lin_bottom);
		
		
		((TextView) findViewById(R.id.activity_book_detail_bookcity_tv_buy_now)).setText("订阅");


		
		//设置文件夹按钮显示与赋值
		if(type==1){
			findViewById(R.id.book_detail_bar_lin_bookcase_and_bookroom).setVisibility(View.VISIBLE);
			list_tv = new ArrayList<TextView>();
			list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_sicun));
			list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_collection));
			list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_tuijian));
			for(int i=0;i<3;i++){
				list_tv.get(i).setOnClickListener(this);
			}
		}

		// Runs after the views are bound, so the detail tab is shown first.
		InitViewPager();
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_like).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_zan).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_share).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_lin_download).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_lin_download).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).setOnClickListener(this);
		findViewById(R.id.activity_book_detail_bookcity_tv_buy_now).setOnClickListener(this);
		book_detail_bar_bookinfo.setOnClickListener(this);
		book_detail_bar_comment.setOnClickListener(this);
	}

	private void getBookDetail() {
		String url = "http://203.0.113.1:8085//book/web/queryBookById";
		// An empty string is sent as the token when none is saved.
		token = SharedPreUtils.getString("share_token", "");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// A false or missing state leaves every view unchanged and shows no message.
					boolean state = info.optBoolean("state", false);
					if (state) {
						bookNm = info.optString("bookNm", "");
						String bookId = info.optString("bookId", "");
						String author = info.optString("author", "");
						String publish = info.optString("publish", "");
						String isbn = info.optString("isbn", "");
						// The cover URL is the upload path plus the server's file name; the same
						// prefix is used for each recommended book.
						pic = "http://203.0.113.1:8085/book/upload/book/" + info.optString("pic", "");
						String userNm = info.optString("userNm", "");
						int userId = info.optInt("userId");
						double price = info.optDouble("price");
						double oldPrice = info.optDouble("oldPrice");
						// Unlike the opt calls, getString throws when remo is missing. The catch
						// below then skips every view update, although bookNm and pic are already
						// assigned.
						remo = info.getString("remo");
						int countPraise = info.optInt("countPraise", 0);
						int isPraise = info.optInt("isPraise", 0);
						int countBookshelf = info.optInt("countBookshelf", 0);
						// Only a count of exactly 1 marks the book as on the shelf; 0 or any other
						// value counts as not added.
						is_like = countBookshelf == 1 ? true : false;

						ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();

						// getJSONArray also throws when rows is missing, which leads to the same
						// skipped update as a missing remo.
						JSONArray rows = info.getJSONArray("rows");
						if (rows != null) {
							for (int i = 0; i < rows.length(); i++) {
								JSONObject object = rows.getJSONObject(i);
								BooksBean booksBean = new BooksBean();
								booksBean.setId(object.optString("id"));
								booksBean.setBook_name(object.optString("bookNm"));
								booksBean.setImgUrl("http://203.0.113.1:8085/book/upload/book/" + object.optString("pic"));
								// Each recommended book carries the current tp field, not a value
								// from the server.
								booksBean.setTp(tp);
								bookList.add(booksBean);
							}
						}

						ImageLoaderUtil.DisplayImage(pic, iv_head, R.drawable.img_book_default);
						tv_name.setText(bookNm);
						tv_author.setText(author);
						tv_publish_house.setText(publish);
						tv_publish_seller.setText(userNm);
						tv_isbn.setText(isbn);
						DecimalFormat decimalFormat = new DecimalFormat("#.00");

						// The price is shown by plain double concatenation, e.g. 12.5 gives
						// "￥12.5" and 12 gives "￥12.0". The old price uses "#.00", so 12.5 gives
						// "￥12.50" and 0.5 gives "￥.50".
						tv_price.setText("￥" + price);
						tv_old_price.setText("￥" + decimalFormat.format(oldPrice));
						// A zero or negative old price hides the struck-through label.
						if (oldPrice <= 0) {
							tv_old_price.setVisibility(View.GONE);
						}
						book_detail_bar_zan.setText(countPraise + "");
						// Any non-zero isPraise counts as already praised, which disables further
						// praise clicks.
						is_zan = isPraise != 0;
						if (isPraise == 0) {
							book_detail_bar_zan.setSelected(false);
						} else {
							book_detail_bar_zan.setSelected(true);
						}

						((BookDetailFragment) listfragment.get(0)).setRemo(remo);
						((BookDetailFragment) listfragment.get(0)).setSimilarRecommendation(bookList);

						// The label names the action the next click performs: cancel when already
						// added, add otherwise.
						if (is_like) {
							book_detail_bar_like.setText("取消添加");

						} else {
							book_detail_bar_like.setText("添加");
						}
						book_detail_bar_like.setSelected(is_like);

						// The cart bean takes the server's bookId (the local variable above), not
						// the intent id. Prices are stored as double strings such as "12.5", with
						// a quantity of "1" per add.
						bookBean = new BooksBean();
						bookBean.setId(bookId);
						bookBean.setBook_name(bookNm);
						bookBean.setBookAuthor(author);
						bookBean.setPublish(publish);
						bookBean.setIsbn(isbn);
						bookBean.setImgUrl(pic);
						bookBean.setUntiprice(price + "");
						bookBean.setOldPrice(oldPrice + "");
						bookBean.setUserNm(userNm);
						bookBean.setUserId(userId);
						bookBean.setBookNum("1");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 给书籍点赞请求接口
	 */
	private void addBookPraise() {
		String url = "http://203.0.113.1:8085//book/web/addBookPraise";
		token = SharedPreUtils.getString("share_token", "");
		// Checked with the saved token before posting, then again with the response in onSuccess.
		CheckTokenUtil.CheckTokenUtil(this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bookId", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(BookCityEBookDetailActivity.this, statusCode, headers, responseBody);
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);
					// On success the count is bumped from the displayed label rather than
					// refetched, e.g. "7" becomes "8". A non-numeric label is swallowed and left
					// unchanged.
					if (state) {
						is_zan = true;
						book_detail_bar_zan.setSelected(is_zan);
						try {
							int zanNum = Integer.parseInt(book_detail_bar_zan.getText().toString().trim());
							book_detail_bar_zan.setText(zanNum + 1 + "");
						} catch (Exception e) {
						}
					}
					// The server's msg is shown whether or not state was true; if msg is missing,
					// getString throws and no toast appears.
					Toast.makeText(BookCityEBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only transport failures reach here; a false state is reported through the msg
				// toast instead.
				Toast.makeText(BookCityEBookDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 添加到书架接口
	 */
	private void addBookshelf() {
		String url = "http://203.0.113.1:8085//book/web/addBookshelf";
		token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bookId", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(BookCityEBookDetailActivity.this, statusCode, headers, responseBody);
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);
					// Only a true state flips is_like, so the next click sends cancelBookshelf.
					if (state) {
						is_like = true;
						book_detail_bar_like.setSelected(is_like);
						book_detail_bar_like.setText("取消添加");
					}
					Toast.makeText(BookCityEBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BookCityEBookDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 从书架移除接口
	 */
	private void cancelBookshelf() {

		String url = "http://203.0.113.1:8085//book/web/cancelBookshelf";
		token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bookId", id);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(BookCityEBookDetailActivity.this, statusCode, headers, responseBody);
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);
					// Mirrors addBookshelf: on success the next click adds again.
					if (state) {
						is_like = false;
						book_detail_bar_like.setSelected(is_like);
						book_detail_bar_like.setText("添加");
					}
					Toast.makeText(BookCityEBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BookCityEBookDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// One handler serves both the activity's views and the share popup's buttons, since both
		// register this listener.
		switch (v.getId()) {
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
		case R.id.share_pop_window_tv_cancle:
			// Nulled after dismissing so getPopupWindow builds a fresh popup next time.
			popupWindow.dismiss();
			popupWindow = null;
			break;
		case R.id.activity_book_detail_bookcity_tv_add_cart:// 添加购物车
			// Ignored until the detail response has built bookBean.
			if (bookBean == null) {
				break;
			}
			ShoppingCartUtil.addShopingCart(bookBean);
			// The toast is shown without checking any result from the cart utility.
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.book_detail_bar_like:
			if (is_like) {
				cancelBookshelf();
			} else {
				addBookshelf();
			}
			break;
		case R.id.book_detail_bar_zan:
			// Praise can only be added; once is_zan is true, further clicks do nothing.
			if (!is_zan) {
				addBookPraise();
			}
			break;

		case R.id.book_detail_bar_share:
			getPopupWindow();
			break;
		case R.id.book_detail_bar_tv_sicun:
			// Each folder button sets tp, then posts it with bsId; the server's reply repaints the
			// buttons.
			tp = 1;
			chageBookStatus();
			break;
		case R.id.book_detail_bar_tv_collection:
			// Toggle by current state: with isGk 1 the click sends 5, otherwise 2. With the
			// default isGk of 2, the first click sends 2.
			tp = isGk == 1 ? 5 : 2;
			chageBookStatus();
			break;
		case R.id.book_detail_bar_tv_tuijian:
			// Same toggle on isTj: 1 sends 4, anything else (default 0) sends 3.
			tp = isTj == 1 ? 4 : 3;
			chageBookStatus();
			break;
		case R.id.book_detail_bar_bookinfo:
			setColor(book_detail_bar_bookinfo, book_detail_bar_bookinfo_v);
			// The bottom bar is visible only on the detail tab and hidden on the comment tab.
			lin_bottom.setVisibility(View.VISIBLE);
			fragmentShow(0);
			break;
		case R.id.book_detail_bar_comment:
			setColor(book_detail_bar_comment, book_detail_bar_comment_v);
			lin_bottom.setVisibility(View.GONE);
			fragmentShow(1);
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:
			// Reuses the intent created in onCreate, only setting its target class.
			intent.setClass(this, ShopCartActivity.class);
			startActivity(intent);
			break;



		default:
			break;
		}
	}

	/**
	 * 初始化选项卡
	 */
	private void InitViewPager() {

		listfragment.add(new BookDetailFragment(1));
		// The comment fragment receives id parsed as an int, so a non-numeric id fails here during
		// onCreate.
		listfragment.add(new BookCommentFragment(Integer.parseInt(id), "", 3));
		fm = getSupportFragmentManager();

		fm = getSupportFragmentManager();
		useRestoredFragments(listfragment);
		fragmentShow(0);
	}

	/**
	 * 控制fragment显示
	 * 
	 * @param index
	 */
	private void fragmentShow(int index) {
		// Every fragment is hidden and paused by a direct onPause call. The chosen one is resumed
		// if already added, or added with its index as tag ("0" or "1"), then shown, all in one
		// commit.
		FragmentTransaction bt = fm.beginTransaction();
		for (int i = 0; i < listfragment.size(); i++) {
			bt.hide(listfragment.get(i));
			listfragment.get(i).onPause();
		}

		if (listfragment.get(index).isAdded()) {
			listfragment.get(index).onResume();
		} else {
			bt.add(R.id.framlayout, listfragment.get(index), String.valueOf(index));
		}

		bt.show(listfragment.get(index));
		bt.commit();

	}

	/**
	 * 切换选项卡文字与指示条颜色
	 * 
	 * @param tv
	 * @param v
	 */
	private void setColor(TextView tv, View v) {
		// Both tabs are first reset to the inactive text color and bar background, then only the
		// passed pair is highlighted; this assumes exactly these two tabs.
		book_detail_bar_bookinfo.setTextColor(getResources().getColor(R.color.payment_type_color));
		book_detail_bar_comment.setTextColor(getResources().getColor(R.color.payment_type_color));
		book_detail_bar_bookinfo_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment_v.setBackgroundResource(R.color.bg_color);
		tv.setTextColor(getResources().getColor(R.color.thame_color));
		v.setBackgroundResource(R.color.thame_color);
	}

	/**
	 *  获取全部评论
	 */
	public void commentCount() {

		String url = "http://203.0.113.1:8085//book/web/queryCommentByBookId";
		RequestParams params = new RequestParams();
		// Only page 1 is requested; just its total is used, to label the comment tab.
		params.put("pageNo", 1);// 页数
		params.put("bookId", Integer.parseInt(bookId));
		System.out.println("---params-->>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					// getBoolean and getInt throw on missing keys, which leaves the tab label as
					// it was.
					if (info.getBoolean("state")) {
							int total = info.getInt("total");
							book_detail_bar_comment.setText("评论\u2000("+total+")");
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	
	private void getBookStatus() {
		String url = "http://203.0.113.1:8085//book/web/queryBookshelfByBsId";
		String token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		// bsId must be a decimal integer string; onCreate only calls this when it is non-empty.
		params.put("bsId", Integer.parseInt(bsId));
		System.out.println("---params379-->>bsId=" + bsId);

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(BookCityEBookDetailActivity.this, statusCode, headers, responseBody);
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					// On a true state both flags are stored in the fields the folder clicks read,
					// then repainted; otherwise the server's msg is shown.
					if (info.getBoolean("state")) {

						// isGk is stored before isTj is read, so a missing isTj leaves isGk
						// updated but the buttons unpainted.
						isGk = info.getInt("isGk");
						isTj = info.getInt("isTj");
						setBooksStatus(isGk, isTj);
					} else {
						Toast.makeText(BookCityEBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * 更改书籍状态
	 */
	public void chageBookStatus(){
		String url = "http://203.0.113.1:8085//book/web/updateBookshelfStatus";
		String token = SharedPreUtils.getString("share_token", "");
		CheckTokenUtil.CheckTokenUtil(this);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("bsId", Integer.parseInt(bsId));
		// Sends whichever tp code the last folder click set.
		params.put("tp", tp);
		System.out.println("---params379-->>bsId=" + bsId + "&tp=" + tp);

		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				CheckTokenUtil.CheckTokenUtil(BookCityEBookDetailActivity.this, statusCode, headers, responseBody);
				String str = new String(responseBody);
				try {
					JSONObject info = new JSONObject(str);
					// The reply carries the updated flags, handled exactly as in getBookStatus so
					// the buttons and the next toggle codes stay in step.
					if (info.getBoolean("state")) {

						isGk = info.getInt("isGk");
						isTj = info.getInt("isTj");
						setBooksStatus(isGk, isTj);
					} else {
						Toast.makeText(BookCityEBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * 根据书的状态更改文件夹控件按钮是否激活
	 * @param isGk
	 * @param isTj
	 */
	private void setBooksStatus(int isGk,int isTj){
		
		// isGk 2 paints only the first button red with its selected text color; the other two are
		// deep gray whatever isTj is.
		if(isGk==2){  //失存状态
			list_tv.get(0).setBackgroundResource(R.drawable.img_tv_shape_red);
			list_tv.get(0).setTextColor(getResources().getColor(R.color.book_sicun_selected));
			list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
			list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
		}else{
			// In every other case the first button turns light gray and the other two follow their
			// own flags. For example, isGk 1 with isTj 0 gives light gray, red, deep gray.
			list_tv.get(0).setBackgroundResource(R.drawable.img_tv_shape_light_gray);
			list_tv.get(0).setTextColor(getResources().getColor(R.color.book_sicun));
			
			if(isGk==1){  //珍藏状态
				list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_red);
			}else{
				list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
			}

			
			if(isTj==1){  //推荐状态
				list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_red);
			}else{
				list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
			}

		}
		
	}

	/**
	 * 创建PopuptWindow,展示分享列表
	 */
	private void getPopupWindow() {
		// Acts as a toggle: a second share click while the sheet is open closes it instead of
		// stacking another.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}

	}

	/**
	 * 创建PopupWindow
	 */
	protected void initPopuptWindow() {

		width = ScreenUtils.getScreenWidth(this);
		View popupWindow_view = getLayoutInflater().inflate(R.layout.share_pop_window_dialog, null, false);
		// The sheet spans the full screen width and parent height; the true argument makes it
		// focusable.
		popupWindow = new PopupWindow(popupWindow_view, width, LayoutParams.MATCH_PARENT, true);

		// A background drawable is set so that touches outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0);// 实例化一个透明的ColorDrawable
		popupWindow.setBackgroundDrawable(dw);
		// 点击外部消失
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationFade);// 设置动画
		// Any touch reaching the popup's root view dismisses it. It returns false, so the event is
		// not consumed.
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

		TextView tv_1 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_1);
		TextView tv_2 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_2);
		TextView tv_3 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_3);
		TextView tv_4 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_4);
		TextView tv_cancle = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_cancle);

		// The share and cancel buttons report to this activity's onClick, which maps them to
		// shareOperate or dismissal.
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	/**
	 * 友盟分享平台标注：
	 * 1-微信
	 * 2-微信朋友圈
	 * 3-QQ
	 * 4-新浪
	 * @param shareIndex
	 */
	public void shareOperate(int shareIndex) {

		// temp stays null only for indexes outside 1 to 4, and onClick only passes 1 to 4.
		SHARE_MEDIA temp = null;
		switch (shareIndex) {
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

		// The share uses the book name as text and the cover URL as image; both are null if the
		// detail request has not succeeded.
		new ShareAction(BookCityEBookDetailActivity.this).setPlatform(temp).withText(bookNm)
		.withMedia(new UMImage(this, pic))
				.setCallback(umShareListener)
				.share();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so it can finish shares that return through another
		// app.
		UMShareAPI.get(BookCityEBookDetailActivity.this).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Each callback reports the outcome in a short toast that includes the platform name.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(BookCityEBookDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(BookCityEBookDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BookCityEBookDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};


}
