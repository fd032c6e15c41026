/*
 * Builds and submits a refund request for one ordered book, made of a service type, a goods
 * status, a reason, a remark and up to three photos. onCreate reads the order ids, the quantity
 * and the unit price from the launching Intent and shows price times quantity as the amount. Each
 * selector and each photo slot opens one bottom PopupWindow whose labels depend on temp_operate;
 * the same onClick then applies the chosen row or starts the camera or gallery. onActivityResult
 * saves the returned image as a PNG file kept in list by slot, and Commit posts every field and
 * these files.
 */
package com.velnono.library.activity.refund;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.PathInfo;
import com.velnono.library.util.PictureDispose;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Service, goods status and reason selectors; the reason's shown text is what gets sent, and
	 * tv_money shows the total.
	 */
	private TextView tv_product_state, tv_return_apply, tv_refund_reson,tv_money;

	private EditText edt_remo;
	/**
	 * Screen width in pixels, used as the popup width.
	 */
	private int width;

	private PopupWindow popupWindow;

	/**
	 * Labels of the rows in the popup last built; onClick reads them back when a row is chosen.
	 */
	private String option1, option2,option3,option4, title;

	private Bitmap bitmap;

	private File file;
	
	/**
	 * The three photo slots in display order; an index here matches iv_temp and the position in
	 * list.
	 */
	ArrayList<ImageView> iv_list =new ArrayList<ImageView>();
	
	/**
	 * Slot whose picture is being chosen, 0 to 2; it is -1 until a slot is tapped.
	 */
	private int iv_temp=-1;
	
	/**
	 * File path of the last gallery pick, set in getAlbumBitmap and used for the preview.
	 */
	String img_url=null;

	File[] file_list = new File[3];

	
	/**
	 * Popup mode: 1 photo source, 2 service type, 3 goods status, 4 refund reason; it decides the
	 * labels and what rows 1 and 2 do.
	 */
	private int temp_operate=1;
	/**
	 * Path the camera is told to write to; getCameraBitmap reads the photo from here.
	 */
	private String HeadCameraPath;
	
	private int applyService=1;//1 仅退款,2 退货退款
	private int cargoStatus=1;//1=未收到货,2 已收到货 

	private int orderBookId, orderId, num;
	private double price;
	
     /**
      * Picture files by slot, sent as the file parameter.
      */
     ArrayList<File> list = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund);

		width = ScreenUtils.getScreenWidth(this);

		Intent data = getIntent();
		// Integer.parseInt throws NumberFormatException when this extra is missing or not a
		// number, which ends onCreate.
		orderBookId = Integer.parseInt(data.getStringExtra("orderBookId"));
		// orderId is an int extra and becomes 0 if it is absent.
		orderId = data.getIntExtra("orderId", 0);
		num = Integer.parseInt(data.getStringExtra("num"));
		// Double.parseDouble throws NullPointerException when the price extra is absent.
		price = Double.parseDouble(data.getStringExtra("price"));

		initView();
		initListener();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		tv_title.setText("申请退款");
		
		tv_return_apply =(TextView)findViewById(R.id.activity_apply_refund_tv_return_apply);
		tv_product_state =(TextView)findViewById(R.id.activity_apply_refund_return_tv_product_state);
		tv_refund_reson = (TextView)findViewById(R.id.activity_apply_refund_return_tv_refund_reson);
		tv_money = (TextView)findViewById(R.id.activity_apply_refund_return_tv_money);
		
		edt_remo =(EditText)findViewById(R.id.activity_apply_refund_return_edt_remo);
		
		iv_list.add((ImageView)findViewById(R.id.activity_apply_refund_img_1));
		iv_list.add((ImageView)findViewById(R.id.activity_apply_refund_img_2));
		iv_list.add((ImageView)findViewById(R.id.activity_apply_refund_img_3));
		// Total is unit price times quantity as a string, e.g. 12.5 and 2 show 25.0.
		tv_money.setText(price*num+"");
	}

	private void initListener() {
		tv_return_apply.setOnClickListener(this);
		tv_product_state.setOnClickListener(this);
		tv_refund_reson.setOnClickListener(this);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_apply_refund_tv_commit).setOnClickListener(this);
		// Loop bound matches the three slots added in initView.
		for (int i = 0; i < 3; i++) {
			iv_list.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
        case R.id.activity_apply_refund_tv_return_apply:
			// temp_operate has to be set before getPopupWindow, since initPopuptWindow picks its
			// labels from it.
			temp_operate=2;
		    getPopupWindow();
			break;
        case R.id.activity_apply_refund_return_tv_product_state:
			temp_operate=3;
		    getPopupWindow();
			break;
        case R.id.activity_apply_refund_return_tv_refund_reson:
			temp_operate=4;
		    getPopupWindow();
			break;
        case R.id.activity_apply_refund_img_1:
        	// Photo slots record their index and switch the popup to source choice mode.
        	iv_temp=0;
        	temp_operate=1;
        	getPopupWindow();
			break;
        case R.id.activity_apply_refund_img_2:
        	iv_temp=1;
        	temp_operate=1;
        	getPopupWindow();
			break;
        case R.id.activity_apply_refund_img_3:
        	iv_temp=2;
        	temp_operate=1;
        	getPopupWindow();
			break;
        case R.id.activity_apply_refund_tv_commit:
			Commit();
			break;
        // First row: in photo mode it starts the camera, otherwise it shows option1 and, for
        // service and goods status, stores code 1; a reason stores only its text.
        case R.id.photo_pop_window_tv_1:
			switch (temp_operate) {
			case 1:
				//拍照
				getPicture(1);
				break;
	        case 2:
	        	tv_return_apply.setText(option1);
	        	applyService=1;
				break;
	        case 3:
	        	tv_product_state.setText(option1);
	        	cargoStatus=1;
				break;
	        case 4:
	        	tv_refund_reson.setText(option1);
				break;
			default:
				break;
			}
			// Each choice dismisses the popup and drops it, so the next selector tap builds a new
			// one.
			popupWindow.dismiss();
			popupWindow = null;
			break;
        // Second row: in photo mode it opens the gallery, otherwise it shows option2 and stores
        // code 2 for service or goods status.
        case R.id.photo_pop_window_tv_2:
			switch (temp_operate) {
			case 1:
				//相册
				getPicture(2);
				break;
	        case 2:
	        	tv_return_apply.setText(option2);
	        	applyService=2;
				break;
	        case 3:
	        	tv_product_state.setText(option2);
	        	cargoStatus=2;
				break;
	        case 4:
	        	tv_refund_reson.setText(option2);
				break;
			default:
				break;
			}
			popupWindow.dismiss();
			popupWindow = null;
			break;
        // Rows 4 and 5 are visible only in the reason popup and set the reason text.
        case R.id.photo_pop_window_tv_4:
        	tv_refund_reson.setText(option3);
			popupWindow.dismiss();
			popupWindow = null;
			break;
        case R.id.photo_pop_window_tv_5:
        	tv_refund_reson.setText(option4);
			popupWindow.dismiss();
			popupWindow = null;
			break;
        // The third row only closes the popup.
        case R.id.photo_pop_window_tv_3:
			popupWindow.dismiss();
			popupWindow = null;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 退款提交  
	 */
	public void Commit(){
		// The reason sent is whatever the selector shows, including its initial text if no reason
		// was chosen.
		String remo=edt_remo.getText().toString().trim();
		String refund_reson=tv_refund_reson.getText().toString().trim();
		
		String url = "http://203.0.113.10:8085//book/web/applyRefund";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token",token);
		params.put("orderId", orderId);//订单Id
		params.put("orderBookId",orderBookId);//订单图书Id
		params.put("applyService", applyService);//申请服务 1 仅退款 2 退货退款
		params.put("cargoStatus", cargoStatus);//1 未收到货 2 已收到货
		params.put("reason", refund_reson);//退款原因 
		// Both amounts are price times num, e.g. 12.5 each for 2 books sends 25.0.
		params.put("price", price*num);//退款金额
		params.put("dealPrice", price*num);
		params.put("remo", remo);//表单说明
		// The files gathered by onActivityResult, in slot order; with no photos the list is empty.
		params.put("file", list);//文件（可多文件发送）
		
		HttpClientUtil.getInstance(this).post(ApplyRefundActivity.this, url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The screen closes only when state is true, but the msg toast shows
							// either way; a missing field throws JSONException before the toast,
							// which is only printed.
							if (jsonObject.getBoolean("state")) {
								finish();
							}
							Toast.makeText(ApplyRefundActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Choices and photos stay in place after a failure, so Commit can be run
						// again.
						Toast.makeText(ApplyRefundActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取拍照，相册 悬浮
	 */
	private void getPopupWindow() {
		// Works as a toggle: a popup that is showing gets closed instead of a second one opening.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();// 初始化PopupWindow
		}
	}

	/**
	 * 初始化PopupWindow
	 */
	protected void initPopuptWindow() {
		// 获取自定义布局文件photo_pop_window_dialog的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.photo_pop_window_dialog, null,
						false);
		// 创建PopupWindow实例,width,LayoutParams.MATCH_PARENT分别是宽度和高度
		popupWindow = new PopupWindow(popupWindow_view, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(0x00000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		// 这里是位置显示方式,在屏幕的最下方
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);

		// 设置动画效果 [R.style.AnimationFade 是在style.xml中定义的style动画]
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// A touch given to the popup's root view closes the popup and clears the field; false
		// means the touch is not marked consumed.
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
		// tv_0 is the title row with no click listener; only the selector modes make it visible.
		TextView tv_0 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_0);
		TextView tv_1 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_1);
		TextView tv_2 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_2);
		TextView tv_3 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_3);
		TextView tv_4 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_4);
		TextView tv_5 = (TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_5);
		
		// All rows share the activity's onClick, which tells them apart by id.
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_5.setOnClickListener(this);


		// Sets the labels for the current mode, e.g. mode 3 gives the goods status title with the
		// not received and received rows.
		switch (temp_operate) {
		case 1:
			option1 = "拍照";
			option2 = "从相册选择";
			break;
        case 2:
        	title = "申请服务";
			option1 = "仅退款";
			option2 = "退款退货";
			tv_0.setVisibility(View.VISIBLE);
			tv_0.setText(title);
			break;
        case 3:
        	title = "货物状态";
			option1 = "未收到货";
			option2 = "已收到货";
			tv_0.setVisibility(View.VISIBLE);
			tv_0.setText(title);
			break;
        // Only the reason mode shows rows 4 and 5, filled with option3 and option4.
        case 4:
        	title = "退款原因";
			option1 = "收到的商品破损";
			option2 = "收到商品描述不符";
			option3 = "商品质量问题";
			option4 = "不想买了";
			tv_0.setVisibility(View.VISIBLE);
			tv_4.setVisibility(View.VISIBLE);
			tv_5.setVisibility(View.VISIBLE);
			tv_0.setText(title);
			tv_4.setText(option3);
			tv_5.setText(option4);
			
			break;
		default:
			break;
		}

		// Rows 1 and 2 take the labels set by the switch above.
		tv_1.setText(option1);
		tv_2.setText(option2);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode

	, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);

	// 这里新建文件路径拍照后保存
	if ( requestCode == 1 || requestCode == 2) {

	// The image folder is made before a camera or gallery result is handled, since
	// formatPictureBitmap writes its PNG there.
	File mpath = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath());
	if (!mpath.exists()) {
	mpath.mkdirs();
	}
	}

	
	// A cancelled pick changes nothing; the slot keeps its earlier picture.
	if (resultCode == RESULT_OK)

	{
	switch (requestCode) {

	case 1:
		// Request 1 is the camera: the photo is read back from HeadCameraPath and saved again as a
		// new PNG, and the preview loads from the camera file.
		bitmap = getCameraBitmap(data);
		file = formatPictureBitmap(bitmap);

		ImageLoaderUtil.DisplayImage("file://" + HeadCameraPath, iv_list.get(iv_temp), R.drawable.img_head_icon);
		// Keeps list in step with the slots when a filled slot is picked again, e.g. size 2 and
		// iv_temp 1 replaces the second file; otherwise the file is appended.
		if (iv_temp < list.size()) {
			list.set(iv_temp, file);
		} else {
			list.add(file);
		}
		
	break;
    case 2:
		// Request 2 is the gallery; getAlbumBitmap also records img_url for the preview.
		bitmap = getAlbumBitmap(data);
		file = formatPictureBitmap(bitmap);
	
		ImageLoaderUtil.DisplayImage("file://" + img_url, iv_list.get(iv_temp), R.drawable.img_head_icon);
		if (iv_temp < list.size()) {
			list.set(iv_temp, file);
		} else {
			list.add(file);
		}
		
	break;

	}
	// 显示下一张图片的选择框（最后一张之后没有）
	if (iv_temp + 1 < iv_list.size()) {
	iv_list.get(iv_temp+1).setVisibility(View.VISIBLE);
	}
	
	}
		
	}
	
	/**
	 * Ignores the Intent and reads the photo the camera wrote to HeadCameraPath; returns null if
	 * no file is there.
	 */
	private Bitmap getCameraBitmap(Intent data) {
		Bitmap bitmap = null;
		if (!new File(HeadCameraPath).exists()) {
			return bitmap;
		} else {
			return bitmap = PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
				}
		}

	/**
	 * Turns the picked Uri into a file path through the media DATA column, uses the Uri path when
	 * the query gives no cursor, then decodes a sampled bitmap; returns null when data is null.
	 */
	private Bitmap getAlbumBitmap(Intent data) {
		Bitmap bitmap = null;
		if (data != null) {
		Uri originalUri = data.getData();
		Cursor cursor = managedQuery(originalUri, new String[] { MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		img_url = cursor.getString(columnIndex);
		} else {
		img_url = originalUri.getPath();
		}
		bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);

		}

	return bitmap;
	}

	/**
	 * Crops the middle square of the shorter side and scales it to 100 by 100, e.g. 400 wide by
	 * 300 high gives x 50, y 0 and a 300 square; returns null when the file can't be opened.
	 */
	private File formatHeadBitmap(Bitmap bitmap) {
	File file;
	try {
	int height = bitmap.getHeight();
	int width = bitmap.getWidth();
	int min = height < width ? height : width;
	int x = (width - min) / 2;
	int y = (height - min) / 2;
	Bitmap cutBitmap = Bitmap.createBitmap(bitmap, x, y, min, min);
	Bitmap compressBitmap = Bitmap.createScaledBitmap(cutBitmap,100, 100, true);
	file = new File(PathInfo.SDPATH + "/"+ PathInfo.getWholeHeadSubPath() + "image"+ System.currentTimeMillis() + ".png");
	OutputStream os = new FileOutputStream(file);
	compressBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
	// 回收内存
	bitmap.recycle();
	cutBitmap.recycle();
	compressBitmap.recycle();
	} catch (FileNotFoundException e) {
	e.printStackTrace();
	file = null;
	}
	return file;
	}

	/**
	 * Writes the bitmap as a PNG with a timestamped name in the image folder and recycles it, so
	 * the caller can't use the bitmap after this; returns null on an IO error.
	 */
	private File formatPictureBitmap(Bitmap bitmap) {
	File file;
	try {
	file = new File(PathInfo.SDPATH+ "/" + PathInfo.getWholeImageSubPath() + "imagezoom"+ System.currentTimeMillis() + ".png");
	OutputStream os = new FileOutputStream(file);
	bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
	os.close();
	bitmap.recycle(); // 回收内存
	} catch (IOException e) {
	e.printStackTrace();
	file = null;
	}
	return file;
	}
	
	/**
	 * code : 1,拍照;2,相册
	 */
	private void getPicture(int code){
		
		// Request codes 1 and 2 here match the cases in onActivityResult.
		Intent getImage = null;
		switch (code) {
		case 1:
			//调用摄像头
			Toast.makeText(ApplyRefundActivity.this, "拍照", Toast.LENGTH_SHORT).show();
			//利用android自带的照相功能
			Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");

			File mpath = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath());
			if (!mpath.exists()) {
			mpath.mkdirs();
			}
			
			// The timestamped path is fixed before launch and passed as EXTRA_OUTPUT, so
			// onActivityResult can find the photo there.
			HeadCameraPath = PathInfo.SDPATH +PathInfo.getWholeImageSubPath() + System.currentTimeMillis() + ".png";
			File f = new File(HeadCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(f);
			//相机拍照结果保存到mOutPutFileUri
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
			startActivityForResult(getImageByCamera, 1);

			break;
        case 2:
        	//调用相册
        	Toast.makeText(ApplyRefundActivity.this, "相册", Toast.LENGTH_SHORT).show();
        	// ACTION_PICK on the external images collection returns the chosen image's Uri in the
        	// result data.
        	getImage = new Intent(Intent.ACTION_PICK);
    		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
            startActivityForResult(getImage, 2);
			break;

		default:
			break;
		}
	}

}
