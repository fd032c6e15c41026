/*
 * Shows a library catalog record screen. onCreate reads the display size, sets the layout, looks
 * up the detail text views and the distribution list, and gives the list a
 * LibraryCollectionSearchAdapter built with the screen width. The list is then fixed at the height
 * of six rows. A click on the top-left view closes the screen, and a click on the order view opens
 * a custom dialog. Both buttons of that dialog only dismiss it.
 */
package com.velnono.library.activity.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.LibraryCollectionSearchAdapter;

/**
 * 图书馆藏
 *
 */
public class LibraryCatalogSearchActivity extends BaseActivity  implements android.view.View.OnClickListener {
	/**
	 * Display size in pixels, read once in onCreate before the views are built, because initView
	 * passes the width to the list adapter.
	 */
	private int width;
	private int height;

	private Intent intent;
	
	/**
	 * Detail views looked up in initView; each field holds the TextView whose layout id has the
	 * same name.
	 */
	private TextView activity_library_collection_book_name,activity_library_collection_book_call_num;
	private TextView activity_library_collection_book_language,activity_library_collection_book_title;
	private TextView activity_library_collection_book_thame,activity_library_collection_book_share_resourse;
	private TextView activity_library_collection_book_publish_info,activity_library_collection_book_carrier;
	private TextView activity_library_collection_book_title_mention,activity_library_collection_book_china_lib_classify;
	private TextView activity_library_collection_book_ke_lib_classify,activity_library_collection_lib_distribution;
	private TextView activity_library_collection_main_work,activity_library_collection_book_price;
	private TextView activity_library_collection_book_relate_thame,activity_library_collection_book_cd;
	private TextView activity_library_collection_order,activity_library_collection_borrow;
	private ListView activity_library_collection_listview;
	/**
	 * Latest order dialog, kept as a field so the button listeners made in getShowDialog can
	 * dismiss it; each click on the order view replaces it with a new dialog.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The metrics must be read before initView runs, or the adapter would be built with a
		// width of 0.
		DisplayMetrics metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		// The layout has to be set before initView, because findViewById only finds views in the
		// content already set.
		setContentView(R.layout.activity_libarary_collection);
		initView();
		initListener();
		intent = new Intent();
	}

	/**
	 * Binds the views and sets the title, then sizes the list last, because setListViewHeight
	 * returns early while the list has no adapter.
	 */
	private void initView() {
		TextView activity_top_tv_title = (TextView)findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_lib_collection);
		activity_library_collection_book_name = (TextView)findViewById(R.id.activity_library_collection_book_name);
		activity_library_collection_book_price = (TextView)findViewById(R.id.activity_library_collection_book_price);
		activity_library_collection_book_language = (TextView)findViewById(R.id.activity_library_collection_book_language);

		activity_library_collection_book_title = (TextView)findViewById(R.id.activity_library_collection_book_title);
		activity_library_collection_book_thame = (TextView)findViewById(R.id.activity_library_collection_book_thame);
		activity_library_collection_book_publish_info = (TextView)findViewById(R.id.activity_library_collection_book_publish_info);
		activity_library_collection_book_carrier = (TextView)findViewById(R.id.activity_library_collection_book_carrier);

		activity_library_collection_book_title_mention = (TextView)findViewById(R.id.activity_library_collection_book_title_mention);
		activity_library_collection_book_china_lib_classify = (TextView)findViewById(R.id.activity_library_collection_book_china_lib_classify);
		activity_library_collection_book_ke_lib_classify = (TextView)findViewById(R.id.activity_library_collection_book_ke_lib_classify);
		activity_library_collection_main_work = (TextView)findViewById(R.id.activity_library_collection_main_work);
		activity_library_collection_book_call_num = (TextView)findViewById(R.id.activity_library_collection_book_call_num);
		activity_library_collection_book_cd = (TextView)findViewById(R.id.activity_library_collection_book_cd);
		activity_library_collection_book_relate_thame = (TextView)findViewById(R.id.activity_library_collection_book_relate_thame);
		activity_library_collection_book_share_resourse = (TextView)findViewById(R.id.activity_library_collection_book_share_resourse);
		
		activity_library_collection_lib_distribution = (TextView)findViewById(R.id.activity_library_collection_lib_distribution);
		activity_library_collection_listview = (ListView)findViewById(R.id.activity_library_collection_listview);
		LibraryCollectionSearchAdapter adapter = new LibraryCollectionSearchAdapter(this,width);
		activity_library_collection_listview.setAdapter(adapter);
		// Fixes the list at six rows, so a 120 px row gives a 720 px list; anything beyond six
		// rows must be reached by scrolling.
		setListViewHeight(activity_library_collection_listview,6);
	}


	/**
	 * Measures only the adapter's first row and multiplies its height by num, so every row is
	 * assumed to be that tall. The layout params are cast to LinearLayout.LayoutParams, so the
	 * list has to sit directly inside a LinearLayout.
	 */
	private void setListViewHeight(ListView lv,int num) {

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lv.getLayoutParams();
		ListAdapter listAdapter = lv.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		View listItem = listAdapter.getView(0, null, lv);
		// Both arguments are MeasureSpec value 0, which means UNSPECIFIED, so the row reports its
		// natural height without parent limits.
		listItem.measure(0, 0); 
		int itetm_hight = listItem.getMeasuredHeight();
		params.height = itetm_hight*num;
		activity_library_collection_listview.setLayoutParams(params);
	}

	/**
	 * Only these two views get click handling, and both are routed to onClick below.
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_library_collection_order).setOnClickListener(this);
	}






	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_library_collection_order:
			getShowDialog();
			break;
		default:
			break;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Inflates the dialog layout and shows an empty AlertDialog, then swaps in the custom view.
	 * show() comes first so the view set on the window replaces the layout the AlertDialog
	 * installs when it is first created.
	 */
	private void getShowDialog() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		TextView tv_title = (TextView)view.findViewById(R.id.dialog_tv_title);
		// The prompt says the user has no library card yet and asks whether to apply for one now.
		tv_title.setText("您还没有借书证哦，是否现在去办理？");
		view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The confirm button does the same as cancel and only closes the dialog.
		view.findViewById(R.id.dialog_tv_ensure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});		
		
	}

	

}
