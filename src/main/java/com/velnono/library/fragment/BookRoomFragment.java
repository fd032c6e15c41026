/*
 * Shows the user's book rooms as a three-column grid and lets the user browse, create, delete and
 * reorganise them through popup windows, each backed by a POST that carries the saved token.
 * onResume fetches the room list into bookRoomList and redraws it. Tapping a room points bookList
 * at that room's books and opens a popup where a book can be opened in a detail screen or, in edit
 * mode, selected for deletion or moved to another room picked from a second popup. Each successful
 * change request calls initData again, so the grids follow the server's latest list. Room and book
 * edit modes are tracked separately by isEditing and isPopEditing, but both selection counts land
 * in selectBookCount, so the delete and move checks read whichever count was computed last.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.bookstudy.BookCaseAndRoomActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.bean.BookRoomBean;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.RemindDialogUtil;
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
 * The fragment is the click listener for its own delete button and for controls inside three
 * popups; onClick dispatches them by view id.
 */
public class BookRoomFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, cached in onCreateView; onEditFinish reports back to it, and its window is
	 * the one whose alpha the popups dim.
	 */
	private BookCaseAndRoomActivity activity;
	/**
	 * Kept across view recreation so the grid and its adapter survive; onCreateView detaches it
	 * from any previous parent before returning it again.
	 */
	private View rootView;
	private LinearLayout book_room_fragment_ll_edit;
	private Button book_room_fragment_btn_delete;
	private GridView book_room_fragment_gv_content;
	private BookRoomGridAdapter adapter;
	/**
	 * Rooms from the last successful queryBookroom reply; every grid adapter here reads it
	 * directly, and it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<BookRoomBean> bookRoomList = new ArrayList<BookRoomBean>();
	/**
	 * Count of selected rooms or of selected books, whichever of calculateSelectCount or
	 * calculatePopSelectCount ran last; the delete and move checks read it.
	 */
	private int selectBookCount;
	private int selectCount;
	/**
	 * Room whose books the books popup currently shows; set by a non-edit tap in the main grid and
	 * read by showBooks for the title.
	 */
	private BookRoomBean bookRoomBean;
	/**
	 * Books of the room in bookRoomBean, as returned by its getBookList; the selection flags on
	 * these drive deleteBooks and moveBooks.
	 */
	private ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
	/**
	 * Each popup is created on its first show and reused afterwards; the view fields that follow
	 * belong to these popups and stay null until then.
	 */
	private PopupWindow booksPop;
	private TextView pop_books_tv_name;
	private LinearLayout pop_books_ll_option;
	private GridView pop_books_gv_content;
	private BooksGridAdapter booksAdapter;
	private TextView pop_books_tv_edit;
	/**
	 * Selection mode inside the books popup; reset to false each time a room is opened and after a
	 * confirmed book delete.
	 */
	private boolean isPopEditing = false;
	private Button pop_books_btn_delete;
	private PopupWindow createRoomPop;
	private EditText pop_create_book_room_et_name;
	private PopupWindow bookRoomPop;
	private GridView pop_book_room_gv_room;
	private PopBookRoomGridAdapter popRoomAdapter;
	/**
	 * Selection mode of the main room grid, set by onEditStart and cleared by onEditFinish; while
	 * true, taps toggle selection instead of opening rooms.
	 */
	private boolean isEditing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		activity = (BookCaseAndRoomActivity) getActivity();
		// When the view is recreated, the cached rootView may still be attached to the old
		// container; removing it first avoids the child-already-has-a-parent error when the
		// framework adds it again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.book_room_fragment, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// These run on every creation; on a cached root they find the same views and reattach the
		// same listeners.
		initView();
		initListener();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches fresh data on every resume; showData redraws what bookRoomList already holds,
		// creating the adapter on the first pass, and the reply redraws again when it arrives.
		initData();
		showData();
	}

	private void initView() {
		book_room_fragment_gv_content = (GridView) rootView
				.findViewById(R.id.book_room_fragment_gv_content);
		book_room_fragment_ll_edit = (LinearLayout) rootView
				.findViewById(R.id.book_room_fragment_ll_edit);
		book_room_fragment_btn_delete = (Button) rootView
				.findViewById(R.id.book_room_fragment_btn_delete);
		book_room_fragment_btn_delete.setOnClickListener(this);
	}

	private void initListener() {
		book_room_fragment_gv_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In edit mode a tap toggles that room's selection, redraws so its badge
						// changes, and refreshes the count on the delete button; taps on the add
						// cell or padding cells are ignored.
						if (isEditing) {
							if (position < bookRoomList.size()) {
								BookRoomBean bookRoomBean = bookRoomList
										.get(position);
								bookRoomBean.setSelect(!bookRoomBean.isSelect());
								showData();
								calculateSelectCount();
							}
						} else {
							// Outside edit mode a room tap clears stale selections on its books
							// and opens the books popup in browse mode. The cell at index size is
							// the add cell and opens the create dialog; padding cells past it do
							// nothing. With 4 rooms, positions 0 to 3 open rooms, 4 creates one
							// and 5 is blank.
							if (position < bookRoomList.size()) {
								bookRoomBean = bookRoomList.get(position);
								bookList = bookRoomBean.getBookList();
								for (BooksBean bean : bookList) {
									bean.setSelect(false);
								}
								isPopEditing = false;
								showBooksPop();
							} else if (position == bookRoomList.size()) {
								showCreateRoomPop();
							}

						}
					}
				});
	}

	/**
	 * Posts the token and, when the reply's state is true, rebuilds bookRoomList from the "book"
	 * array, each entry giving brNm, brId and a "bookshelfs" array of books; a false state or a
	 * network failure leaves the list as it was.
	 */
	public void initData() {
		String url = "http://203.0.113.1:8085//book/web/queryBookroom";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("--185我的书房列表-->>" + string);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								// The list is cleared only once state is true, so a rejected
								// request keeps the old rooms on screen.
								bookRoomList.clear();
								// getJSONArray throws when the key is missing or not an array,
								// sending control to the catch below after the list was already
								// cleared and before showData runs.
								JSONArray book = info.getJSONArray("book");
								if (book != null) {
									for (int i = 0; i < book.length(); i++) {
										JSONObject brObject = book
												.getJSONObject(i);
										BookRoomBean roomBean = new BookRoomBean();
										roomBean.setBrNm(brObject.optString(
												"brNm", ""));
										roomBean.setBrId(brObject.optString(
												"brId", ""));
										ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
										JSONArray bookshelfs = brObject
												.getJSONArray("bookshelfs");
										if (bookshelfs != null) {
											for (int j = 0; j < bookshelfs
													.length(); j++) {
												JSONObject bookObject = bookshelfs
														.getJSONObject(j);
												BooksBean booksBean = new BooksBean();
												// optInt yields 0 for a missing key, so a missing
												// bookId or bsId becomes the string "0".
												booksBean.setId(""
														+ bookObject
																.optInt("bookId"));
												booksBean
														.setBsId(""
																+ bookObject
																		.optInt("bsId"));
												int tp = bookObject
														.optInt("tp");
												booksBean.setTp(tp);
												// Only type 1 books carry a complete picture address
												// in pic; every other type gets its relative pic
												// value appended to the server's upload folder.
												if (tp != 1) {
													booksBean
															.setImgUrl("http://203.0.113.1:8085/book/upload/book/"
																	+ bookObject
																			.optString(
																					"pic",
																					""));
												} else {
													booksBean
															.setImgUrl(bookObject
																	.optString(
																			"pic",
																			""));
												}
												bookList.add(booksBean);
											}
										}
										roomBean.setBookList(bookList);
										bookRoomList.add(roomBean);
									}
								}
								showData();
								// The room-picker grid exists only after the move popup has been
								// built once, and showPopGridView dereferences it, hence the null
								// check.
								if (pop_book_room_gv_room != null) {
									showPopGridView();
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
	 * Creates the room adapter and attaches it on the first call; later calls only notify, since
	 * the adapter reads bookRoomList live.
	 */
	private void showData() {
		if (adapter == null) {
			adapter = new BookRoomGridAdapter();
			book_room_fragment_gv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the books popup for bookRoomBean. Each call refreshes the title, grid, edit controls
	 * and delete count, dims the activity window to 40% alpha, and sets the window back to full
	 * alpha 300 ms after dismissal.
	 */
	private void showBooksPop() {
		if (booksPop == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.pop_book_room_books, null);
			pop_books_tv_edit = (TextView) contentView
					.findViewById(R.id.pop_book_room_books_tv_edit);
			pop_books_tv_edit.setOnClickListener(this);
			pop_books_gv_content = (GridView) contentView
					.findViewById(R.id.pop_book_room_books_gv_content);
			pop_books_tv_name = (TextView) contentView
					.findViewById(R.id.pop_book_room_books_tv_name);
			pop_books_ll_option = (LinearLayout) contentView
					.findViewById(R.id.pop_book_room_books_ll_option);
			pop_books_btn_delete = (Button) contentView
					.findViewById(R.id.pop_book_room_books_btn_delete);
			pop_books_btn_delete.setOnClickListener(this);
			contentView.findViewById(R.id.pop_book_room_books_btn_move)
					.setOnClickListener(this);
			contentView.findViewById(R.id.pop_book_room_books_btn_share)
					.setOnClickListener(this);
			booksPop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			booksPop.setAnimationStyle(R.style.popwin_anim_style);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pop_books_gv_content
					.getLayoutParams();
			// Grid height is a fraction of screen width; a 1080 px wide screen gives 1080 * 40 /
			// 64 = 675 px.
			params.height = ScreenUtils.getScreenWidth(activity) * 40 / 64;
			pop_books_gv_content.setLayoutParams(params);
		}
		showBooks();
		// Recounts against the new bookList so the delete label carries no count from a previously
		// opened room.
		calculatePopSelectCount();
		ColorDrawable cd = new ColorDrawable(0x000000);
		booksPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the whole activity behind the popup; each popup's dismiss listener is responsible
		// for setting alpha back to 1.
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		booksPop.setOutsideTouchable(true);
		booksPop.setFocusable(true);

		View parent = LayoutInflater.from(activity).inflate(
				R.layout.activity_my_account, null);
		booksPop.showAtLocation(parent, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 150, 0);
		booksPop.update();
		// The listener is replaced on every show, and its restore runs 300 ms after dismissal
		// without checking whether another popup is open.
		booksPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = activity.getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						activity.getWindow().setAttributes(lp);

					}
				}, 300);
			}
		});
		// Reassigned on each show, so it always reads the current bookList. In edit mode a tap
		// toggles the book and refreshes its badge and the count; otherwise it opens a detail
		// screen chosen by the book's tp. Padding cells past bookList.size() are ignored.
		pop_books_gv_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					private Intent intent;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < bookList.size()) {
							BooksBean booksBean = bookList.get(position);
							if (isPopEditing) {
								booksBean.setSelect(!booksBean.isSelect());
								showBooks();
								calculatePopSelectCount();
							} else {
								this.intent = new Intent();
								BooksBean bean = bookList.get(position);
								// tp: 1 library book, 2 book city paper book, 3 book city e-book
								switch (bean.getTp()) {
								case 1:
									this.intent.setClass(activity,
											LibraryBookDetailActivity.class);
									break;
								case 2:
									this.intent.setClass(activity,
											BookCityBookDetailActivity.class);
									break;
								case 3:
									this.intent.setClass(activity,
											BookCityEBookDetailActivity.class);
									break;
								default:
									break;
								}
								// Every detail screen receives the same extras: bsId, id, tp and a
								// fixed type of 1.
								this.intent.putExtra("bsId", bean.getBsId());
								this.intent.putExtra("id", bean.getId());
								this.intent.putExtra("tp", bean.getTp());
								this.intent.putExtra("type", 1);
								startActivity(this.intent);
							}
						}
					}
				});
	}

	/**
	 * Redraws the books popup for its current mode: the option bar with the delete and move
	 * buttons shows only in edit mode, and the edit label switches between its two captions.
	 */
	private void showBooks() {
		pop_books_tv_name.setText(bookRoomBean.getBrNm());
		if (booksAdapter == null) {
			booksAdapter = new BooksGridAdapter();
			pop_books_gv_content.setAdapter(booksAdapter);
		} else {
			booksAdapter.notifyDataSetChanged();
		}
		if (isPopEditing) {
			pop_books_ll_option.setVisibility(View.VISIBLE);
			pop_books_tv_edit.setText("完成");
		} else {
			pop_books_ll_option.setVisibility(View.GONE);
			pop_books_tv_edit.setText("编辑");
		}
	}

	/**
	 * Public entry point for the host to enter room edit mode. It shows the delete bar, redraws so
	 * every room cell shows its selection badge, and recomputes the count on the delete button.
	 */
	public void onEditStart() {
		book_room_fragment_ll_edit.setVisibility(View.VISIBLE);
		isEditing = true;
		showData();
		calculateSelectCount();
	}

	/**
	 * Leaves room edit mode and clears every room's selection so the next edit starts empty. It
	 * then redraws without badges and notifies the host activity.
	 */
	public void onEditFinish() {
		book_room_fragment_ll_edit.setVisibility(View.GONE);
		isEditing = false;
		for (BookRoomBean bean : bookRoomList) {
			bean.setSelect(false);
		}
		showData();
		activity.onEditFinish();
	}

	/**
	 * Counts selected rooms into selectBookCount; with 3 selected, the delete label gets "(3)"
	 * appended, and with none it shows the bare label.
	 */
	private void calculateSelectCount() {
		selectBookCount = 0;
		for (BookRoomBean bean : bookRoomList) {
			if (bean.isSelect()) {
				selectBookCount++;
			}
		}
		if (selectBookCount <= 0) {
			book_room_fragment_btn_delete.setText("删除");
		} else {
			book_room_fragment_btn_delete.setText("删除(" + selectBookCount
					+ ")");
		}
	}

	/**
	 * Same count for the books of the open room, written into the same selectBookCount field and
	 * shown on the popup's delete button.
	 */
	private void calculatePopSelectCount() {
		selectBookCount = 0;
		for (BooksBean bean : bookList) {
			if (bean.isSelect()) {
				selectBookCount++;
			}
		}
		if (selectBookCount <= 0) {
			pop_books_btn_delete.setText("删除");
		} else {
			pop_books_btn_delete.setText("删除(" + selectBookCount + ")");
		}
	}

	/**
	 * Relies on selectBookCount having last been computed from bookList. On confirmation it sends
	 * the delete, leaves popup edit mode and closes the books popup, whose dismiss listener
	 * restores the window alpha.
	 */
	private void deleteBooksRemind() {
		if (selectBookCount <= 0) {
			Toast.makeText(activity, "请选择书籍", Toast.LENGTH_SHORT).show();
		} else {
			RemindDialogUtil.showRemindDialog(activity, "您确定要删除这些书籍吗？",
					new RemindDialogUtil.DialogCallBack() {
						@Override
						public void clickYes() {
							// deleteBooks reads the selection flags synchronously, so the request
							// is built before the popup state is reset here.
							deleteBooks();
							RemindDialogUtil.hideRemindDialog();
							isPopEditing = false;
							if (booksPop != null) {
								booksPop.dismiss();
							}
						}

						@Override
						public void clickCancel() {
							RemindDialogUtil.hideRemindDialog();
						}
					});
		}
	}

	/**
	 * Shows the progress dialog, which both callbacks hide, then posts the selected books as one
	 * comma-separated string. Each selected book contributes its id followed by its bsId, so books
	 * with ids 7 and 9 and bsIds 12 and 15 give "7,12,9,15".
	 */
	private void deleteBooks() {
		MyProgressDialog.dialogShow(activity);
		String bsIdStr = "";
		for (BooksBean bean : bookList) {
			if (bean.isSelect()) {
				bsIdStr += bean.getId() + ",";
				bsIdStr += bean.getBsId() + ",";
			}
		}
		// Drops the trailing comma; with nothing selected the string stays empty and is still
		// sent.
		if (!TextUtils.isEmpty(bsIdStr)) {
			bsIdStr = bsIdStr.substring(0, bsIdStr.length() - 1);
		}
		String url = "http://203.0.113.1:8085//book/web/deleteBookshelf";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		params.put("bsId", bsIdStr);
		System.out.println("--bsId-->>" + bsIdStr);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							// On success the room list is refetched; the server's msg is shown
							// whenever the reply parses, whatever the state.
							if (state) {
								initData();
							}
							Toast.makeText(activity,
									info.optString("msg", ""),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyProgressDialog.dialogHide();
						Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Needs books already selected in the books popup, and opens the room picker over it. The
	 * picker is built once; its grid height is screen width * 53 / 64, so 1080 px gives 894 px
	 * after integer division.
	 */
	private void showMoveBooksPop() {
		if (selectBookCount == 0) {
			Toast.makeText(activity, "请选择书本", Toast.LENGTH_SHORT).show();
		} else {
			if (bookRoomPop == null) {
				View contentView = LayoutInflater.from(activity).inflate(
						R.layout.pop_book_room, null);
				contentView.findViewById(R.id.pop_book_room_tv_create)
						.setOnClickListener(this);
				pop_book_room_gv_room = (GridView) contentView
						.findViewById(R.id.pop_book_room_gv_room);
				bookRoomPop = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				bookRoomPop.setAnimationStyle(R.style.popwin_anim_style);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pop_book_room_gv_room
						.getLayoutParams();
				params.height = ScreenUtils.getScreenWidth(activity) * 53 / 64;
				pop_book_room_gv_room.setLayoutParams(params);
			}
			// Refreshed on each show, because rooms may have changed since the picker was last
			// open.
			showPopGridView();
			ColorDrawable cd = new ColorDrawable(0x000000);
			bookRoomPop.setBackgroundDrawable(cd);
			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = 0.4f;
			activity.getWindow().setAttributes(lp);
			bookRoomPop.setOutsideTouchable(true);
			bookRoomPop.setFocusable(true);

			View parent = LayoutInflater.from(activity).inflate(
					R.layout.activity_my_account, null);
			bookRoomPop.showAtLocation(parent, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 150, 0);
			bookRoomPop.update();
			bookRoomPop
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// The books popup stays open underneath, so alpha is restored only if
							// it is gone; otherwise the books popup's own dismiss listener
							// restores it later.
							if (booksPop == null || !booksPop.isShowing()) {
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										WindowManager.LayoutParams lp = activity
												.getWindow().getAttributes();
										lp.alpha = 1.0f;
										activity.getWindow().setAttributes(lp);
									}
								}, 300);
							}
						}
					});
			pop_book_room_gv_room
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// the grid is padded with empty cells
							if (position < bookRoomList.size()) {
								moveBooks(bookRoomList.get(position).getBrId());
							}
							// The picker closes on any tap, padding cells included. moveBooks is
							// asynchronous, so the books popup is still showing here and the
							// window stays dimmed until moveBooks succeeds and dismisses it.
							if (bookRoomPop != null) {
								bookRoomPop.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Same lazy-adapter pattern as showData, but for the room picker; callers must have built
	 * pop_book_room_gv_room first.
	 */
	private void showPopGridView() {
		if (popRoomAdapter == null) {
			popRoomAdapter = new PopBookRoomGridAdapter();
			pop_book_room_gv_room.setAdapter(popRoomAdapter);
		} else {
			popRoomAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the room-name dialog, reached from the main grid's add cell or from the room picker's
	 * create link. It is built once and reused, so the typed name persists until a successful
	 * create clears it.
	 */
	private void showCreateRoomPop() {
		if (createRoomPop == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.pop_create_book_room, null);
			pop_create_book_room_et_name = (EditText) contentView
					.findViewById(R.id.pop_create_book_room_et_name);
			contentView.findViewById(R.id.pop_create_book_room_tv_cancel)
					.setOnClickListener(this);
			contentView.findViewById(R.id.pop_create_book_room_tv_ensure)
					.setOnClickListener(this);
			createRoomPop = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			createRoomPop.setAnimationStyle(R.style.popwin_anim_style);
		}
		ColorDrawable cd = new ColorDrawable(0x000000);
		createRoomPop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		createRoomPop.setOutsideTouchable(true);
		createRoomPop.setFocusable(true);

		View parent = LayoutInflater.from(activity).inflate(
				R.layout.activity_my_account, null);
		createRoomPop.showAtLocation(parent, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 150, 0);
		createRoomPop.update();
		createRoomPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This dialog can sit above the books popup and the room picker, so full
						// alpha is restored only when neither of them is showing; the check runs
						// after the 300 ms delay.
						if ((booksPop == null || !booksPop.isShowing())
								&& (bookRoomPop == null || !bookRoomPop
										.isShowing())) {
							WindowManager.LayoutParams lp = activity
									.getWindow().getAttributes();
							lp.alpha = 1.0f;
							activity.getWindow().setAttributes(lp);
						}
					}
				}, 300);
			}
		});
	}

	/**
	 * Sends the trimmed name from the dialog; an empty or whitespace-only name stops with a toast
	 * before any request is made. On success the room list is refetched, the dialog closed and its
	 * field cleared.
	 */
	private void createBookRoom() {
		String roomName = pop_create_book_room_et_name.getText().toString()
				.trim();
		if (TextUtils.isEmpty(roomName)) {
			Toast.makeText(activity, "请输入分类名称", Toast.LENGTH_SHORT).show();
		} else {
			String url = "http://203.0.113.1:8085//book/web/addBookroom";
			RequestParams params = new RequestParams();
			params.put("token", SharedPreUtils.getString("share_token", ""));
			params.put("brNm", roomName);
			HttpClientUtil.getInstance(activity).post(activity, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							try {
								JSONObject info = new JSONObject(string);
								boolean state = info.optBoolean("state", false);
								if (state) {
									initData();
									if (createRoomPop != null) {
										createRoomPop.dismiss();
									}
									pop_create_book_room_et_name.setText("");
								}
								Toast.makeText(activity,
										info.optString("msg", ""),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								MyProgressDialog.dialogHide();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							MyProgressDialog.dialogHide();
						}
					});
		}
	}

	/**
	 * Confirms deletion of the rooms selected in edit mode, using selectBookCount as computed by
	 * calculateSelectCount.
	 */
	private void deleteRoomRemind() {
		if (selectBookCount == 0) {
			Toast.makeText(activity, "请选择书房", Toast.LENGTH_SHORT).show();
		} else {
			RemindDialogUtil.showRemindDialog(activity, "您确定要删除这些书房吗？",
					new RemindDialogUtil.DialogCallBack() {
						@Override
						public void clickYes() {
							// Order matters: deleteBookRooms collects the selected brIds before
							// onEditFinish clears every selection flag, so swapping these calls
							// would send an empty list.
							deleteBookRooms();
							RemindDialogUtil.hideRemindDialog();
							onEditFinish();
						}

						@Override
						public void clickCancel() {
							RemindDialogUtil.hideRemindDialog();
						}
					});
		}
	}

	/**
	 * Posts the selected rooms' brIds joined by commas, so rooms 3 and 8 give "3,8". On success it
	 * leaves edit mode again and refetches; the progress dialog is hidden on every outcome.
	 */
	private void deleteBookRooms() {
		MyProgressDialog.dialogShow(activity);
		String brIdStr = "";
		for (BookRoomBean bean : bookRoomList) {
			if (bean.isSelect()) {
				brIdStr += bean.getBrId() + ",";
			}
		}
		if (!TextUtils.isEmpty(brIdStr)) {
			brIdStr = brIdStr.substring(0, brIdStr.length() - 1);
		}
		String url = "http://203.0.113.1:8085//book/web/deleteBookroom";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		params.put("brId", brIdStr);
		System.out.println("--brId-->>" + brIdStr);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								onEditFinish();
								initData();
							}
							Toast.makeText(activity,
									info.optString("msg", ""),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyProgressDialog.dialogHide();
						Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Single dispatch point for the fragment's delete button and the buttons inside the three
	 * popups; buttons in a popup that was never built never reach it.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.book_room_fragment_btn_delete:
			deleteRoomRemind();
			break;
		case R.id.pop_book_room_tv_create:
			showCreateRoomPop();
			break;
		case R.id.pop_book_room_books_tv_edit:
			// Flips popup edit mode and redraws; the selection flags and the count are left as
			// they are.
			isPopEditing = !isPopEditing;
			showBooks();
			break;
		case R.id.pop_book_room_books_btn_delete:
			deleteBooksRemind();
			break;
		case R.id.pop_book_room_books_btn_move:
			showMoveBooksPop();
			break;
		case R.id.pop_create_book_room_tv_cancel:
			if (createRoomPop != null) {
				createRoomPop.dismiss();
			}
			break;
		case R.id.pop_create_book_room_tv_ensure:
			createBookRoom();
			break;
		default:
			break;
		}
	}

	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * Changes only the flag; unlike onEditStart and onEditFinish, it updates no views until the
	 * next redraw.
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/**
	 * Moves the selected books of the open room to room brId by posting their bsIds joined by
	 * commas, together with brId; unlike deleteBooks, ids are not sent. On success it dismisses
	 * the books popup, whose listener restores the window alpha, and refetches.
	 */
	private void moveBooks(String brId) {
		MyProgressDialog.dialogShow(activity);
		String bsIdStr = "";
		for (BooksBean bean : bookList) {
			if (bean.isSelect()) {
				bsIdStr += bean.getBsId() + ",";
			}
		}
		if (!TextUtils.isEmpty(bsIdStr)) {
			bsIdStr = bsIdStr.substring(0, bsIdStr.length() - 1);
		}
		String url = "http://203.0.113.1:8085//book/web/updateBookshelf";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		params.put("bsId", bsIdStr);
		params.put("brId", brId);
		HttpClientUtil.getInstance(activity).post(activity, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							if (state) {
								if (booksPop != null) {
									booksPop.dismiss();
								}
								initData();
							}
							Toast.makeText(activity,
									info.optString("msg", ""),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyProgressDialog.dialogHide();
						Toast.makeText(activity, "移动失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Main room grid: each real room cell shows up to four cover thumbnails, the room's name and,
	 * in edit mode, a selection badge. The rooms are followed by one add cell and by blank cells
	 * that fill out the last row.
	 */
	class BookRoomGridAdapter extends BaseAdapter {

		/**
		 * Holds the cell's views, looked up once per inflated cell, so recycled cells skip
		 * findViewById.
		 */
		class ViewHolder {
			RelativeLayout rl_cell;
			ImageView[] iv_books = new ImageView[4];
			ImageView iv_add;
			TextView tv_name;
			ImageView iv_select;

		}

		// rooms plus the "add" cell, padded to a full row of 3
		@Override
		public int getCount() {
			// Worked counts: 0 rooms give 3 cells (the add cell plus two blanks), 4 rooms give 5
			// rounded up to 6, and 5 rooms give exactly 6.
			return ((bookRoomList.size() + 1) % 3 == 0) ? bookRoomList.size() + 1
					: ((bookRoomList.size() + 1) / 3 + 1) * 3;
		}

		@Override
		public Object getItem(int position) {
			// Null for the add cell and padding cells; getView asks for it only at real room
			// positions.
			return position < bookRoomList.size() ? bookRoomList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_gridview_book_room, null);
				holder = new ViewHolder();
				holder.rl_cell = (RelativeLayout) convertView
						.findViewById(R.id.item_gridview_book_room_rl_cell);
				holder.iv_books[0] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book1);
				holder.iv_books[1] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book2);
				holder.iv_books[2] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book3);
				holder.iv_books[3] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book4);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_add);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_gridview_book_room_tv_name);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell is sized from screen width: on a 1080 px screen, 1080 * 17 / 64 = 286 px
			// wide and 1080 * 22 / 64 = 371 px high after integer division.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rl_cell
					.getLayoutParams();
			layoutParams.width = ScreenUtils.getScreenWidth(activity) * 17 / 64;
			layoutParams.height = ScreenUtils.getScreenWidth(activity) * 22 / 64;
			holder.rl_cell.setLayoutParams(layoutParams);
			// Recycled views keep the previous cell's covers, name and badge, so everything is
			// reset before this position's content is drawn.
			holder.iv_books[0].setImageResource(R.color.transparent);
			holder.iv_books[1].setImageResource(R.color.transparent);
			holder.iv_books[2].setImageResource(R.color.transparent);
			holder.iv_books[3].setImageResource(R.color.transparent);
			holder.tv_name.setVisibility(View.GONE);
			holder.iv_select.setVisibility(View.INVISIBLE);

			if (position < bookRoomList.size()) {
				BookRoomBean roomBean = (BookRoomBean) getItem(position);
				ArrayList<BooksBean> books = roomBean.getBookList();
				holder.rl_cell.setBackgroundResource(R.color.gray_cell);
				holder.iv_add.setVisibility(View.GONE);
				// Draws at most four covers; a room with fewer leaves the remaining slots
				// transparent.
				for (int i = 0; i < books.size() && i < 4; i++) {
					ImageLoaderUtil.DisplayImage(books.get(i).getImgUrl(),
							holder.iv_books[i], R.drawable.img_book_default);
				}
				holder.tv_name.setVisibility(View.VISIBLE);
				holder.tv_name.setText(roomBean.getBrNm());
				if (isEditing) {
					holder.iv_select.setVisibility(View.VISIBLE);
					if (roomBean.isSelect()) {
						holder.iv_select
								.setImageResource(R.drawable.img_select_t);
					} else {
						holder.iv_select
								.setImageResource(R.drawable.img_select_f);
					}
				}
			} else if (position == bookRoomList.size()) {
				holder.rl_cell.setBackgroundResource(R.color.white_pure);
				holder.iv_add.setVisibility(View.VISIBLE);
			} else {
				holder.rl_cell.setBackgroundResource(R.color.bg_color);
				holder.iv_add.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Books popup grid: bookList rounded up to full rows of three with blank cells. Each real cell
	 * shows its cover and, in popup edit mode, a selection badge; no add cell appears here.
	 */
	class BooksGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// 0 books give 0 cells, 4 give 6, and 6 give 6.
			return bookList.size() % 3 == 0 ? bookList.size() : (bookList
					.size() / 3 + 1) * 3;
		}

		@Override
		public BooksBean getItem(int position) {
			return position < bookList.size() ? bookList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_gridview_book_case, null);
				holder = new ViewHolder();
				holder.iv_content = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_img);
				holder.iv_case = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_case_1);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_select);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_case_iv_add);
				convertView.setTag(holder);
				convertView.setBackgroundResource(R.color.white_pure);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_content
					.getLayoutParams();
			layoutParams.width = ScreenUtils.getScreenWidth(activity) * 17 / 64;
			layoutParams.height = ScreenUtils.getScreenWidth(activity) * 22 / 64;
			holder.iv_content.setLayoutParams(layoutParams);
			holder.iv_select.setVisibility(View.INVISIBLE);
			// Null at padding positions; it is only dereferenced inside the branch below.
			BooksBean booksBean = getItem(position);

			if (position < bookList.size()) {
				ImageLoaderUtil.DisplayImage(booksBean.getImgUrl(),
						holder.iv_content, R.drawable.img_book_default);
				holder.iv_add.setVisibility(View.GONE);
				if (isPopEditing) {
					holder.iv_select.setVisibility(View.VISIBLE);
					if (booksBean.isSelect()) {
						holder.iv_select
								.setImageResource(R.drawable.img_select_t);
					} else {
						holder.iv_select
								.setImageResource(R.drawable.img_select_f);
					}
				}
			} else {
				holder.iv_content.setImageResource(R.color.white_pure);
				holder.iv_add.setVisibility(View.GONE);
			}
			// The case overlay is hidden on every cell of this grid.
			holder.iv_case.setVisibility(View.GONE);

			return convertView;
		}

		/**
		 * Views looked up once per inflated cell and reused through the view's tag.
		 */
		class ViewHolder {
			ImageView iv_content;
			ImageView iv_case;
			ImageView iv_select;
			ImageView iv_add;
			RelativeLayout rl_cell;
		}
	}

	/**
	 * Room picker grid for moving books: the same cover-and-name cells as the main grid, with no
	 * add cell and no selection badge, padded to full rows of three; 0 rooms give 0 cells and 4
	 * give 6.
	 */
	class PopBookRoomGridAdapter extends BaseAdapter {

		class ViewHolder {
			RelativeLayout rl_cell;
			ImageView[] iv_books = new ImageView[4];
			ImageView iv_add;
			TextView tv_name;
		}

		@Override
		public int getCount() {
			return bookRoomList.size() % 3 == 0 ? bookRoomList.size()
					: (bookRoomList.size() / 3 + 1) * 3;
		}

		@Override
		public Object getItem(int position) {
			return position < bookRoomList.size() ? bookRoomList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_gridview_book_room, null);
				holder = new ViewHolder();
				holder.rl_cell = (RelativeLayout) convertView
						.findViewById(R.id.item_gridview_book_room_rl_cell);
				holder.iv_books[0] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book1);
				holder.iv_books[1] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book2);
				holder.iv_books[2] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book3);
				holder.iv_books[3] = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_book4);
				holder.iv_add = (ImageView) convertView
						.findViewById(R.id.item_gridview_book_room_iv_add);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_gridview_book_room_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rl_cell
					.getLayoutParams();
			layoutParams.width = ScreenUtils.getScreenWidth(activity) * 17 / 64;
			layoutParams.height = ScreenUtils.getScreenWidth(activity) * 22 / 64;
			holder.rl_cell.setLayoutParams(layoutParams);
			// Applied on every bind, whereas the books grid sets its cell background only when
			// inflating.
			convertView.setBackgroundResource(R.color.white_pure);
			holder.iv_books[0].setImageResource(R.color.transparent);
			holder.iv_books[1].setImageResource(R.color.transparent);
			holder.iv_books[2].setImageResource(R.color.transparent);
			holder.iv_books[3].setImageResource(R.color.transparent);
			holder.tv_name.setVisibility(View.GONE);
			if (position < bookRoomList.size()) {
				BookRoomBean roomBean = (BookRoomBean) getItem(position);
				ArrayList<BooksBean> books = roomBean.getBookList();
				holder.rl_cell.setBackgroundResource(R.color.gray_cell);
				holder.iv_add.setVisibility(View.GONE);
				for (int i = 0; i < books.size() && i < 4; i++) {
					ImageLoaderUtil.DisplayImage(books.get(i).getImgUrl(),
							holder.iv_books[i], R.drawable.img_book_default);
				}
				holder.tv_name.setVisibility(View.VISIBLE);
				holder.tv_name.setText(roomBean.getBrNm());
			} else {
				holder.rl_cell.setBackgroundResource(R.color.white_pure);
				holder.iv_add.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
