/*
 * Lets the user pick a library from a paged list filtered by the city and area saved in
 * SharedPreUtils, storing the chosen library's name and id there before closing. Each time the
 * screen resumes, queryLibraryByCity reloads page one and queryAreaList refills the area choices.
 * Both post to the server and update shared fields from their callbacks. Pulling down reloads,
 * pulling up fetches the next page, and pageNo is the page cursor that the callbacks both advance
 * and roll back. Choosing an area in the dialog starts a new query; an OK result from the keyword
 * search screen closes this one.
 */
package com.velnono.library.activity.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.LibListAdapter;
import com.velnono.library.bean.NearByLibraryListBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.pull2refresh.PullToRefreshBase.Mode;
import com.velnono.library.pull2refresh.PullToRefreshBase.OnRefreshListener2;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryGuide extends BaseActivity implements OnClickListener {
	private TextView activity_guide_library_tv_left;
	private ImageView activity_guide_library_iv_left;
	private TextView activity_guide_library_tv_right;
	private EditText search_bar_edt_title;
	private ChiPullToRefreshListView lv;
	/**
	 * The same list object is handed to LibListAdapter, so the code changes it in place and then
	 * notifies the adapter rather than replacing it.
	 */
	private ArrayList<NearByLibraryListBean> list = new ArrayList<NearByLibraryListBean>();
	private LibListAdapter adapter;
	private AlertDialog dialog;
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the area dialog.
	 */
	private int width, height;
	/**
	 * Area names for the dialog, filled asynchronously by queryAreaList with 全部 appended last;
	 * empty until that first reply arrives.
	 */
	private ArrayList<String> areaList = new ArrayList<String>();
	/**
	 * Null until the first init, which is how init tells a first read from a later city change.
	 */
	private String curCity;
	private String curArea;
	/**
	 * Set to 1 for a fresh query, incremented before a load-more request, decremented again if
	 * that request fails, and otherwise overwritten by the server's curpage.
	 */
	private int pageNo = 1;
	private Intent intent;//跳转
	private String curLibId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_library);
		width=ScreenUtils.getScreenWidth(LibraryGuide.this);
		height=ScreenUtils.getScreenHeight(LibraryGuide.this);
		initView();
		initListener();
		// One reusable Intent, used by onClick to open the city picker.
		intent=new Intent();
	}
	private void initView() {
		activity_guide_library_tv_left = (TextView) findViewById(R.id.activity_guide_library_tv_left);
		activity_guide_library_iv_left = (ImageView) findViewById(R.id.activity_guide_library_iv_left);
		activity_guide_library_tv_right = (TextView) findViewById(R.id.activity_guide_library_tv_right);
		search_bar_edt_title=(EditText) findViewById(R.id.search_bar_edt_title);
		lv = (ChiPullToRefreshListView) findViewById(R.id.pull_to_fresh);
		init();
	}
	/**
	 * Copies the saved city and area into curCity and curArea and into the header labels; it also
	 * runs at the start of every list query, so a city saved elsewhere is picked up.
	 */
	private void init(){
		//本地城市
		String city=SharedPreUtils.getString("local_city", "厦门");
		// An area belongs to one city, so a city picked since the last read starts from all areas.
		if(curCity!=null && !curCity.equals(city)){
			SharedPreUtils.putString("local_area","全部");
		}
		curCity=city;
		//本地地区
		curArea=SharedPreUtils.getString("local_area", "区域");
		activity_guide_library_tv_left.setText(curCity);
		activity_guide_library_tv_right.setText(curArea);
	}
	private void initListener() {
		activity_guide_library_iv_left.setOnClickListener(this);
		activity_guide_library_tv_left.setOnClickListener(this);
		activity_guide_library_tv_right.setOnClickListener(this);
		findViewById(R.id.search_bar_iv_search).setOnClickListener(this);
		//查询
		search_bar_edt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search runs on the keyboard search action or on an Enter key-down; returning
				// false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					toSearchResult();
				}
				return false;
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the list index, e.g. position 1 reads list
				// element 0; storing the name and id and clearing readId is the whole selection
				// before the screen closes.
				SharedPreUtils.putString("library_name",list.get(position-1).getDeviceName());
				SharedPreUtils.putString("library_id",list.get(position-1).getId());
				SharedPreUtils.putString("readId","");
				onSelectSuccess();
			}
		});

		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(LibraryGuide.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNo=0;
				// With loadMore false, queryLibraryByCity sets pageNo to 1 itself, so the list is
				// reloaded from the first page.
				queryLibraryByCity(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(LibraryGuide.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up is offered only while the last reply left more rows to fetch; see the
				// mode switch in onSuccess.
				queryLibraryByCity(true);
			}
		});
	}
	private void queryLibraryByCity(final Boolean loadMore) {
		init();
		String url="http://203.0.113.10:8085//book/web/queryLibraryByCity";
		// Area is read from preferences right after init has synced it, and 全部 is sent as an empty
		// area string.
		String area=SharedPreUtils.getString("local_area", "");
		if("全部".equals(area)){
			area="";
		}
		RequestParams params=new RequestParams();
		if(loadMore){
			pageNo=pageNo+1;
		}else{
			pageNo=1;
		}
		params.put("pageNo",pageNo);
		params.put("city",curCity);
		params.put("area",area);
		System.out.println("----178>>"+params);
		HttpClientUtil.getInstance(LibraryGuide.this).post(LibraryGuide.this, url,
				params, new AsyncHttpResponseHandler() {
					private int pagesize;
					private int total;
					private int totalpage;
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string=new String(responseBody);
						System.out.println("----189string>>"+string);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								JSONObject info=new JSONObject(string);
								Boolean state=info.optBoolean("state", false);
								if(state){
									// The server's curpage replaces the local cursor, so the two
									// cannot drift apart after a reply.
									pageNo=info.getInt("curpage");
									totalpage = info.getInt("totalpage");
									total = info.getInt("total");
									pagesize = info.getInt("pagesize");
									// Page one replaces the rows; later pages append to them.
									if(pageNo<=1){
										list.clear();
									}
									// Pull-up is dropped once the loaded pages cover the total:
									// with pagesize 10 and total 25, page 2 gives 20 < 25 and
									// keeps BOTH, while page 3 gives 30 >= 25 and leaves only
									// pull-down.
									if(pageNo*pagesize>=total){
										lv.setMode(Mode.PULL_FROM_START);
									}else{
										lv.setMode(Mode.BOTH);
									}
									JSONArray rows=info.getJSONArray("rows");
									if(rows.length()!=0){
										for(int i=0;i<rows.length();i++){
											JSONObject cityObject=rows.getJSONObject(i);
											NearByLibraryListBean libraryBean=new NearByLibraryListBean();
											libraryBean.setId(cityObject.optString("id", ""));
											libraryBean.setDeviceName(cityObject.optString("libNm", ""));
											list.add(libraryBean);
										}
										//用于记录显示查询
										SharedPreUtils.putString("library_name",list.get(0).getDeviceName());
										// Element 0 is the first row of page one, so leaving
										// without a tap keeps that library as the stored choice.
										SharedPreUtils.putString("library_id",list.get(0).getId());
										showPoiList();
										// Returning here still runs the finally block, so the
										// refresh indicator stops on this path too.
										return;
									}else{
										// the list may have been cleared, so the adapter must be told
										showPoiList();
									}
								}else if(loadMore){
									// A state-false reply to a load-more rolls the cursor back, so
									// the next pull asks for the same page again.
									pageNo=pageNo-1;
								}
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}finally{
							lv.onRefreshComplete();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// The failure path has no finally, so it undoes the page step and stops
						// the refresh indicator itself.
						if(loadMore){
							pageNo=pageNo-1;
						}
						lv.onRefreshComplete();
					}
				});
	}
	/**
	 * Creates and attaches the adapter when data first arrives; later calls only notify, since the
	 * adapter holds the same list.
	 */
	private void showPoiList() {
		if(adapter==null){
			adapter = new LibListAdapter(LibraryGuide.this,list);
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Fetches the areas of curCity; a state-true reply rebuilds areaList with 全部 last, and a
	 * failed request leaves areaList as it was.
	 */
	private void queryAreaList() {
		String url="http://203.0.113.10:8085//book/web/queryAddrtoolArea";
		RequestParams params=new RequestParams();
		params.put("cnm",curCity);
		HttpClientUtil.getInstance(LibraryGuide.this).post(LibraryGuide.this, url,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string=new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								JSONObject info=new JSONObject(string);
								Boolean state=info.optBoolean("state", false);
								if(state){
									areaList.clear();
									JSONArray rows=info.getJSONArray("list");
									if(rows!=null){
										for(int i=0;i<rows.length();i++){
											JSONObject cityObject=rows.getJSONObject(i);
											areaList.add(cityObject.optString("anm", ""));
										}
										areaList.add("全部");
									}
								}
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}

	/**
	 * Builds a new dialog each time; the dialog field holds the latest one so that a row click can
	 * dismiss it.
	 */
	private void showAreaDialog() {
		LinearLayout layout=(LinearLayout) LayoutInflater
                 .from(LibraryGuide.this).inflate(R.layout.dialog_area,null);
		dialog = new AlertDialog.Builder(LibraryGuide.this).create();
		ListView lv_area=(ListView) layout.findViewById(R.id.dialog_area_lv);
		TextView dialog_area_cancle=(TextView) layout.findViewById(R.id.dialog_area_cancle);

		DialogAreaAdapter adapter=new DialogAreaAdapter();
		lv_area.setAdapter(adapter);

		dialog.show();
		// The window is sized to 7/8 of the screen width and 4/5 of its height, e.g. 945 by 1536
		// on a 1080 by 1920 screen.
		dialog.getWindow().setLayout( (7*width)/8 , (4*height)/5);
		dialog.getWindow().setContentView(layout);
		dialog_area_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	class DialogAreaAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		@Override
		public int getCount() {
			return areaList!=null?areaList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return areaList!=null?areaList.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = new ViewHolder();
			if (convertView == null) {
				mInflater = LayoutInflater.from(LibraryGuide.this);
				convertView = mInflater.inflate(R.layout.dialog_area_listview,null);
				vh.dialog_area_rb=(RadioButton) convertView.findViewById(R.id.dialog_area_listview_rb);
				convertView.setTag(vh);
			} else {
				// A recycled row reuses the holder stored in its tag, and the holder created above
				// is dropped.
				vh=(ViewHolder) convertView.getTag();
			}
			final String area=(String)getItem(position);
			vh.dialog_area_rb.setText(area);
			// Only the row equal to curArea is checked; TextUtils.equals also counts two nulls as
			// equal.
			vh.dialog_area_rb.setChecked(android.text.TextUtils.equals(area, curArea));
			vh.dialog_area_rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking the current area only closes the dialog; a different one is saved,
					// shown, and reloaded from page one.
					if(!android.text.TextUtils.equals(area, curArea)){
						curArea=area;
						DialogAreaAdapter.this.notifyDataSetChanged();
						activity_guide_library_tv_right.setText(curArea);
						SharedPreUtils.putString("local_area",curArea);
						queryLibraryByCity(false);
					}
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			private RadioButton dialog_area_rb;
		}
	}
	//搜按钮 搜索
	private void toSearchResult() {
		// Input that is only whitespace is empty after trim and shows a prompt instead of opening
		// the search.
		String keyword=search_bar_edt_title.getText().toString().trim();
		if(TextUtils.isEmpty(keyword)){
			Toast.makeText(LibraryGuide.this, "请输入关键词",Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(LibraryGuide.this,LibraryGuideSearchDeatil.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("city", curCity);
			intent.putExtra("area", curArea);
			// Request code 102 is matched in onActivityResult.
			startActivityForResult(intent, 102);
		}
	}
	// 选择图书馆
	private void onSelectSuccess() {
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_guide_library_iv_left:
			finish();
			break;
		case R.id.activity_guide_library_tv_left:
			// Nothing is read back here; a city saved while the picker is open is taken up by the
			// query that onResume runs on return.
			intent.setClass(LibraryGuide.this,CityLocationActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_guide_library_tv_right:
			showAreaDialog();
			break;
		case R.id.search_bar_iv_search:
			toSearchResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list query runs first because its init call updates curCity, which queryAreaList
		// then sends.
		queryLibraryByCity(false);
		queryAreaList();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result with data from the search screen closes this screen, just as a list tap
		// does.
		if (requestCode == 102 && resultCode ==Activity.RESULT_OK && data != null) {
			onSelectSuccess();
		}
	}
}
