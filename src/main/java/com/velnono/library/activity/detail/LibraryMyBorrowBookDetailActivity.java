/*
 * Shows the details of a book the reader has borrowed, taken from the launching Intent's extras,
 * and lets the reader return or renew it on the server. onCreate reads the extras, inflates the
 * layout, then runs initView (which also builds the two fragments), initListener and showInfo.
 * This order matters: InitViewPager parses the id extra, and showInfo fills views that initView
 * looks up. One click handler routes every button: return and renew go to operateBook, the like
 * and zan buttons flip local flags, and the two tab labels switch fragments through setColor and
 * fragmentShow.
 */
package com.velnono.library.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.fragment.BookCommentFragment;
import com.velnono.library.fragment.BookDetailFragment;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryMyBorrowBookDetailActivity extends BaseActivity implements View.OnClickListener{

	private String id;
	private boolean is_like = false;
	private boolean is_zan = false;
	private String isbn;
	/**
	 * Kept as CharSequence because they are only handed to TextView.setText in showInfo.
	 */
	private CharSequence return_time;
	private CharSequence num;
	private Intent intent;
	private String img;
	private String title;
	private String book;
	private String publi_date;
	private String remo;
	private TextView book_detail_bar_like;
	private TextView book_detail_bar_zan;
	private TextView book_detail_bar_share;
	private TextView book_detail_bar_download;
	private TextView book_detail_bar_bookinfo;
	private TextView book_detail_bar_comment;
	private View book_detail_bar_bookinfo_v;
	private View book_detail_bar_comment_v;
	private ViewPager book_detail_bar_vp;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_author;
	private TextView tv_time;
	private ImageView activity_top_iv_right;
	private TextView tv_publish_house;
	private TextView tv_borrow_time;
	private TextView tv_return_time;
	private TextView tv_state;
	private String publi_house;
	private String barcode;
	
	/**
	 * Index 0 holds the detail fragment and index 1 the comment fragment; the tab cases in onClick
	 * pass these indexes to fragmentShow, so the order here must match them.
	 */
	ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id extra must be a decimal integer string, because InitViewPager feeds it to
		// Integer.parseInt. A missing or non-numeric id throws NumberFormatException inside
		// onCreate.
		Intent data = getIntent();
		id = data.getStringExtra("id");
		book = data.getStringExtra("author");
		title = data.getStringExtra("bookName");
		img = data.getStringExtra("img");
		publi_house = data.getStringExtra("publi_house");
		return_time = data.getStringExtra("return_time");
		num = data.getStringExtra("num");
		barcode = data.getStringExtra("barcode");
		setContentView(R.layout.activity_my_borrow_book_detail);
		initView();
		initListener();
		intent = new Intent();
		showInfo();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_book_detail);
		activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		iv_head = (ImageView) findViewById(R.id.activity_my_borrow_book_detail_iv_1);
		// The cast only works while the cover image's parent in the layout is a LinearLayout; any
		// other parent throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_head.getLayoutParams();
		// The cover is sized from the screen width with integer arithmetic evaluated left to
		// right. For a 1080 px wide screen, height is 1080*1/3 = 360 and width is 1080*1/4 = 270,
		// which gives a 4:3 portrait box.
		params.height = ScreenUtils.getScreenWidth(this)*1/3;
		params.width = ScreenUtils.getScreenWidth(this)*1/4;
		iv_head.setLayoutParams(params);
		tv_name = (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_name);
		tv_author= (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_author);
		tv_publish_house = (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_publish_house);
		tv_borrow_time = (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_borrow_time);
		tv_return_time = (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_return_time);
		tv_time = (TextView) findViewById(R.id.activity_my_borrow_book_detail_tv_time);
		activity_top_iv_right.setImageResource(R.drawable.img_home);
		book_detail_bar_like = (TextView) findViewById(R.id.book_detail_bar_like);
		book_detail_bar_zan = (TextView) findViewById(R.id.book_detail_bar_zan);
		book_detail_bar_share = (TextView) findViewById(R.id.book_detail_bar_share);
		book_detail_bar_download = (TextView) findViewById(R.id.book_detail_bar_download);
		book_detail_bar_bookinfo = (TextView) findViewById(R.id.book_detail_bar_bookinfo);
		book_detail_bar_comment = (TextView) findViewById(R.id.book_detail_bar_comment);
		book_detail_bar_bookinfo_v = findViewById(R.id.book_detail_bar_bookinfo_v);
		book_detail_bar_comment_v = findViewById(R.id.book_detail_bar_comment_v);
		// Runs last so that the tab views and the fragment container from the inflated layout
		// exist before fragmentShow(0) adds the first fragment.
		InitViewPager();
	}

	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);	
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_like).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_zan).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_share).setOnClickListener(this);
		findViewById(R.id.book_detail_bar_download).setOnClickListener(this);
		findViewById(R.id.activity_activity_my_borrow_book_detail_tv_retun).setOnClickListener(this);
		findViewById(R.id.activity_activity_my_borrow_book_detail_tv_renew).setOnClickListener(this);
		book_detail_bar_bookinfo.setOnClickListener(this);
		book_detail_bar_comment.setOnClickListener(this);
		
	}

	private void showInfo() {
		ImageLoaderUtil.DisplayImage(img, iv_head, R.drawable.img_book_default);
		tv_name.setText(title);
		tv_author.setText(book);
		tv_publish_house.setText(publi_house);
		tv_borrow_time.setText("2016-1-12");
		tv_return_time.setText(return_time);
		tv_time.setText(num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_activity_my_borrow_book_detail_tv_retun:
			operateBook(false);
			break;
		case R.id.activity_activity_my_borrow_book_detail_tv_renew:
			operateBook(true);
			break;
		case R.id.book_detail_bar_like:
			// Like and zan only toggle the view's selected state and a local flag; no request is
			// sent, and the state is lost when the screen closes.
			if (is_like) {
				book_detail_bar_like.setSelected(false);
				is_like =false;
			}else {
				book_detail_bar_like.setSelected(true);
				is_like =true;
			}
			break;
		case R.id.book_detail_bar_zan:
			if (is_zan) {
				book_detail_bar_zan.setSelected(false);
				is_zan =false;
			}else {
				book_detail_bar_zan.setSelected(true);
				is_zan =true;
			}
			break;
		case R.id.book_detail_bar_bookinfo:
			// Highlights the tapped tab and then shows the matching fragment, keeping the tab
			// colours and the visible fragment in step.
			setColor(book_detail_bar_bookinfo,book_detail_bar_bookinfo_v);
			fragmentShow(0);
			break;
		case R.id.book_detail_bar_comment:
			setColor(book_detail_bar_comment,book_detail_bar_comment_v);
			fragmentShow(1);
			break;
		// Both the back area and the home icon on the right simply close this screen.
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:
			finish();
			break;
		default:
			break;
		}
	}

	private void InitViewPager() {
		listfragment.add(new BookDetailFragment(-1));
		listfragment.add(new BookCommentFragment(Integer.parseInt(id),isbn,1));
		fm = getSupportFragmentManager();
		fm = getSupportFragmentManager();
		useRestoredFragments(listfragment);
		fragmentShow(0);
	}

	/**
	 * Hides every fragment and calls onPause on each, then shows the chosen one. It resumes the
	 * fragment if it was already added; otherwise it adds it into the frame container with its
	 * index as the tag. The index must be 0 or 1, or get throws IndexOutOfBoundsException.
	 */
	private void fragmentShow(int index) {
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
	 * Resets both tab labels and underline views to the inactive colours first, then paints only
	 * the given pair in the theme colour, so exactly one tab looks active.
	 */
	private void setColor(TextView tv, View v) {
		book_detail_bar_bookinfo.setTextColor(getResources().getColor(
				R.color.payment_type_color));
		book_detail_bar_comment.setTextColor(getResources().getColor(
				R.color.payment_type_color));
		book_detail_bar_bookinfo_v.setBackgroundResource(R.color.bg_color);
		book_detail_bar_comment_v.setBackgroundResource(R.color.bg_color);
		tv.setTextColor(getResources().getColor(R.color.thame_color));
		v.setBackgroundResource(R.color.thame_color);
	}

	/**
	 * renew true posts the barcode plus mcNm, read from the readId preference (empty string if
	 * unset), to the renew endpoint. false posts only the barcode to the return endpoint. The
	 * parameter is a boxed Boolean, so a null argument would throw NullPointerException at the if.
	 */
	private void operateBook(Boolean renew){
		// Shown before the request starts; each callback below hides it, so the dialog never stays
		// up after a reply or a failure.
		MyProgressDialog.dialogShow(this);
		RequestParams params = new RequestParams();
		params.put("barcode", barcode);
		String mcNm = SharedPreUtils.getString("readId", "");
		String url = "";
		if (renew) {
			url = "http://203.0.113.1:8085//book/web/renewBook";
			params.put("mcNm", mcNm);
		}else {
			url = "http://203.0.113.1:8085//book/web/returnBook";
		}
		System.out.println("----550params>>"+params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyProgressDialog.dialogHide();
				// Decodes the body with the platform default charset.
				String string = new String(responseBody);
				System.out.println("----558-string>>"+string);
				JSONObject info;
				try {
					info = new JSONObject(string);
					// The server's msg field is shown as the toast. If the body is not JSON or has
					// no msg key, getString throws JSONException and the generic failure toast
					// appears instead.
					Toast.makeText(LibraryMyBorrowBookDetailActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LibraryMyBorrowBookDetailActivity.this, "Operation failed", Toast.LENGTH_SHORT).show();
				}finally{
					MyProgressDialog.dialogHide();
				}
				
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network or HTTP failure the dialog is only hidden; the reader sees no
				// message.
				MyProgressDialog.dialogHide();
			}
		});
	}
}
