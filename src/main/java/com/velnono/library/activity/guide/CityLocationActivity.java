/*
 * Lets the user pick a default city from two server-fetched lists and stores the choice in shared
 * preferences. onCreate prepares the pinyin parser and comparator, finds the views, starts two
 * asynchronous POSTs (hot cities, then all cities) and attaches listeners. The responses refill
 * hotCityList and cityList in place. The adapters wrap those same list objects, so
 * notifyDataSetChanged is enough to redraw them. The side letter bar scrolls the outer ScrollView
 * to the first city under a letter. Tapping a list item saves local_city and closes; tapping the
 * located city returns it as the activity result instead.
 */
package com.velnono.library.activity.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.CityListAdapter;
import com.velnono.library.adapter.CityLocationListAdapter;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyListView;
import com.velnono.library.view.sortlistview.CharacterParser;
import com.velnono.library.view.sortlistview.PinyinComparator;
import com.velnono.library.view.sortlistview.SideBar;
import com.velnono.library.view.sortlistview.SortModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLocationActivity extends BaseActivity implements View.OnClickListener{

	private SideBar activity_city_location_sb_letter;
	private MyListView activity_city_location_lv_content;
	private PinyinComparator pinyinComparator;
	private TextView activity_city_location_tv_city;
	private TextView activity_city_location_tv_hot;
	private MyListView activity_city_location_lv_hotcity;
	private CharacterParser characterParser;
	private CityLocationListAdapter adapter;
	private Context mContext;
	private String selectCity = "";
	/**
	 * These list objects are given to the adapters, so they are cleared and filled in place;
	 * assigning a new list would leave an adapter showing the old one.
	 */
	private ArrayList<SortModel> cityList = new ArrayList<SortModel>();
	private ArrayList<SortModel> hotCityList = new ArrayList<SortModel>();
	private String locate_city;
	private CityListAdapter adapter1;
	private ScrollView activity_city_location_scroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_location);
		mContext = this;
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		initView();
		getHotCity();
		getCity();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.activity_top_tv_title)).setText("请选择默认的图书馆");
		((ImageView) findViewById(R.id.activity_top_iv_left)).setVisibility(View.GONE);
		TextView activity_top_tv_left = ((TextView) findViewById(R.id.activity_top_tv_left));
		activity_top_tv_left.setText("取消");
		activity_top_tv_left.setVisibility(View.VISIBLE);
		activity_city_location_tv_city = (TextView) findViewById(R.id.activity_city_location_tv_city);
		activity_city_location_tv_hot = (TextView) findViewById(R.id.activity_city_location_tv_hot);
		activity_city_location_lv_hotcity = (MyListView) findViewById(R.id.activity_city_location_lv_hotcity);
		activity_city_location_lv_content = (MyListView) findViewById(R.id.activity_city_location_lv_content);
		activity_city_location_scroll = (ScrollView) findViewById(R.id.activity_city_location_scroll);
		activity_city_location_sb_letter = (SideBar) findViewById(R.id.activity_city_location_sb_letter);
		// The located city comes from the local_city preference, with the literal name as the
		// fallback. onClick returns this same value when it is tapped.
		locate_city = SharedPreUtils.getString("local_city","厦门");
		activity_city_location_tv_city.setText(locate_city);
	}
	
	private void initListener(){
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		activity_city_location_tv_city.setOnClickListener(this);
		activity_city_location_sb_letter.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if(adapter != null){
                // Returns -1 when no city is filed under that letter, and then the view does not
                // scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                    if(position != -1){
                        // The offset starts below the hot header and the hot list, then adds the
                        // height of each content row before the target. Example: header 40, hot
                        // list 300 and rows of 50 at position 3 give 40+300+3*50 = 490. Each of
                        // those rows must exist as a child view, because getChildAt returns null
                        // for rows that are not laid out.
                        int y = activity_city_location_tv_hot.getHeight()+activity_city_location_lv_hotcity.getHeight();
                        for(int i=0;i < position;i++){
                        	y += activity_city_location_lv_content.getChildAt(i).getHeight();
                        }
                        activity_city_location_scroll.scrollTo(0, y);
                    }
                }
            }
		});
		
		activity_city_location_lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter != null){
                    // Saves the chosen name and closes without setResult, so a caller that started
                    // this screen for a result receives RESULT_CANCELED.
                    SortModel sortModel = (SortModel) adapter.getItem(position);
                    String name = sortModel.getName();
                    Intent intent = new Intent();
                    SharedPreUtils.putString("local_city", name);
                    finish();
                }
			}
		});
		
		activity_city_location_lv_hotcity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(adapter1 != null){
                    // Reads the name straight from hotCityList by position; adapter1 is only
                    // non-null after that list has been filled.
                    String name = hotCityList.get(position).getName();
                    Intent intent = new Intent();
                    SharedPreUtils.putString("local_city", name);
                    finish();
                }
			}
		});
	}
	
	/** 获取城市列表*/
	private void getCity() {
		// Posts with no parameters. A reply whose state is false or missing leaves cityList
		// untouched and shows nothing.
		String url = "http://203.0.113.1:8085//book/web/queryAddrtoolChar";
		RequestParams params = new RequestParams();
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						JSONObject info = new JSONObject(string);
						boolean state = info.optBoolean("state", false);
						if (state) {
							cityList.clear();
							JSONArray list = info.getJSONArray("list");
							if (list != null) {
								for (int i=0;i < list.length();i++) {
									JSONObject cityObject = list.getJSONObject(i);
									SortModel city = new SortModel();
									city.setName(cityObject.optString("cnm", ""));
									// Empty names are filed under "#". Otherwise the first letter
									// of getSelling's spelling is upper-cased: a spelling starting
									// with "b" gets "B", and one starting with a digit falls back
									// to "#".
									if (TextUtils.isEmpty(city.getName())) {
										city.setSortLetters("#");
									}else{
										String sortString = characterParser.getSelling(city.getName()).substring(0, 1).toUpperCase();
										if(sortString.matches("[A-Z]")){
											city.setSortLetters(sortString);
										}else{
											city.setSortLetters("#");
										}
									}
									cityList.add(city);
								}
							}
							// Sorted before display so that rows sharing a sort letter are
							// adjacent, which the side bar's section lookup relies on.
							Collections.sort(cityList, pinyinComparator);
							showCityList();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
		});
	}
	
	/**
	 * Same request pattern as getCity, but hot cities get no sort letters and keep the server's
	 * order.
	 */
	private void getHotCity() {
		String url = "http://203.0.113.1:8085//book/web/queryAddrtoolisHot";
		RequestParams params = new RequestParams();
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						JSONObject info = new JSONObject(string);
						boolean state = info.optBoolean("state", false);
						if (state) {
							hotCityList.clear();
							JSONArray list = info.getJSONArray("list");
							if (list != null) {
								for (int i=0;i < list.length();i++) {
									JSONObject cityObject = list.getJSONObject(i);
									SortModel city = new SortModel();
									city.setName(cityObject.optString("cnm", ""));
									hotCityList.add(city);
								}
							}
							showHotCityList();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
		});
	}

	/** 显示城市列表*/
	private void showCityList() {
		// The first successful load creates the adapter around cityList; later loads only notify
		// it, because the list was changed in place.
		if (adapter == null) {
			adapter = new CityLocationListAdapter(mContext, cityList,false);
			activity_city_location_lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 显示热门城市列表*/
	private void showHotCityList() {
		if (adapter1 == null) {
			adapter1 = new CityListAdapter(mContext, hotCityList);
			activity_city_location_lv_hotcity.setAdapter(adapter1);
		} else {
			adapter1.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The located city returns RESULT_OK with a city extra, while the top-left button returns
		// RESULT_CANCELED; both then close the screen.
		switch (v.getId()) {
		case R.id.activity_city_location_tv_city:
			selectCity = locate_city;
			Intent intent = new Intent();
			intent.putExtra("city", selectCity);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.activity_top_lin_left:
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen whenever a child activity reports RESULT_OK, without passing that
		// child's result data on.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
}
