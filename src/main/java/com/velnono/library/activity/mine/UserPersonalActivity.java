/*
 * Shows another member's profile and a paged list of their book rooms, both fetched over HTTP for
 * the memberId passed in the launching intent. onResume fetches the profile through loadData and
 * the first list page through loadDataRoom, so both are refreshed each time the screen returns to
 * the foreground. Taps post the isgz or like requests, then reload both, or open other screens
 * carrying memberId, or open chat using the tel, memberNm and headPic values stored by the last
 * profile response. The paging state in pageNo and list is shared between the pull-to-refresh
 * callbacks and the response handler.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.bookclub.OtherPersonBookCommentActivity;
import com.velnono.library.activity.bookstudy.OthersBookShelfActivity;
import com.velnono.library.adapter.PersonalAdapter;
import com.velnono.library.bean.BookRoomBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.sydedex.ui.ChatActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound once in initView, listeners are attached in initLinstener, and every network
 * call is started from onResume or from a click.
 */
public class UserPersonalActivity extends BaseActivity implements View.OnClickListener {
	private ImageView activity_personal_iv_bg_pic, activity_personal_iv_userhead, activity_personal_iv_sex;
	private TextView activity_personal_tv_nickname, activity_personal_tv_focus, activity_personal_tv_fans, activity_personal_tv_motto, activity_personal_tv_like,
			activity_personal_tv_book_comment, activity_personal_tv_collection_book, activity_personal_tv_recommend, activity_personal_tv_focus_1;
	/**
	 * Screen width in pixels, read before initView because the head image is sized from it.
	 */
	private int width;
	private PersonalAdapter adapter;
	/**
	 * memberId comes from the launching intent, while memberNm, tel and headPic stay null until a
	 * profile response with state true arrives.
	 */
	private String memberId, memberNm, tel, headPic;
	/**
	 * Backing list shared with PersonalAdapter, so it is cleared and appended in place and never
	 * replaced.
	 */
	ArrayList<BookRoomBean> list = new ArrayList<BookRoomBean>();
	/**
	 * Page currently shown. A load-more request raises it before sending, and a failure lowers it
	 * again.
	 */
	private int pageNo;
	/**
	 * One Intent reused by every click in onClick, so extras put by an earlier click stay on it
	 * for later launches.
	 */
	private Intent intent;
	/**
	 * Value from the last profile response, -1 when the field is missing, and 0 until a response
	 * arrives. addGz uses it to choose between the add and delete endpoints.
	 */
	private int isgz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		width = ScreenUtils.getScreenWidth(this);
		// initView must run before initLinstener, because the listeners are attached to views that
		// initView binds, including lv.
		initView();
		initLinstener();
		intent = new Intent();
		// memberId is read after the views are set up, but no request is sent until onResume,
		// which runs after onCreate, so requests already carry it.
		memberId = getIntent().getStringExtra("memberId");
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("个人中心");
		activity_personal_iv_bg_pic = (ImageView) findViewById(R.id.activity_personal_iv_bg_pic);
		activity_personal_iv_userhead = (ImageView) findViewById(R.id.activity_personal_iv_userhead);
		activity_personal_tv_focus_1 = (TextView) findViewById(R.id.activity_personal_tv_focus_1);
		// Makes the head image a square one sixth of the screen width, for example 180 by 180 on a
		// 1080-pixel-wide screen.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity_personal_iv_userhead.getLayoutParams();
		params.width = width * 1 / 6;
		params.height = width * 1 / 6;
		activity_personal_iv_userhead.setLayoutParams(params);
		activity_personal_iv_sex = (ImageView) findViewById(R.id.activity_personal_iv_sex);
		activity_personal_tv_nickname = (TextView) findViewById(R.id.activity_personal_tv_nickname);
		activity_personal_tv_focus = (TextView) findViewById(R.id.activity_personal_tv_focus);
		activity_personal_tv_fans = (TextView) findViewById(R.id.activity_personal_tv_fans);
		activity_personal_tv_motto = (TextView) findViewById(R.id.activity_personal_tv_motto);
		activity_personal_tv_like = (TextView) findViewById(R.id.activity_personal_tv_like);
		activity_personal_tv_book_comment = (TextView) findViewById(R.id.activity_personal_tv_book_comment);
		activity_personal_tv_collection_book = (TextView) findViewById(R.id.activity_personal_tv_collection_book);
		activity_personal_tv_recommend = (TextView) findViewById(R.id.activity_personal_tv_recommend);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);

	}

	private void initLinstener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_personal_lin_like).setOnClickListener(this);
		findViewById(R.id.activity_personal_lin_book_comment).setOnClickListener(this);
		findViewById(R.id.activity_personal_lin_collection_book).setOnClickListener(this);
		findViewById(R.id.activity_personal_lin_recommend).setOnClickListener(this);
		findViewById(R.id.activity_personal_lin_chat).setOnClickListener(this);
		activity_personal_tv_focus_1.setOnClickListener(this);
		// Pulling down reloads page one and replaces the list. Pulling up requests the next page
		// and appends it.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(UserPersonalActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadDataRoom(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(UserPersonalActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadDataRoom(true);
			}
		});
		// List positions are shifted by one against the list, so tapped position 1 opens list
		// element 0.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserPersonalActivity.this, OthersBookShelfActivity.class);
				intent.putExtra("brId", list.get(position - 1).getBrId());
				intent.putExtra("brName", list.get(position - 1).getBrNm());
				intent.putExtra("memberId", memberId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Posts to the add or delete endpoint depending on isgz, then reloads the screen.
			case R.id.activity_personal_tv_focus_1:
				addGz();
				break;
			case R.id.activity_personal_lin_like:// 点赞
				addPrise();
				break;
			case R.id.activity_personal_lin_book_comment:// 书评
				intent.setClass(this, OtherPersonBookCommentActivity.class);
				intent.putExtra("memberId", memberId);
				startActivity(intent);
				break;
			case R.id.activity_personal_lin_collection_book:
				// 收藏书籍
				intent.setClass(this, OthersBookShelfActivity.class);
				intent.putExtra("memberId", memberId);
				// isTj 0 and isTj 1 open the same shelf screen, so this extra is all that tells
				// the two entries apart.
				intent.putExtra("isTj", 0);
				startActivity(intent);
				break;
			case R.id.activity_personal_lin_recommend:
				intent.setClass(this, OthersBookShelfActivity.class);
				intent.putExtra("memberId", memberId);
				intent.putExtra("isTj", 1);
				startActivity(intent);
				break;
			case R.id.activity_personal_lin_chat:
				intent.setClass(this, ChatActivity.class);
				// Uses the phone value from the profile response as the chat user id, so it is
				// null if the profile has not loaded yet.
				intent.putExtra("userId", tel);
				intent.putExtra("nickName", memberNm);
				intent.putExtra("headIcon", "http://203.0.113.1:8085/book/upload/member/" + headPic);
				startActivity(intent);
				break;
			case R.id.activity_top_lin_left:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the profile with the stored token and fills the header views, counts and the isgz
	 * and like states. It also caches the head image URL and nickname under the other_ keys in
	 * shared preferences.
	 */
	private void loadData() {
		String token = SharedPreUtils.getString("share_token");
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.1:8085//book/web/queryPersonalById";
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("memberId", memberId);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			private String str;
			private boolean isSelected;
			private int isdz;
			private int sex;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				try {
					// The dialog is hidden before parsing, so it closes even when state is false.
					// The catch hides it again when the JSON cannot be parsed.
					MyProgressDialog.dialogHide();
					JSONObject info = new JSONObject(string);
					if (info.getBoolean("state")) {
						memberNm = info.optString("memberNm", "");
						tel = info.optString("tel", "");
						headPic = info.optString("headPic", "");
						String bgPic = info.optString("bgPic", "");
						// A missing isgz or isdz becomes -1, which takes the non-zero branch
						// below, the same as any value other than 0.
						isgz = info.optInt("isgz", -1);
						isdz = info.optInt("isdz", -1);
						if (isgz == 0) {
							str = "关注";
							String myId = SharedPreUtils.getString("uid");
							// On the user's own profile with isgz 0, the isgz button is hidden, so
							// nobody can post this request for themselves.
							if (TextUtils.equals(myId, memberId)) {
								activity_personal_tv_focus_1.setVisibility(View.GONE);
							}
						} else {
							str = "取消关注";
						}
						activity_personal_tv_focus_1.setText(str);
						if (isdz == 0) {
							isSelected = false;
						} else {
							isSelected = true;
						}
						activity_personal_tv_like.setSelected(isSelected);
						// A missing sex becomes 3. Only 1 and 2 set an icon, so any other value
						// leaves the layout's default image.
						sex = info.optInt("sex", 3);
						switch (sex) {
							case 1:
								activity_personal_iv_sex.setImageResource(R.drawable.img_female);
								break;
							case 2:
								activity_personal_iv_sex.setImageResource(R.drawable.img_male);
								break;
							default:
								break;
						}
						String motto = info.optString("motto", "");
						// Missing counts become 0 through optInt, so each counter shows "0"
						// instead of failing.
						int gznum = info.optInt("gznum");
						int fsnum = info.optInt("fsnum");
						int dznum = info.optInt("dznum");
						int spnum = info.optInt("spnum");
						int scnum = info.optInt("scnum");
						int tjnum = info.optInt("tjnum");
						ImageLoaderUtil.DisplayCircleImage("http://203.0.113.1:8085/book/upload/member/" + headPic, activity_personal_iv_userhead, R.drawable.img_head_icon);
						ImageLoaderUtil.DisplayImage("http://203.0.113.1:8085/book/upload/member/" + bgPic, activity_personal_iv_bg_pic, R.drawable.img_mine_bg);
						activity_personal_tv_nickname.setText(memberNm);
						activity_personal_tv_motto.setText(motto);
						activity_personal_tv_focus.setText(gznum + "");
						activity_personal_tv_fans.setText(fsnum + "");
						activity_personal_tv_like.setText(dznum + "");
						activity_personal_tv_book_comment.setText(spnum + "");
						activity_personal_tv_collection_book.setText(scnum + "");
						activity_personal_tv_recommend.setText(tjnum + "");
						SharedPreUtils.putString("other_head_img", "http://203.0.113.1:8085/book/upload/member/" + headPic);
						SharedPreUtils.putString("other_nickname", memberNm);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}

	/**
	 * 关注
	 */
	private void addGz() {
		// isgz reflects the last profile response, so tapping before one arrives uses its initial
		// 0 and picks the add endpoint.
		MyProgressDialog.dialogShow(this);
		String url;
		if (isgz == 0) {
			url = "http://203.0.113.1:8085//book/web/addRelationGz";
		} else {
			url = "http://203.0.113.1:8085//book/web/deleteRelationGz";
		}
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("friendId", memberId);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				// Ends any refresh animation on the list, since this request does not run through
				// loadDataRoom's own completion.
				lv.onRefreshComplete();
				MyProgressDialog.dialogHide();
				try {
					JSONObject info = new JSONObject(string);
					if (info.getBoolean("state")) {
						Toast.makeText(UserPersonalActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						// On success, both the profile and page one are reloaded so the isgz label
						// and the counts match the server.
						loadData();
						loadDataRoom(false);
					} else {
						Toast.makeText(UserPersonalActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				lv.onRefreshComplete();
				MyProgressDialog.dialogHide();
			}
		});
	}

	/**
	 * 点赞
	 */
	private void addPrise() {
		// Always posts to the add endpoint, whatever isdz was. The server's msg is shown either
		// way, and a success reloads the screen.
		MyProgressDialog.dialogShow(this);
		String url = "http://203.0.113.1:8085//book/web/addRelationDz";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("friendId", memberId);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				MyProgressDialog.dialogHide();
				try {
					JSONObject info = new JSONObject(string);
					if (info.getBoolean("state")) {
						Toast.makeText(UserPersonalActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						loadData();
						loadDataRoom(false);
					} else {
						Toast.makeText(UserPersonalActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});

	}

	// 加载书房
	private void loadDataRoom(final Boolean isLoadMore) {
		// Loads one page of the member's book rooms. isLoadMore true asks for pageNo + 1 and
		// appends, false asks for page 1 and replaces the list once the response is in.
		lv.setRefreshing();
		String url = "http://203.0.113.1:8085//book/web/queryOthersBookroom";
		RequestParams params = new RequestParams();
		params.put("memberId", memberId);
		if (isLoadMore) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		params.put("pageNo", pageNo);
		System.out.println("----550params>>" + params);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			private String str;
			private int totalpage;
			private int total;
			private int pagesize;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>" + string);
				lv.onRefreshComplete();
				try {
					JSONObject info = new JSONObject(string);
					if (info.getBoolean("state")) {
						// The server's curpage overwrites the local counter, so the next load-more
						// continues from the page the server actually returned.
						pageNo = info.getInt("curpage");
						totalpage = info.getInt("totalpage");
						total = info.getInt("total");
						pagesize = info.getInt("pagesize");
						if (pageNo <= 1) {
							list.clear();
						}

						// Allows pulling up only while more rows remain. For example, curpage 2,
						// pagesize 10 and total 15 give 20 ≥ 15, so only pull-down stays active.
						if (pageNo * pagesize >= total) {
							lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lv.setMode(PullToRefreshBase.Mode.BOTH);
						}

						JSONArray result = info.getJSONArray("rows");
						for (int i = 0; i < result.length(); i++) {
							System.out.println("---i>>" + i);
							System.out.println("---result>>" + result.length());
							String pic = result.getJSONObject(i).getString("pic");
							// Picture values that do not contain "http" are treated as file names
							// and prefixed with the server's book upload path.
							if (pic.indexOf("http") == -1) {
								pic = "http://203.0.113.1:8085/book/upload/book/" + pic;
							}
							BookRoomBean bean = new BookRoomBean();
							bean.setBrId(result.getJSONObject(i).getInt("brId") + "");
							str = result.getJSONObject(i).optString("bookNm");
							bean.setRemo(str);
							bean.setBrNm(result.getJSONObject(i).getString("brNm"));
							bean.setPic(pic);
							bean.setNum(result.getJSONObject(i).getInt("num") + "");
							bean.setBookId(result.getJSONObject(i).getInt("bookId") + "");
							list.add(bean);
						}
						showList();
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Undoes the increment made before sending, so the next pull-up asks for the same
				// page again. A failed reload of page one leaves pageNo at 1.
				if (isLoadMore) {
					pageNo--;
				}
				lv.onRefreshComplete();
			}
		});
	}

	/**
	 * Creates and attaches the adapter on the first successful page. Later pages only notify it,
	 * because it already holds the same list instance.
	 */
	private void showList() {
		if (adapter == null) {
			adapter = new PersonalAdapter(this, list);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Bound in initView, and used by the pull-to-refresh callbacks, by the item click handler and
	 * by every network response handler.
	 */
	private ChiPullToRefreshListView lv;

	@Override
	protected void onResume() {
		// Runs on first display and on each return from the screens opened in onClick, so the
		// profile counts and page one are fetched again every time.
		loadData();
		loadDataRoom(false);
		super.onResume();
	}
}
