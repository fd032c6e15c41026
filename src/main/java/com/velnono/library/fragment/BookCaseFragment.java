/*
 * Shows the signed-in user's bookshelf as a grid of covers loaded from the server, and lets the
 * user open a book or, in edit mode, select books to delete or move into a named room. The shelf
 * list, the editing flag and the selection count are shared by the item click handler, both grid
 * adapters and the request callbacks. Selections are made in the grid, counted by
 * calculateSelectCount, then read by deleteBooks or moveBooks, which post to the server and reload
 * the shelf on success. Popups pick a target room, create a room, or offer navigation from the
 * grid's add cell.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.bookstudy.BookCaseAndRoomActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.bean.BookRoomBean;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.RemindDialogUtil;
import com.velnono.library.util.RemindDialogUtil.DialogCallBack;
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

public class BookCaseFragment extends Fragment implements OnClickListener{
	/**
	 * Host activity, cast in onCreateView; it is also told when editing ends.
	 */
	private BookCaseAndRoomActivity activity;
	private PopupWindow popupWindow;
	private Intent intent;
	private String str1, str2, str3;
	
	private View rootView;
	
	private GridView book_case_fragment_gv_content;
	
	private BookCaseGridAdapter adapter;
	/**
	 * Shelf contents in server order; positions in the book grid index straight into this list,
	 * and each bean's select flag holds the edit-mode selection.
	 */
	private ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
	
	
	private LinearLayout book_case_fragment_ll_edit;
	private Button book_case_fragment_btn_delete,book_case_fragment_btn_move;
	/**
	 * While true, taps toggle selection instead of opening details, and the adapter draws select
	 * marks.
	 */
	private boolean isEditing = false;
	/**
	 * Number of selected books as last counted; deleteRemind and showMoveBooksPop refuse to act
	 * when it is zero.
	 */
	private int selectCount = 0;
	private ArrayList<Integer> bsId_Int;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.activity = (BookCaseAndRoomActivity) getActivity();
		
		// The inflated view is kept across view recreation; a view can only have one parent, so it
		// is detached from the old container before being returned again.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.book_case_fragment, null);
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent!=null){
				parent.removeView(rootView);
			}
		}		
        // Views are looked up and listeners bound on every call, including when the kept root view
        // is reused.
        initView();
        initListener();
        return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the shelf each time the fragment resumes, so changes made on a detail screen
		// show up on return.
		initData();
	}

	private void initView(){
		book_case_fragment_gv_content = (GridView) rootView.findViewById(R.id.book_case_fragment_gv_content);
		
		book_case_fragment_ll_edit = (LinearLayout) rootView.findViewById(R.id.book_case_fragment_ll_edit);
		book_case_fragment_btn_delete = (Button) rootView.findViewById(R.id.book_case_fragment_btn_delete);
		book_case_fragment_btn_move = (Button) rootView.findViewById(R.id.book_case_fragment_btn_move);
	}
	
	private void initListener(){
		book_case_fragment_btn_delete.setOnClickListener(this);
		book_case_fragment_btn_move.setOnClickListener(this);
		
		book_case_fragment_gv_content.setOnItemClickListener(new OnItemClickListener() {
			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions at or past the list size are the add cell and blank padding cells,
				// which open nothing here.
				if(position < bookList.size()){	
					BooksBean booksBean = bookList.get(position);
					// In edit mode a tap flips the book's select flag, redraws the marks and
					// refreshes the delete button count.
					if(isEditing){
						booksBean.setSelect(booksBean.isSelect()?false:true);
						showData();
						calculateSelectCount();
					}else{
						intent = new Intent();
						BooksBean bean = bookList.get(position);
						int tp = bean.getTp();
						// The book's tp picks the detail screen: 1 library, 2 book city paper, 3
						// book city e-book.
						switch (tp) {
						case 1:
							intent.setClass(activity, LibraryBookDetailActivity.class);
							break;
						case 2:
							intent.setClass(activity, BookCityBookDetailActivity.class);
							break;
						case 3:
							intent.setClass(activity, BookCityEBookDetailActivity.class);
							break;
						default:
							break;
						}
						intent.putExtra("id", bean.getId());
						intent.putExtra("tp", bean.getTp());
						intent.putExtra("bsId", bean.getBsId());
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}else{
					bookList.size();
				}
			}
		});
	}
	
	/**
	 * Fetches the first page of the shelf, at most 100 entries, with the stored token, and
	 * rebuilds bookList from the "rows" array.
	 */
	public void initData(){
		String url = "http://203.0.113.10:8085//book/web/queryBookshelf";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		params.put("pageNo", 1);
		params.put("pageSize", 100);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject info;
				try {
					info = new JSONObject(string);
					// A missing or false "state" leaves the current list and grid untouched.
					boolean state = info.optBoolean("state",false);
					if(state){
						// Cleared only after the response says success, so a failed load keeps the
						// old books on screen.
						bookList.clear();
						// If "rows" is absent getJSONArray throws, and the catch below handles it
						// after the list was cleared.
						JSONArray rows = info.getJSONArray("rows");
						if(rows != null){
							for (int i = 0; i < rows.length(); i++) {
								JSONObject bookObject = rows.getJSONObject(i);
								BooksBean bean = new BooksBean();
								bean.setSelect(false);
								// optInt yields 0 for a missing key, so ids become "0" rather than
								// null; they are stored as strings.
								bean.setId(bookObject.optInt("bookId")+"");
								bean.setBsId(bookObject.optInt("bsId")+"");
								int tp = bookObject.optInt("tp");
								bean.setTp(tp);
								// Covers for tp other than 1 are file names that get the server's
								// upload path prefixed; tp 1 entries carry a usable image address
								// as is.
								if(tp != 1){
									bean.setImgUrl("http://203.0.113.10:8085/book/upload/book/"
											+ bookObject.optString("pic", ""));
								}else{
									bean.setImgUrl(bookObject.optString("pic", ""));
								}
								bookList.add(bean);
							}
						}
						showData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether parsing worked or not, so the progress dialog is never left
					// showing after a response.
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
				Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Creates the adapter on first use and otherwise just notifies it; the adapter reads bookList
	 * and isEditing directly, so it needs no data handed in.
	 */
	private void showData(){
		if(adapter == null){
			adapter = new BookCaseGridAdapter();
			book_case_fragment_gv_content.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the delete and move bar, switches taps to selection, redraws the marks and resets the
	 * delete label from the current selection.
	 */
	public void onEditStart(){
		book_case_fragment_ll_edit.setVisibility(View.VISIBLE);
		isEditing = true;
		showData();
		calculateSelectCount();
	}
	/**
	 * Clears every selection and hides the bar before telling the host activity, so the next edit
	 * session starts with nothing selected.
	 */
	public void onEditFinish(){
		book_case_fragment_ll_edit.setVisibility(View.GONE);
		isEditing = false;
		for(BooksBean bean : bookList){
			bean.setSelect(false);
		}
		showData();
		activity.onEditFinish();
	}
	
	/**
	 * Recounts from the beans rather than keeping a running total, so toggles and reloads cannot
	 * drift; with three selected the button reads the delete label followed by "(3)".
	 */
	private void calculateSelectCount(){
		selectCount = 0;
		for(BooksBean bean : bookList){
			if(bean.isSelect()){
				selectCount++;
			}
		}
		if(selectCount <= 0){
			book_case_fragment_btn_delete.setText("删除");
		}else{
			book_case_fragment_btn_delete.setText("删除("+selectCount+")");
		}
	}
	
	/**
	 * Asks for confirmation only when at least one book is selected; confirming sends the delete
	 * and leaves edit mode.
	 */
	private void deleteRemind(){
		if(selectCount == 0){
			Toast.makeText(activity, "请选择书本", Toast.LENGTH_SHORT).show();
			return;
		}
		RemindDialogUtil.showRemindDialog(activity, "您确定要删除这些书籍吗？", new DialogCallBack() {
			@Override
			public void clickYes() {
				// deleteBooks reads the selection synchronously while building its request, so it
				// must run before onEditFinish clears the select flags.
				deleteBooks();
				RemindDialogUtil.hideRemindDialog();
				onEditFinish();
			}
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}
	
	/**
	 * Posts the selected books to the delete endpoint as one comma-separated string; the progress
	 * dialog shown here is hidden by whichever callback runs.
	 */
	private void deleteBooks(){
		MyProgressDialog.dialogShow(activity);
		String bsIdStr = "";
		bsId_Int = new ArrayList<Integer>();
		for(BooksBean bean : bookList){
			if(bean.isSelect()){
				// Each selected book adds its id and then its bsId, so books (id 7, bsId 12) and
				// (id 9, bsId 15) give "7,12,9,15" once the trailing comma is cut.
				bsIdStr += bean.getId() + ",";
				bsIdStr += bean.getBsId() + ",";
				bsId_Int.add( Integer.parseInt(bean.getId()));
			}
		}
		// Strips the final comma; the guard keeps substring from running on an empty string when
		// nothing is selected.
		if(!TextUtils.isEmpty(bsIdStr)){
			bsIdStr = bsIdStr.substring(0, bsIdStr.length() - 1);
		}
		String url = "http://203.0.113.10:8085//book/web/deleteBookshelf";
		
		RequestParams params = new RequestParams();
		params.put("token",SharedPreUtils.getString("share_token", ""));
		params.put("bsId",bsIdStr);
		System.out.println("--bsId-->>" + bsIdStr);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject info;
				try {
					info = new JSONObject(string);
					boolean state = info.optBoolean("state",false);
					// On success edit mode is closed and the shelf reloaded; the server's message
					// is shown whether or not the delete succeeded.
					if(state){
						onEditFinish();
						initData();
					}
					Toast.makeText(activity, info.optString("msg",""), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
				Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 移动书籍弹出框
	 */
	private PopupWindow bookRoomPop;
	private GridView pop_book_room_gv_room;
	private BookRoomGridAdapter roomAdapter;
	private ArrayList<BookRoomBean> bookRoomList = new ArrayList<BookRoomBean>();
	/**
	 * Opens the room picker for moving the selection; nothing happens without a selection. The
	 * popup and its grid are built once and reused, but rooms are reloaded on every opening.
	 */
	private void showMoveBooksPop(){
		if(selectCount == 0){
			Toast.makeText(activity, "请选择书本", Toast.LENGTH_SHORT).show();
			return;
		}
		if(bookRoomPop == null){
			View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_book_room, null);
			contentView.findViewById(R.id.pop_book_room_tv_create).setOnClickListener(this);
			
			pop_book_room_gv_room = (GridView)contentView.findViewById(R.id.pop_book_room_gv_room);
			
			bookRoomPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			bookRoomPop.setAnimationStyle(R.style.popwin_anim_style);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pop_book_room_gv_room.getLayoutParams();
			// Grid height follows screen width: on a 1080-pixel-wide screen 1080 * 53 / 64 = 894
			// pixels.
			params.height = ScreenUtils.getScreenWidth(activity) * 53 / 64;
			pop_book_room_gv_room.setLayoutParams(params);
		}
		initPopData();
		
		// Alpha byte is zero, so the background is fully transparent while still giving the popup
		// a background drawable.
		ColorDrawable cd = new ColorDrawable(0x000000);
		bookRoomPop.setBackgroundDrawable(cd);
		
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the whole activity window while the popup is open; the dismiss listener below
		// restores it.
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		bookRoomPop.setOutsideTouchable(true);
		bookRoomPop.setFocusable(true);
		View parent = LayoutInflater.from(activity).inflate(R.layout.activity_my_account, null);
		bookRoomPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		bookRoomPop.update();
		
		bookRoomPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				// Full brightness comes back 300 ms after dismissal.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
						lp.alpha = 1f;
						activity.getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
		
		pop_book_room_gv_room.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(arg2 < bookRoomList.size()){
					BookRoomBean roomBean = bookRoomList.get(arg2);
					// moveBooks collects the selected bsIds before onEditFinish clears the flags,
					// so this order matters.
					moveBooks(roomBean.getBrId());
					onEditFinish();
					if(bookRoomPop != null){
						bookRoomPop.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Loads the user's rooms, each with its name, id and the books it holds, into bookRoomList,
	 * then refreshes the room grid if it exists.
	 */
	private void initPopData(){
		String url = "http://203.0.113.10:8085//book/web/queryBookroom";
		RequestParams params = new RequestParams();
		params.put("token", SharedPreUtils.getString("share_token", ""));
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject info;
				try {
					info = new JSONObject(string);
					boolean state = info.optBoolean("state",false);
					if(state){
						// Rebuilt only on a successful response; a failure callback does nothing,
						// so the previous rooms stay listed.
						bookRoomList.clear();
						JSONArray book = info.getJSONArray("book");
						if(book != null){
							for (int i = 0; i < book.length(); i++) {
								JSONObject brObject = book.getJSONObject(i);
								
								BookRoomBean roomBean = new BookRoomBean();
								roomBean.setBrNm(brObject.optString("brNm", ""));
								roomBean.setBrId(brObject.optString("brId", ""));
								
								// This local list shadows the fragment's shelf list; it holds only
								// the books of the room being parsed and is stored on that room
								// bean.
								ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
								JSONArray bookshelfs = brObject.getJSONArray("bookshelfs");
								if(bookshelfs != null){
									for (int j = 0; j < bookshelfs.length(); j++) {
										JSONObject bookObject = bookshelfs.getJSONObject(j);
										BooksBean booksBean = new BooksBean();
										booksBean.setId(bookObject.optInt("bookId")+"");
										booksBean.setBsId(bookObject.optInt("bsId")+"");
										int tp = bookObject.optInt("tp");
										booksBean.setTp(tp);
										if(tp != 1){
											booksBean.setImgUrl("http://203.0.113.10:8085/book/upload/book/"
													+ bookObject.optString("pic", ""));
										}else{
											booksBean.setImgUrl(bookObject.optString("pic", ""));
										}
										bookList.add(booksBean);
									}
								}
								roomBean.setBookList(bookList);
								bookRoomList.add(roomBean);
							}
						}
						// The grid exists only after the move popup was built once, which is the
						// only path that reaches here before rooms are shown.
						if(pop_book_room_gv_room != null)
						showPopGridView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Lazily attaches the room adapter, which reads bookRoomList directly.
	 */
	private void showPopGridView(){
		if(roomAdapter == null){
			roomAdapter = new BookRoomGridAdapter();
			pop_book_room_gv_room.setAdapter(roomAdapter);
		}else{
			roomAdapter.notifyDataSetChanged();
		}
	} 
	
	/**
	 * Moves the selected books into room brId; only bsIds are sent here, e.g. "12,15" for two
	 * selected books.
	 */
	private void moveBooks(String brId){
		MyProgressDialog.dialogShow(activity);
		String bsIdStr = "";
		for(BooksBean bean : bookList){
			if(bean.isSelect()){
				bsIdStr += bean.getBsId() + ",";
			}
		}
		if(!TextUtils.isEmpty(bsIdStr)){
			bsIdStr = bsIdStr.substring(0, bsIdStr.length() - 1);
		}
		String url = "http://203.0.113.10:8085//book/web/updateBookshelf";
		RequestParams params = new RequestParams();
		params.put("token",SharedPreUtils.getString("share_token", ""));
		params.put("bsId",bsIdStr);
		params.put("brId",brId);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject info;
				try {
					info = new JSONObject(string);
					boolean state = info.optBoolean("state",false);
					if(state){
						// Success closes edit mode again and reloads the shelf so moved books
						// reflect the server state.
						onEditFinish();
						initData();
					}
					Toast.makeText(activity, info.optString("msg",""), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
				Toast.makeText(activity, "移动失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private PopupWindow createRoomPop;
	private EditText pop_create_book_room_et_name;
	/**
	 * Opens the name entry popup, reached from the create label inside the room picker; the popup
	 * is built once and keeps its text field between openings.
	 */
	private void showCreateRoomPop(){
		if(createRoomPop == null){
			View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_create_book_room, null);
			pop_create_book_room_et_name = (EditText)contentView.findViewById(R.id.pop_create_book_room_et_name);
			contentView.findViewById(R.id.pop_create_book_room_tv_cancel).setOnClickListener(this);
			contentView.findViewById(R.id.pop_create_book_room_tv_ensure).setOnClickListener(this);
			
			createRoomPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			createRoomPop.setAnimationStyle(R.style.popwin_anim_style);
		}
		ColorDrawable cd = new ColorDrawable(0x000000);
		createRoomPop.setBackgroundDrawable(cd);
		
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		activity.getWindow().setAttributes(lp);
		createRoomPop.setOutsideTouchable(true);
		createRoomPop.setFocusable(true);
		View parent = LayoutInflater.from(activity).inflate(R.layout.activity_my_account, null);
		createRoomPop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		createRoomPop.update();
		
		createRoomPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The room picker may still be open beneath this popup; the window is only
						// brought back to full brightness when it is gone, so the dim stays while
						// the picker shows.
						if(bookRoomPop == null || !bookRoomPop.isShowing()){
							WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
							lp.alpha = 1f;
							activity.getWindow().setAttributes(lp);
						}
					}
				}, 300);
			}
		});
	}
	
	/**
	 * Sends the trimmed room name; an empty or whitespace-only name shows a prompt and sends
	 * nothing.
	 */
	private void createBookRoom(){
		String roomName = pop_create_book_room_et_name.getText().toString().trim();
		if(TextUtils.isEmpty(roomName)){
			Toast.makeText(activity, "请输入分类名称", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "http://203.0.113.10:8085//book/web/addBookroom";
		RequestParams params = new RequestParams();
		params.put("token",SharedPreUtils.getString("share_token", ""));
		params.put("brNm",roomName);
		HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject info;
				try {
					info = new JSONObject(string);
					boolean state = info.optBoolean("state",false);
					if(state){
						// Reloads rooms so the new room appears in the picker, then closes the
						// name popup and empties the field for the next use.
						initPopData();
						if(createRoomPop != null){
							createRoomPop.dismiss();
						}
						pop_create_book_room_et_name.setText("");
					}
					Toast.makeText(activity, info.optString("msg",""), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.book_case_fragment_btn_delete:
			deleteRemind();
			break;
		case R.id.book_case_fragment_btn_move:
			showMoveBooksPop();
			break;
		case R.id.pop_book_room_tv_create:
			showCreateRoomPop();
			break;
		case R.id.pop_create_book_room_tv_cancel:
			if(createRoomPop != null){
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
	/**
	 * Draws the shelf grid four columns wide: books first, then one add cell, then blank cells
	 * filling the last row.
	 */
	class BookCaseGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// one extra cell for the "add" button, rounded up to full rows of 4
			int num = (bookList.size()+1) % 4 == 0 ? bookList.size()+1 :((bookList.size() +1) / 4 + 1) * 4;
			return num;
		}

		@Override
		public BooksBean getItem(int position) {
			// Add and padding cells have no bean and return null, so callers must check the
			// position before using the result.
			if(position < bookList.size()){
				return bookList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_gridview_book_case, null);
				holder = new ViewHolder();
				holder.iv_content = (ImageView) convertView.findViewById(R.id.item_gridview_book_case_iv_img);
				holder.iv_case = (ImageView) convertView.findViewById(R.id.item_gridview_book_case_iv_case_1);
				holder.iv_select = (ImageView)convertView.findViewById(R.id.item_gridview_book_case_iv_select);
				holder.iv_add = (ImageView) convertView.findViewById(R.id.item_gridview_book_case_iv_add);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Sizes are reapplied on every call, scaled from screen width: on 1080 pixels the
			// cover is 1080 * 25 / 128 = 210 wide and 1080 * 18 / 64 = 303 high, the case 1080 *
			// 17 / 64 = 286 wide.
			LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_content.getLayoutParams();
			layoutParams.width = ScreenUtils.getScreenWidth(activity) * 25 / 128;
			layoutParams.height = ScreenUtils.getScreenWidth(activity) * 18 / 64;
			holder.iv_content.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.iv_case.getLayoutParams();
			layoutParams1.width = ScreenUtils.getScreenWidth(activity) * 17 / 64;
			holder.iv_case.setLayoutParams(layoutParams1);
			
			// Reset on each bind because views are recycled; it becomes visible again only for
			// real books in edit mode.
			holder.iv_select.setVisibility(View.INVISIBLE);
			
			BooksBean booksBean = getItem(position);
			// Position picks the cell kind: below the list size a book, equal to it the add cell,
			// above it a blank filler with no icon.
			if(position<bookList.size()){
				ImageLoaderUtil.DisplayImage(booksBean.getImgUrl(), holder.iv_content,R.drawable.img_book_default);
				holder.iv_add.setVisibility(View.GONE);
				if(isEditing){
					holder.iv_select.setVisibility(View.VISIBLE);
					if(booksBean.isSelect()){
						holder.iv_select.setImageResource(R.drawable.img_select_t);
					}else{
						holder.iv_select.setImageResource(R.drawable.img_select_f);
					}
				}
			}else if(position == bookList.size()){
				holder.iv_content.setImageResource(R.color.transparency);
				holder.iv_add.setVisibility(View.VISIBLE);
			}else{
				holder.iv_content.setImageResource(R.color.transparency);
				holder.iv_add.setVisibility(View.GONE);
			}
			// The listener is set on every cell, but the add icon is hidden everywhere except the
			// add cell, so only that cell can trigger it.
			holder.iv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getPopupWindow();
				}
				
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_content,iv_case,iv_select,iv_add;
			RelativeLayout rl_cell;
		}
	}
	
	/**
	 * setEditing only flips the flag; onEditStart and onEditFinish also update the bar, marks and
	 * selections.
	 */
	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/**
	 * Toggles the navigation popup: closes and drops it if showing, otherwise builds a fresh one.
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
	 * Builds a new full-width navigation popup each time, shown at the bottom; a touch on its root
	 * view dismisses it, and returning false leaves the event unconsumed.
	 */
	protected void initPopuptWindow() {
		int width = ScreenUtils.getScreenWidth(activity);
		View popupWindow_view = activity.getLayoutInflater().inflate(
				R.layout.photo_pop_window_dialog, null, false);
		popupWindow = new PopupWindow(popupWindow_view, width,
				LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);

		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		TextView tv_1 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_1);
		TextView tv_2 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_2);
		TextView tv_3 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_3);
		TextView tv_4 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_4);

		// Labels for the choices; tv_4 is made visible and gets the third label, so tv_3 is left
		// as the close option.
		str1 = "图书馆";
		str2 = "书城(纸质版)";
		str3 = "书城(电子书)";

		tv_4.setVisibility(View.VISIBLE);
		tv_1.setText(str1);
		tv_2.setText(str2);
		tv_4.setText(str3);

		// Restarts the main screen on tab 0 and finishes the host activity so it is not left
		// behind on the back stack.
		tv_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
				activity.finish();
			}
		});
		// Both this option and tv_4 open the main screen on tab 1.
		tv_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				activity.finish();
			}
		});
		tv_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		tv_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				activity.finish();
			}
		});
	}
	
	
	/**
	 * Draws the room picker three columns wide, padding the last row with blank cells: 4 rooms
	 * give (4 / 3 + 1) * 3 = 6 cells, and no rooms give 0.
	 */
	class BookRoomGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			int num = bookRoomList.size() % 3 == 0 ? bookRoomList.size() : (bookRoomList.size()/3+1) * 3;
			return num;
		}

		@Override
		public Object getItem(int position) {
			if(position < bookRoomList.size()){
				return bookRoomList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_gridview_book_room, null);
				holder = new ViewHolder();
				holder.rl_cell = (RelativeLayout)convertView.findViewById(R.id.item_gridview_book_room_rl_cell);
				holder.iv_books[0] = (ImageView)convertView.findViewById(R.id.item_gridview_book_room_iv_book1);
				holder.iv_books[1] = (ImageView)convertView.findViewById(R.id.item_gridview_book_room_iv_book2);
				holder.iv_books[2] = (ImageView)convertView.findViewById(R.id.item_gridview_book_room_iv_book3);
				holder.iv_books[3] = (ImageView)convertView.findViewById(R.id.item_gridview_book_room_iv_book4);
				holder.iv_add = (ImageView)convertView.findViewById(R.id.item_gridview_book_room_iv_add);
				holder.tv_name = (TextView)convertView.findViewById(R.id.item_gridview_book_room_tv_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// On a 1080-pixel-wide screen each cell is 1080 * 17 / 64 = 286 wide and 1080 * 22 /
			// 64 = 371 high.
			ViewGroup.LayoutParams layoutParams = holder.rl_cell.getLayoutParams();
			layoutParams.width = ScreenUtils.getScreenWidth(activity) * 17 / 64;
			layoutParams.height = ScreenUtils.getScreenWidth(activity) * 22 / 64;
			holder.rl_cell.setLayoutParams(layoutParams);
			
			convertView.setBackgroundResource(R.color.white_pure);
			// All four thumbnails and the name are cleared first, since a recycled view may still
			// show another room's covers.
			holder.iv_books[0].setImageResource(R.color.transparent);
			holder.iv_books[1].setImageResource(R.color.transparent);
			holder.iv_books[2].setImageResource(R.color.transparent);
			holder.iv_books[3].setImageResource(R.color.transparent);
			holder.tv_name.setVisibility(View.GONE);
			
			if(position<bookRoomList.size()){
				BookRoomBean roomBean = (BookRoomBean) getItem(position);
				ArrayList<BooksBean> books =roomBean.getBookList();
				holder.rl_cell.setBackgroundResource(R.color.gray_cell);
				holder.iv_add.setVisibility(View.GONE);
				
				// Shows at most the first four covers of the room; rooms with fewer books leave
				// the remaining slots transparent.
				for(int i = 0;i < books.size() && i < 4;i++){
					ImageLoaderUtil.DisplayImage(books.get(i).getImgUrl(), holder.iv_books[i],R.drawable.img_book_default);
				}
				holder.tv_name.setVisibility(View.VISIBLE);
				holder.tv_name.setText(roomBean.getBrNm());
			}else{
				holder.rl_cell.setBackgroundResource(R.color.white_pure);
				holder.iv_add.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder{
			RelativeLayout rl_cell;
			ImageView iv_add;
			/**
			 * Fixed four slots matching the four thumbnail views in the room cell layout.
			 */
			ImageView[] iv_books = new ImageView[4];
			TextView tv_name;
		}
	}
}
