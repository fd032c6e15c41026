/*
 * Shows the user's library cards for the currently selected library and runs card actions through
 * a bottom popup menu. Each time the screen resumes, downLoad posts the stored token and library
 * id, rebuilds the shared list from the JSON reply, and showList hands it to the adapter. Tapping
 * a row or the top-right button records which menu to build, then getPopupWindow shows it. onClick
 * routes menu taps to child screens, or through a confirm dialog into UnBind or setDefault. Both
 * of those reload the list when the server reports success.
 */
package com.velnono.library.activity.lib_card;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.MyLibraryCardsAdapter;
import com.velnono.library.bean.LibraryCardBean;
import com.velnono.library.util.HttpClientUtil;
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
 * 图书证管理界面
 */
public class MyLibraryCardsActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv;

	private PopupWindow popupWindow;
	/**
	 * Shared by reference with the adapter, so downLoad edits this list in place rather than
	 * replacing it; the adapter only sees the change after showList calls notifyDataSetChanged.
	 */
	private ArrayList<LibraryCardBean> list = new ArrayList<LibraryCardBean>(); // 列表信息
	private MyLibraryCardsAdapter adapter;
	/**
	 * Reused for every navigation, so extras put on it earlier (for example "index") are still
	 * attached when later screens are started.
	 */
	private Intent intent;
	private String token;
	private String libId;
	/**
	 * Screen width in pixels, used as the popup width so the menu spans the screen.
	 */
	private int width;
	/**
	 * Row index of the last tapped card; all row actions read list.get of this value, so it must
	 * stay valid until the action is confirmed.
	 */
	private int temp_position;
	private ImageView activity_top_iv_right;
	private boolean temp = false;
	private Boolean mTemp;
	/**
	 * Pending confirm action read by getShowDialog: 1 unbinds the card, 4 makes it the default;
	 * any other value does nothing.
	 */
	private int temp_opt;
	private String temp_msg;
	/**
	 * Menu mode: 1 means a card row was tapped (card actions), 2 means the add button was tapped
	 * (bind or apply for a card); it decides both the popup labels and how onClick treats the
	 * first two menu items.
	 */
	private int temp_operate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_lib_cards);
		width = ScreenUtils.getScreenWidth(this);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {

		((TextView) findViewById(R.id.activity_top_tv_title))
				.setText(R.string.str_library_card);

		activity_top_iv_right = ((ImageView) findViewById(R.id.activity_top_iv_right));
		activity_top_iv_right.setImageResource(R.drawable.img_add_3);
		activity_top_iv_right.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.activity_my_lib_card_manage_lv);
	}

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
            	temp_position=position;
            	temp_operate=1;
    			getPopupWindow();
            }
          });
	}

	@Override
	public void onClick(View v) {
		// Handles both the title-bar buttons and the popup items, because initPopuptWindow
		// registers this activity as the listener for every menu TextView.
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_top_lin_right:
			temp_operate=2;
			getPopupWindow();
			break;

		case R.id.photo_pop_window_tv_1:
			if(temp_operate==2){
				intent.setClass(this, LibraryCardLoginActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
				popupWindow.dismiss();
				popupWindow = null;
			}else{
				// Only cards whose isSh is 2 may be acted on; any other value shows a toast and
				// leaves the popup open.
				if (list.get(temp_position).getIsSh() == 2) {
					temp_opt=1;
					temp_msg="您确定要解除绑定？";
					getShowDialog();
				} else {
					Toast.makeText(this, "您还未获得借书证权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.photo_pop_window_tv_2:
			popupWindow.dismiss();
			popupWindow = null;
			if(temp_operate==2){
				intent.setClass(this, LibraryCardActivity.class);
				startActivity(intent);
			}else{
			if (list.get(temp_position).getIsSh() == 2) {
				intent.setClass(this, LibraryCardCheckOutActivity.class);
				intent.putExtra("mcNm", "" + list.get(temp_position).getCard_id());
				intent.putExtra("libId", list.get(temp_position).getLibId());
				startActivity(intent);
			} else {
				Toast.makeText(this, "您还未获得借书证权限", Toast.LENGTH_SHORT).show();
			}
			}
			break;
		// The third item keeps its text from the layout and only closes the menu.
		case R.id.photo_pop_window_tv_3:
			popupWindow.dismiss();
			popupWindow = null;
			break;
		// tv_4 carries the third label built in initPopuptWindow ("修改密码"), so this opens the
		// password change screen for the selected card.
		case R.id.photo_pop_window_tv_4:
			if (list.get(temp_position).getIsSh() == 2) {
				popupWindow.dismiss();
				popupWindow = null;
				intent.setClass(this, ChangePasswordLibCardActivity.class);
				intent.putExtra("mcNm", "" + list.get(temp_position).getCard_id());
				intent.putExtra("libId", list.get(temp_position).getLibId());
				startActivity(intent);
			} else {
				Toast.makeText(this, "您还未获得借书证权限", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.photo_pop_window_tv_5:
			if (list.get(temp_position).getIsSh() == 2) {
				temp_opt=4;
				temp_msg="您确定要设置为默认借书证？";
				getShowDialog();
			} else {
				Toast.makeText(this, "您还未获得借书证权限", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	public void showList() {

		// The first call builds the adapter and the empty view; later calls only refresh, because
		// the adapter already holds the same list object.
		if (adapter == null) {
			// The adapter receives the handler so it can send message 1 and trigger a reload.
			adapter = new MyLibraryCardsAdapter(this, list, handler);
			View emptyview = LayoutInflater.from(this).inflate(
					R.layout.empty_view, null);
			TextView textView = (TextView) emptyview
					.findViewById(R.id.empty_view_tv_notic);
			textView.setText("亲，您还没有借书证哦!");
			lv.setEmptyView(emptyview);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载网络数据
	 */
	private void downLoad() {
		//显示进度条
		MyProgressDialog.dialogShow(this);
		//接口地址
		String url = "http://203.0.113.1:8085//book/web/queryLibraryCard";
		
		// Both values are re-read from preferences on each call; Integer.parseInt below throws if
		// the stored library id is missing or not a number.
		token = SharedPreUtils.getString("share_token");
		libId = SharedPreUtils.getString("library_id");
		
		
		//封装数据
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("libId",Integer.parseInt(libId));
		
		//开始下载任务
		HttpClientUtil.getInstance(this).post(this,url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				
				MyProgressDialog.dialogHide();				
				String string = new String(responseBody);
				System.out.println("---string->>>"+string);
				try {
					JSONObject object = new JSONObject(string);
					boolean isSuccess = object.getBoolean("state");
					if (isSuccess) {
						
						// The list is cleared before parsing. If a required field (libId, mcId,
						// libNm, mcNm) is missing, getInt or getString throws, the loop stops, and
						// showList is never reached, so the cleared list is not yet shown.
						list.clear();
						
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							int libId = array.getJSONObject(i).getInt("libId");
							int mcId = array.getJSONObject(i).getInt("mcId");
							String libNm = array.getJSONObject(i).getString("libNm");
							String mcNm = array.getJSONObject(i).getString("mcNm");
							// Optional fields fall back to the org.json defaults: an empty string,
							// 0 for ints, and NaN for doubles.
							String createtimeStr = array.getJSONObject(i).optString("createtimeStr");
							int isSh = array.getJSONObject(i).optInt("isSh");
							String mcName = array.getJSONObject(i).optString("mcName");
							String mcType = array.getJSONObject(i).optString("mcType");
							int isMr = array.getJSONObject(i).optInt("isMr");
							double fee = array.getJSONObject(i).optDouble("fee");
							double deposit = array.getJSONObject(i).optDouble("deposit");
							double prepay = array.getJSONObject(i).optDouble("prepay");
							
							//根据返回的数据，加入到集合，只加入对应的图书馆证件信息
							String temp_libId = SharedPreUtils.getString("library_id");
							// Only cards for the stored library are kept. For example, with
							// library_id "3", a reply holding libId 3 and 5 keeps just the libId 3
							// card.
							if((String.valueOf(libId)).equals(temp_libId)){
								
								LibraryCardBean dBean = new LibraryCardBean();
								dBean.setLib_name(libNm);
								dBean.setCard_id(mcNm);
								dBean.setLibId(""+libId);
								dBean.setMcId(mcId);
								dBean.setCreatetimeStr(createtimeStr);
								dBean.setIsSh(isSh);
								dBean.setMcName(mcName);
								dBean.setMcType(mcType);
								dBean.setIsMr(isMr);
								dBean.setFee(fee);
								dBean.setPrepay(prepay);
								dBean.setDeposit(deposit);
								// isMr of 1 marks the default card; every other value, including a
								// missing field read as 0, is stored as false.
								if(isMr==1){
									dBean.setMore(true);
								}else{
									dBean.setMore(false);
								}
								
								list.add(dBean);
							}
						}
						showList();

					} else {
						// If state is false, the server's msg is shown and the list keeps its
						// earlier contents on screen.
						String msg = object.getString("msg");
						Toast.makeText(MyLibraryCardsActivity.this, msg,Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					MyProgressDialog.dialogHide();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				MyProgressDialog.dialogHide();
			}
		});
	}
	

	/*****获取数据*******/
	Handler handler = new Handler() {
		// what 1 reloads from the server; what 0 and any other value are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downLoad();
				break;
			case 0:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// Reloading here also refreshes the list after returning from the bind, apply, checkout or
		// password screens started from the menu.
		downLoad();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	/**
	 * Acts as a toggle: if a menu is already showing it is closed, otherwise a new one is built
	 * from the current temp_operate.
	 */
	private void getPopupWindow() {

		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}

	protected void initPopuptWindow() {

		LayoutInflater layoutInflater = getLayoutInflater();
		View popupWindow_view = layoutInflater.inflate(
				R.layout.photo_pop_window_dialog, null, false);
		// Full-screen height with a focusable window, so touches on the dimmed area land on
		// popupWindow_view and reach the touch listener below.
		popupWindow = new PopupWindow(popupWindow_view, width,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so the window can be dismissed by touching outside it or
		// pressing back.
		ColorDrawable dw = new ColorDrawable(0x00);
		popupWindow.setBackgroundDrawable(dw);
		// 设置可以获取焦点
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Any touch on the root view closes the menu; returning false lets the event continue, so
		// taps on the item views still reach onClick.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		TextView tv_1 = ((TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_1));
		TextView tv_2 = ((TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_2));
		TextView tv_3 = ((TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_3));
		TextView tv_4 = ((TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_4));
		TextView tv_5 = ((TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_5));

		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		String s1,s2,s3,s4;
		// Row mode turns on the extra items; the add mode gives them empty text and leaves their
		// visibility to whatever the layout sets.
		if(temp_operate==1){
			s1="解除绑定";
			s2="退证";
			s3="修改密码";
			s4="默认";
			tv_4.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
		}else{
			s1="绑定借书证";
			s2="办理借书证";
			s3="";
			s4="";
		}
		tv_1.setText(s1);
		tv_2.setText(s2);
		// The labels are shifted by one: s3 goes to tv_4 and s4 to tv_5, while tv_3 keeps its
		// layout text. onClick is written to match this mapping.
		tv_4.setText(s3);
		tv_5.setText(s4);

	}
	/**
	 * Expects the popup to be non-null, since it closes it before showing the confirm dialog; the
	 * chosen action runs only on the yes button.
	 */
	private void getShowDialog() {
		popupWindow.dismiss();
		popupWindow = null;
		RemindDialogUtil.showRemindDialog(this, temp_msg,
				new RemindDialogUtil.DialogCallBack() {
					@Override
					public void clickYes() {
						switch (temp_opt) {
						case 1:
							UnBind(temp_position);
							break;
						case 4:
							setDefault(temp_position);
							break;
						default:
							break;
						}
					}
					@Override
					public void clickCancel() {
					}
				});
	}
	public void UnBind(int position) {
		String url="http://203.0.113.1:8085//book/web/unbundlingLibraryCard";
		
		String token = SharedPreUtils.getString("share_token");
		
		//封装数据
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Sends the card's mcId, read from the list at confirm time; position must still index the
		// list as it was when the row was tapped.
		params.put("mcId", list.get(position).getMcId());
		HttpClientUtil.getInstance(this).post(this,url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(string);
					boolean state = jo.getBoolean("state");
					if(state){
						//刷新数据
						downLoad();
					}
					
					// The server's msg is shown whether or not state is true; a network failure
					// shows nothing.
					Toast.makeText(MyLibraryCardsActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				
			}
		});
	}
	/**
	 * Sends the card's mcId together with the current library id; on success downLoad rebuilds the
	 * list so the new isMr flags are shown.
	 */
	public void setDefault(int position) {
		String url="http://203.0.113.1:8085//book/web/updateLibraryCardIsMr";
		token = SharedPreUtils.getString("share_token");
		libId = SharedPreUtils.getString("library_id");
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mcId", list.get(position).getMcId());
		params.put("libId", Integer.parseInt(libId));
		HttpClientUtil.getInstance(this).post(this,url, params,new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				
				try {
					JSONObject jo = new JSONObject(string);
					boolean state = jo.getBoolean("state");
					if(state){
						//刷新数据
						downLoad();
					}
					
					Toast.makeText(MyLibraryCardsActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				
			}
		});
	}
}
