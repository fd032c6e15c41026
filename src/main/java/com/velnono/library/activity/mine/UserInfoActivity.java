/*
 * Shows and edits the signed-in member's profile. Tapping a row opens the nickname, motto, score
 * or account-binding screen, picks sex in a dialog, or opens a photo popup for the head icon or
 * the background. A captured or picked photo comes back through onActivityResult. It is decoded,
 * cut to a centered square, scaled to 100x100, saved as a PNG and posted with the stored token,
 * and temp records which upload the popup was opened for. Every onResume calls login, which
 * re-reads the profile from the server, fills the views, sets the shared fields sex and motto, and
 * saves the values to SharedPreUtils; showDialog and the motto click read those fields.
 */
package com.velnono.library.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.BindingUserActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.PathInfo;
import com.velnono.library.util.PictureDispose;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 入口：
 *
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout activity_top_lin_left,activity_top_lin_right;
	private ImageView activity_top_iv_left;
	private TextView activity_top_tv_right;
	private TextView activity_top_tv_title;
	
	private ImageView activity_my_account_iv_head_icon;
	private TextView activity_my_account_tv_nickname,activity_my_account_tv_sex;
	private TextView activity_my_account_tv_motto,activity_my_account_tv_score;
	
	
	/**
	 * Non-null only while the photo popup exists; every dismissal also nulls it, which lets
	 * getPopupWindow tell whether to open or close it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Screen width in pixels, read in onCreate before initView, which sizes the head icon from it;
	 * the popup width also uses it.
	 */
	private int width;
	/**
	 * One Intent is reused for every screen launch with only its target class changed, so extras
	 * put for one screen stay on it for later launches.
	 */
	private Intent intent;

	private Bitmap bitmap;
	private File file;
	/**
	 * Full path the camera app is told to write to; it is set just before launching the camera and
	 * read back by getCameraBitmap.
	 */
	private String HeadCameraPath;
	private AlertDialog dialog;
	private View layout;
	private TextView dialog_sex_female,dialog_sex_male;
	private String memberNm;
	/**
	 * Which target the photo popup serves: 1 for the head icon, 2 for the background;
	 * onActivityResult uploads a head picture only when it is 1 and a background otherwise.
	 */
	private int temp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		width = ScreenUtils.getScreenWidth(this);
		initView();
		// Must follow initView, because listener registration uses the motto and score views that
		// initView looks up.
		initLinstener();
		intent = new Intent();
	}
	private void initView() {
		
		activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
		activity_top_iv_left = (ImageView) findViewById(R.id.activity_top_iv_left);
		activity_top_tv_title = (TextView) findViewById(R.id.activity_top_tv_title);
		activity_top_tv_title.setText(R.string.str_user_info);
		
		activity_my_account_iv_head_icon = (ImageView) findViewById(R.id.activity_my_account_iv_head_icon);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity_my_account_iv_head_icon.getLayoutParams();
		// The icon side is a tenth of the screen width, e.g. 108 px on a 1080 px wide screen.
		params.width = width*1/10;
		params.height = width*1/10;
		activity_my_account_iv_head_icon.setLayoutParams(params);//设置头像半径
		
		activity_my_account_tv_nickname = (TextView) findViewById(R.id.activity_my_account_tv_nickname);
		activity_my_account_tv_sex = (TextView) findViewById(R.id.activity_my_account_tv_sex);
		activity_my_account_tv_motto = (TextView) findViewById(R.id.activity_my_account_tv_motto);
		activity_my_account_tv_score = (TextView) findViewById(R.id.activity_my_account_tv_score);
		
	}

	private void initLinstener() {
		activity_top_lin_left.setOnClickListener(this);

		findViewById(R.id.activity_my_account_rel_head_icon).setOnClickListener(this);
		findViewById(R.id.activity_my_account_rel_nickname).setOnClickListener(this);
		findViewById(R.id.activity_my_account_rel_sex).setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_bg).setOnClickListener(this);
		findViewById(R.id.activity_my_account_tv_binding).setOnClickListener(this);
		activity_my_account_tv_motto.setOnClickListener(this);
		activity_my_account_tv_score.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// One handler serves the page rows, the sex dialog and the photo popup, since each
		// registers this activity as listener; the dialog and popup ids only arrive while those
		// are showing.
		switch (view.getId()) {
		case R.id.activity_my_account_rel_head_icon:
			temp = 1;
			getPopupWindow();
			break;
		case R.id.activity_my_account_rel_nickname:
			intent.setClass(this, NicknameActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_my_account_rel_sex:
			showDialog();
			break;
		case R.id.activity_my_account_tv_motto:
			intent.setClass(this, MottoActivity.class);
			// motto is filled by the last login response and is null until the first one succeeds.
			intent.putExtra("motto", motto);
			startActivity(intent);
			break;
		case R.id.activity_my_account_tv_score:
			intent.setClass(this, MyScoreActivity.class);
			startActivity(intent);
			break;
			
		case R.id.activity_my_account_tv_bg:
			temp =2;
			getPopupWindow();
			break;
			
			
		
		case R.id.activity_my_account_tv_binding:
			intent.setClass(this, BindingUserActivity.class);
			intent.putExtra("token", SharedPreUtils.getString("share_token"));
			startActivity(intent);
			break;
		// The selection, closing the dialog and sending sex code 1 happen together; the sex label
		// on the page changes only when uploadSex succeeds and calls login.
		case R.id.dialog_sex_female:
			dialog_sex_female.setSelected(true);
			dialog_sex_male.setSelected(false);
			dialog.dismiss();
			uploadSex(1);
			break;
			
		case R.id.dialog_sex_male:
			dialog_sex_male.setSelected(true);
			dialog_sex_female.setSelected(false);
			dialog.dismiss();
			uploadSex(2);
			break;
			
		case R.id.photo_pop_window_tv_1:// 拍照
			getPicture(1);
			break;
		case R.id.photo_pop_window_tv_2:// 选择图片
			getPicture(2);
			break;
		case R.id.photo_pop_window_tv_3:// 取消
			popupWindow.dismiss();
			popupWindow = null;
			break;
			
		case R.id.activity_top_lin_left:
			finish();
			break;
			
		case R.id.activity_top_lin_right:
			finish();
			break;
		}
	}
	/**
	 * 弹出对话框
	 */
	public void showDialog(){
		// Each call inflates a new layout and dialog, replacing the fields that the female and
		// male click cases use.
		layout = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
		
		dialog_sex_female = (TextView) layout.findViewById(R.id.dialog_sex_female);
		dialog_sex_male = (TextView) layout.findViewById(R.id.dialog_sex_male);
		// Preselects from the sex set by login; before any response sex is 0, so neither option is
		// marked.
		switch (sex) {
		case 1:
			dialog_sex_female.setSelected(true);
			break;
		case 2:
			dialog_sex_male.setSelected(true);
			break;
		}
		dialog_sex_female.setOnClickListener(this);
		dialog_sex_male.setOnClickListener(this);
	}
	/**
	 * 获取照片的方式
	 * @param code
	 */
	private void getPicture(int code) {
		// The popup is closed and nulled before either choice, so the next tap on a photo row
		// opens a fresh one.
		popupWindow.dismiss();
		popupWindow = null;
		switch (code) {
		case 1:// 拍照
			
			Toast.makeText(this, "拍照", Toast.LENGTH_SHORT).show();
			
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			File mpath=new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath());
			if(!mpath.exists())
			{
				mpath.mkdirs();
			}
			// The name is the current time in milliseconds, so each capture gets a new file in the
			// directory made just above.
			HeadCameraPath=PathInfo.SDPATH+PathInfo.getWholeImageSubPath()+System.currentTimeMillis()+".png";//HeadCameraPath为全局变量
			File file = new File(HeadCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
			// result is read from HeadCameraPath rather than from the returned Intent.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(getImageByCamera, 1);
			break;

		case 2:// 选择图片
			Toast.makeText(this, "相册", Toast.LENGTH_SHORT).show();
			Intent getImage = new Intent(Intent.ACTION_PICK);
			// Request code 2 marks the album pick, 1 the camera, and onActivityResult switches on
			// these codes.
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(getImage, 2);
			break;
		}
	}

	private void getPopupWindow() {

		// Acts as a toggle: a showing popup is closed, otherwise a new one is built and shown.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}
	protected void initPopuptWindow() {

		View popupWindow_view = getLayoutInflater().inflate(R.layout.photo_pop_window_dialog, null, false);
		// Spans the screen width and the parent height, and passing true makes it focusable so it
		// takes touches.
		popupWindow = new PopupWindow(popupWindow_view, width, RelativeLayout.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0x00);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Any touch on the popup's root view closes it; returning false leaves the event
		// unconsumed.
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
		((TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_1)).setOnClickListener(this);
		((TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_2)).setOnClickListener(this);
		((TextView) popupWindow_view.findViewById(R.id.photo_pop_window_tv_3)).setOnClickListener(this);
	}
	   
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // Creates the head directory for both photo requests before looking at the result, since
        // formatHeadBitmap writes its PNG there.
        if(requestCode==1||requestCode==2)
	{
		File dirFile=new File(PathInfo.SDPATH+PathInfo.getWholeHeadSubPath());
		if (!dirFile.exists()) {
		dirFile.mkdirs();
	} 
	}
	// A cancelled capture or pick stops here with nothing uploaded.
	if (resultCode==RESULT_OK) {
		switch (requestCode) {
		case 1:// 拍照
			
			// A missing capture file gives a null bitmap, then a null file from formatHeadBitmap,
			// which uploadPic reports as a failure toast.
			bitmap=getCameraBitmap(data);
			file = formatHeadBitmap(bitmap);
			if(temp==1){
				uploadPic(file);// 上传头像
			}else{
				updateBg(file);
			}
			
			break;
		case 2:// 从相册选取
			
			bitmap=getAlbumBitmap(data);
			
			file = formatHeadBitmap(bitmap);
			if(temp==1){
				uploadPic(file);// 上传头像
			}else{
				updateBg(file);
			}
			
			break;

		default:
			break;
		}

	}
    }


/**
 * @说明 上传用户头像
 * @param file
 */

	private void uploadPic(File file) {
		// A null file means decoding or saving failed earlier, so nothing is sent.
		if (file == null) {
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		final String url = "http://203.0.113.1:8085/book/web/updateHeadPic";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The token is always sent, but the file part is attached only when the file exists and is
		// non-empty.
		if(file.exists() && file.length()>0){
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		System.out.println("---343->>" + file.hashCode());
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int resultCode, Header[] arg1,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject responseInfo;
						try {
							responseInfo = new JSONObject(string);
							// Only a state whose text is exactly true updates the icon; any other
							// value or a parse error leaves it as it was.
							if (responseInfo.getString("state")
									.equals("true")) {
								// The icon URL is the server's member upload path plus the
								// returned headPic name, shown as a circle with img_head_icon as
								// placeholder.
								String img = "http://203.0.113.1:8085/book/upload/member/"+responseInfo.getString("headPic");
								System.err.println("---356img->>"+img);
								ImageLoaderUtil
								.DisplayCircleImage("http://203.0.113.1:8085/book/upload/member/"+responseInfo.getString("headPic"),
										activity_my_account_iv_head_icon,
										R.drawable.img_head_icon);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable arg3) {
						Toast.makeText(UserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					};
				});
	}

/**
 * The Intent is not read; the image comes from HeadCameraPath, and null is returned when no path
 * was set or the file does not exist.
 */
private Bitmap getCameraBitmap(Intent data) {
		Bitmap cameraBitmap = null ;
		
        if(HeadCameraPath == null || !(new File(HeadCameraPath)).exists())
        {
            
            return null;
            
        }
		  cameraBitmap = PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
        return cameraBitmap;  
    }  
	
	
	/**
	 * Returns null when the picker sent no data; otherwise it resolves the content URI to a file
	 * path and decodes that file.
	 */
	private Bitmap getAlbumBitmap(Intent data) {
		Bitmap albumBitmap = null;
		if (data != null) {
			Uri originalUri = data.getData();// 得到图片的URI
			// 以下是将图片的URL转化为图片绝对路径
			String[] proj = { MediaStore.Images.Media.DATA };
			// Queries only the DATA column to get the file path; managedQuery ties the cursor to
			// this activity's lifecycle.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			String img_url;
			if (cursor != null) {
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				img_url = cursor.getString(column_index);

			} else {
				// With no cursor the URI's own path is used as the file path.
				img_url = originalUri.getPath();
			}
			albumBitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
		}
		return albumBitmap;
	}

	
	
	
	/**
	 * Cuts the largest centered square and scales it to 100x100, e.g. 400x300 gives length 300, x
	 * 50, y 0, so the middle 300x300 is kept; returns null for a null bitmap or on IOException.
	 */
	private File formatHeadBitmap(Bitmap headBitmap) {
		File f = null;
		if (headBitmap == null) {
			return null;
		}
		try {
			int height = headBitmap.getHeight();
			int width = headBitmap.getWidth();
			int length = 0;
			if (height < width) {
				length = height;
			} else {
				length = width;
			}

			int x = (width - length) / 2;
			int y = (height - length) / 2;

			Bitmap bitmap_background = Bitmap.createBitmap(headBitmap, x, y,
					length, length);

			Bitmap bitmap_background_scale = Bitmap.createScaledBitmap(
					bitmap_background, 100, 100, true);
			f = new File(PathInfo.SDPATH + "/"
					+ PathInfo.getWholeHeadSubPath() + "image"
					+ System.currentTimeMillis() + ".png");
			OutputStream out = new FileOutputStream(f);
			bitmap_background_scale.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// All three bitmaps are recycled, including the one passed in, so the caller's bitmap
			// cannot be drawn after this call.
			headBitmap.recycle();// 释放位图
			bitmap_background.recycle();
			bitmap_background_scale.recycle();
		} catch (IOException e) {
			f = null;
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Writes the bitmap unchanged as a time-named PNG in the image directory and recycles it;
	 * returns null on IOException.
	 */
	private File formatPictureBitmap(Bitmap bitmap) {
		File f = null;
		try {
			f = new File(PathInfo.SDPATH + "/"
					+ PathInfo.getWholeImageSubPath() + "imagezoom"
					+ System.currentTimeMillis() + ".png");
			OutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
		} catch (IOException e) {
			f = null;
			e.printStackTrace();
		}
		return f;
	}

	


	/**
	 * 设置 性别
	 */
	private void uploadSex(int u_sex) {
		// Sends the token and the sex code the dialog chose, 1 for the female option and 2 for the
		// male one.
		final String url = "http://203.0.113.1:8085/book/web/updateSex";
		String token = SharedPreUtils.getString("share_token");
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("sex", u_sex);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int resultCode, Header[] arg1,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject responseInfo;
						try {
							responseInfo = new JSONObject(string);
							if (responseInfo.getString("state")
									.equals("true")) {
								// Re-reading the profile updates the sex label, the sex field and
								// the stored values to the server's new state.
								login();
								String img = "http://203.0.113.1:8085/book/upload/member/"+responseInfo.getString("headPic");
								SharedPreUtils.putString("head_img", img);
								ImageLoaderUtil
								.DisplayCircleImage("http://203.0.113.1:8085/book/upload/member/"+responseInfo.getString("headPic"),
										activity_my_account_iv_head_icon,
										R.drawable.img_head_icon);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable arg3) {
						Toast.makeText(UserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					};
				});
	}
	
	private String motto;
	private int sex;
	/**
	 * 登陆
	 */
	private void login() {
		String token = SharedPreUtils.getString("share_token");
		MyProgressDialog.dialogShow(this); // 正在登陆中。。。
		final String url = "http://203.0.113.1:8085/book/web/queryMemberById";
		RequestParams params = new RequestParams();
		params.put("token", token);
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
					// Holds the label for the current sex code; it keeps its previous value, or
					// null at first, when the code is not 1, 2 or 3.
					private String str_sex;

					public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {

						String string = new String(responseBody);
						JSONObject info;
						try {
							info = new JSONObject(string);
							// A missing state counts as false, and the server's msg is shown
							// instead of updating anything.
							boolean state = info.optBoolean("state", false);
							if (!state) {
								Toast.makeText(UserInfoActivity.this,info.getString("msg"), Toast.LENGTH_SHORT).show();
							} else {
								info.optString("token", "");
								String usrId = info.optString("memberId", "");
								String headPic = info.optString("headPic", "");
								String tel = info.optString("tel", "");
								memberNm = info.optString("memberNm", "");
								// A missing sex defaults to 1, which shows the female label and
								// preselects the female option in showDialog.
								sex = info.optInt("sex", 1);
								motto = info.optString("motto", "");
								double integral = info.optDouble("integral", 0);
								double balance = info.optDouble("balance", 0);
								
								activity_my_account_tv_nickname.setText(memberNm);
								switch (sex) {
								case 1:
									str_sex = "女";
									break;
								case 2:
									str_sex = "男";
									break;
								case 3:
									str_sex = "未知";
									break;
								}
								
								ImageLoaderUtil.DisplayCircleImage("http://203.0.113.1:8085/book/upload/member/"+headPic,
										activity_my_account_iv_head_icon,
										R.drawable.img_head_icon);
								activity_my_account_tv_sex.setText(str_sex);
								
								// Saves the profile so other screens can read it; integral and
								// balance are stored as text from their double values, e.g. 12.0.
								SharedPreUtils.putString("head_img", headPic);
								SharedPreUtils.putString("uid", usrId);
								SharedPreUtils.putString("mobile", tel);
								SharedPreUtils.putString("nickname", memberNm);
								SharedPreUtils.putString("share_sex", str_sex);
								SharedPreUtils.putString("share_motto", motto);
								SharedPreUtils.putString("share_integral", String.valueOf(integral));
								SharedPreUtils.putString("share_balance", String.valueOf(balance));
								
								SharedPreUtils.putBoolean("is_login", true);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					public void onFailure(int statusCode,org.apache.http.Header[] headers,byte[] responseBody,java.lang.Throwable error){
						MyProgressDialog.dialogHide();
					}
				});

	}
	
	
	/**
	 * @param file ,背景图片
	 * 设置背景图片
	 */
	private void updateBg(File file) {
		// Shows the progress dialog before building the request; every exit path hides it again,
		// including the early return when the file cannot be attached.
		String token = SharedPreUtils.getString("share_token");
		MyProgressDialog.dialogShow(this);
		final String url = "http://203.0.113.1:8085//book/web/updateBgPic";
		RequestParams params = new RequestParams();
		params.put("token", token);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			MyProgressDialog.dialogHide();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode,org.apache.http.Header[] headers,byte[] responseBody) {
						String string = new String(responseBody);
						System.out.println("----361-string>>"+string);
						JSONObject info;
						try {
							info = new JSONObject(string);
							boolean state = info.optBoolean("state", false);
							// On a false state nothing is stored and only the server message is
							// shown.
							if (!state) {
								
							} else {
								String bgPic = info.getString("bgPic");
								String  s = "http://203.0.113.1:8085/book/upload/member/"+bgPic;
								// Stores only the returned file name under bg_img, not the full
								// URL.
								SharedPreUtils.putString("bg_img", bgPic);
							}
							// The server's msg is shown on both outcomes; a missing msg ends in
							// the JSONException handler.
							Toast.makeText(UserInfoActivity.this,info.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					public void onFailure(int statusCode,org.apache.http.Header[] headers,byte[] responseBody,java.lang.Throwable error){
						MyProgressDialog.dialogHide();
					}
				});

	}
	
	/**
	 * login runs on the first start and on every return from a child screen, so changes made in
	 * NicknameActivity or MottoActivity show up here.
	 */
	@Override
	protected void onResume() {
		login();
		super.onResume();
	}
}
