/*
 * Runs a library card application form. It loads from the server which optional fields to show and
 * which card types exist, lets the user fill text fields, pick a birth date and attach up to five
 * photos, then posts everything as one multipart request and opens the payment screen when the
 * server accepts it. Clicks from the activity's views, the photo popup and the date popup all go
 * through one onClick switch. That switch writes shared fields such as sex, iv_temp, the temp_*
 * date parts and the five photo File fields. The photo flow runs onClick, getPicture,
 * onActivityResult and then formatPictureBitmap, with iv_temp carried across to say which slot
 * gets the result. getCode is the only method that sets tel, which commit sends, so a code must be
 * requested before submitting.
 */
package com.velnono.library.activity.lib_card;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.adapter.PopdAdapter;
import com.velnono.library.bean.LibraryCardBean;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.PathInfo;
import com.velnono.library.util.PictureDispose;
import com.velnono.library.util.RexUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.AddressNumberPickerUtil;
import com.velnono.library.view.MyNumberPicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//申请办证
public class LibraryCardActivity extends BaseActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener {
	private TextView activity_library_card_tv_lib;// 选择图书馆
	private EditText activity_library_card_edt_name;// 姓名
	private TextView activity_library_card_sex_female;// 性别
	private TextView activity_library_card_sex_male;
	private EditText activity_library_card_edt_nation;// 民族
	private TextView activity_library_card_edt_birthday;// 生日
	private EditText activity_library_card_edt_age;// 年龄
	private EditText activity_library_card_edt_id_card_num;// 身份证号
	private EditText activity_library_card_edt_social_card_num;// 社保卡
	private EditText activity_library_card_edt_card_pwd;// 校园卡密码
	private TextView activity_library_card_tv_address1;// 所在地查询
	private EditText activity_library_card_edt_address;// 所在单位
	private EditText activity_library_card_edt_mail;// 电子邮箱
	private EditText activity_library_card_edt_phone_num;// 电话号码
	private EditText activity_library_card_code;// 验证码
	private Intent intent;
	private CheckBox activity_library_card_cb_selector;
	private TextView activity_library_card_tv_ensure;// 确定提交;
	private TextView activity_library_card_tv_card_style;// 办证类型
	private Button activity_library_card_btn_code;
	/**
	 * Five photo slots in a fixed order. The index here is the value stored in iv_temp and
	 * switched on in onActivityResult: 0 ID front, 1 ID back, 2 social card front, 3 social card
	 * back, 4 personal photo.
	 */
	ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
	/**
	 * Form rows in layout order. LoadLiabilityData makes row i visible when the server lists a
	 * card id equal to i + 1, so reordering these adds changes which id controls which row.
	 */
	ArrayList<LinearLayout> lin_list = new ArrayList<LinearLayout>();
	private int width;// 屏幕宽度
	private Bitmap bitmap;// 选取的位图
	/**
	 * Filesystem path of the last gallery image, set in getAlbumBitmap and used to show the
	 * original image in the thumbnail.
	 */
	String img_url = null;
	/**
	 * Output file handed to the camera. getCameraBitmap reads it back, so it must keep its value
	 * until onActivityResult runs.
	 */
	private String HeadCameraPath;// 拍照图片的路径
	/**
	 * Slot index set in onClick before the photo popup opens, and read in onActivityResult after
	 * the picker returns.
	 */
	private int iv_temp;// 判断是哪张imageview
	private File sfzZmpic;// 身份证正面照
	private File sfzFmpic;// 身份证反面照
	private File sbkZmpic;// 社保卡正面照
	private File sbkFmpic;// 社保卡反面照
	private File pesonPic;// 个人头像照
	private PopupWindow popupWindow;// 上传图片popupwindow
	private PopupWindow popupWindow1;// 所属图书馆popupwindow
	private PopupWindow popupWindow2;// 办证款型popupwindow
	/**
	 * Despite its name, LoadLiabilityData fills this with the form field entries (cardId, cardNm)
	 * from the server. commit checks its fifth and seventh entries, and the library popup lists
	 * it.
	 */
	private ArrayList<LibraryCardBean> lib_list = new ArrayList<LibraryCardBean>();
	/**
	 * Card types from the server's libraryCardTypes array. The chosen entry is copied into
	 * cardStyle, price and mcCode.
	 */
	private ArrayList<LibraryCardBean> cardStyle_list = new ArrayList<LibraryCardBean>();
	private String libId;// 图书馆id号
	private String libName;// 图书馆名字
	private String cardStyle;// 办证款型
	/**
	 * Stays 0.0 until a card type is chosen, and is sent as it is.
	 */
	private double price;// 办证款型--款型价格
	private String mcCode;
	private String mcName;
	/**
	 * 1 for male, 2 for female. The form starts on female, and the value is posted as the sex
	 * parameter.
	 */
	private int sex = 2;// 默认为女
	private int startYear = 1900;// 开始年份
	private int endYear = 2100;// 结束年份
	/**
	 * Number of days in temp_Year/temp_Month, recomputed by getMaxDate and setUpData. It sets the
	 * day picker's upper bound.
	 */
	private int maxDate;// 最大天数

	/**
	 * Picker labels "1" to "31". A picker value v shows strDate[v], so the chosen day is v + 1.
	 */
	private String[] strDate = new String[31];// 日视图
	private String[] strMonth = new String[12];// 月视图
	/**
	 * Years from startYear to startYear + 199. The year picker index is year - startYear.
	 */
	private String[] strYear = new String[200];// 年视图
	private Calendar calendar = Calendar.getInstance();
	/**
	 * The temp_* parts start at today and are updated live by onValueChange while the pickers
	 * scroll, not only on confirm. temp_Month is 1-based, unlike Calendar.MONTH, hence the + 1.
	 */
	private int temp_Date = calendar.get(Calendar.DATE);// 记录点击确认时候的选中的时间
	private int temp_Month = calendar.get(Calendar.MONTH) + 1;
	private int temp_Year = calendar.get(Calendar.YEAR);

	private PopupWindow datePop;
	private MyNumberPicker np_date;// 天数选择
	private MyNumberPicker np_month;// 月选择
	private MyNumberPicker np_year;// 年选择
	/**
	 * One timer bound to the code button and reused for every request. getCode and its callbacks
	 * start, cancel and restart it.
	 */
	private MyCountDownTimer myCount;
	/**
	 * Phone number read by getCode, whether or not it passed the check. commit sends this value
	 * and does not re-read the field.
	 */
	private String tel;

	/**
	 * Builds the views, wires the listeners, then asks the server for the form layout. initView
	 * must run before LoadLiabilityData because it loads libId from preferences, and the request
	 * sends libId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_library_card);
		// Screen width in pixels. The popups, the card type label and the photo thumbnails are
		// sized as fractions of it.
		width = ScreenUtils.getScreenWidth(this);
		initView();
		initListener();
		// One shared Intent, reused for the terms page and the payment page.
		intent = new Intent();
		LoadLiabilityData();
	}

	/**
	 * Binds views and sets the starting state: female selected, birthday showing today, card type
	 * label one third of the screen wide, and library name and id from preferences.
	 */
	private void initView() {
		activity_library_card_cb_selector = (CheckBox) findViewById(R.id.activity_library_card_cb_selector);
		// 设置头部标题
		TextView title = (TextView) findViewById(R.id.activity_top_tv_title);
		title.setText(R.string.str_library_card_2);

		activity_library_card_tv_lib = (TextView) findViewById(R.id.activity_library_card_tv_lib);
		activity_library_card_edt_name = (EditText) findViewById(R.id.activity_library_card_edt_name);
		activity_library_card_sex_female = (TextView) findViewById(R.id.activity_library_card_sex_female);
		activity_library_card_sex_male = (TextView) findViewById(R.id.activity_library_card_sex_male);
		sex = 2;
		activity_library_card_sex_female.setSelected(true);
		activity_library_card_sex_male.setSelected(false);
		activity_library_card_edt_nation = (EditText) findViewById(R.id.activity_library_card_edt_nation);
		activity_library_card_edt_birthday = (TextView) findViewById(R.id.activity_library_card_edt_birthday);
		// U+2000 is an en quad space. The tv_pop_address_complete case writes the same format, so
		// keep the two in sync.
		activity_library_card_edt_birthday.setText(temp_Year + "\u2000年\u2000"
				+ temp_Month + "\u2000月\u2000" + temp_Date + "\u2000日\u2000");
		activity_library_card_edt_age = (EditText) findViewById(R.id.activity_library_card_edt_age);
		activity_library_card_edt_id_card_num = (EditText) findViewById(R.id.activity_library_card_edt_id_card_num);
		activity_library_card_edt_social_card_num = (EditText) findViewById(R.id.activity_library_card_edt_social_card_num);
		activity_library_card_edt_card_pwd = (EditText) findViewById(R.id.activity_library_card_edt_card_pwd);
		activity_library_card_tv_address1 = (TextView) findViewById(R.id.activity_library_card_tv_address1);
		activity_library_card_edt_address = (EditText) findViewById(R.id.activity_library_card_edt_address);
		activity_library_card_edt_mail = (EditText) findViewById(R.id.activity_library_card_edt_mail);
		activity_library_card_edt_phone_num = (EditText) findViewById(R.id.activity_library_card_edt_phone_num);
		activity_library_card_code = (EditText) findViewById(R.id.activity_library_card_code);

		// Order matters here. Index i matches card id i + 1 in LoadLiabilityData, and indices 0,
		// 1, 6, 8, 9 and 12 (name, sex, card password, card type, phone, ID certificate photos)
		// are never switched on there.
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_name));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_sex));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_nation));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_birthday));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_id_card_num));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_social_card_num));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_card_pwd));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_address));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_card_style));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_card_phone_num));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_mail));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_card_code));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_certification));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_social));
		lin_list.add((LinearLayout) findViewById(R.id.activity_library_card_lin_personal));

		activity_library_card_tv_card_style = (TextView) findViewById(R.id.activity_library_card_tv_card_style);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) activity_library_card_tv_card_style
				.getLayoutParams();
		params2.width = width * 1 / 3;
		activity_library_card_tv_card_style.setLayoutParams(params2);
		activity_library_card_btn_code = (Button) findViewById(R.id.activity_library_card_btn_code);
		// The timer holds the button so each tick can disable it and show the seconds left.
		myCount = new MyCountDownTimer(activity_library_card_btn_code);

		iv_list.add((ImageView) findViewById(R.id.activity_library_card_iv_certification1));
		iv_list.add((ImageView) findViewById(R.id.activity_library_card_iv_certification2));
		iv_list.add((ImageView) findViewById(R.id.activity_library_card_iv_social_1));
		iv_list.add((ImageView) findViewById(R.id.activity_library_card__iv_social_2));
		iv_list.add((ImageView) findViewById(R.id.activity_library_card_iv_personal));

		// Makes each thumbnail square at 7/50 of the screen width. For example, a 1080 pixel
		// screen gives 1080 * 7 / 50 = 151 pixels after integer division. The cast needs each
		// ImageView's parent to be a LinearLayout.
		for (int i = 0; i < iv_list.size(); i++) {
			params2 = (LinearLayout.LayoutParams) iv_list.get(i)
					.getLayoutParams();
			params2.width = width * 7 / 50;
			params2.height = width * 7 / 50;
			iv_list.get(i).setLayoutParams(params2);
		}
		// libId stays a string here. commit later runs Integer.parseInt on it, which throws
		// NumberFormatException if it is null or not numeric.
		libId = SharedPreUtils.getString("library_id");
		libName = SharedPreUtils.getString("library_name");
		activity_library_card_tv_lib.setText(libName);
	}

	/**
	 * Every listener is this activity, so onClick's switch on view id is the single dispatch
	 * point. Popup views register themselves when their popups are built.
	 */
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		activity_library_card_edt_birthday.setOnClickListener(this);
		activity_library_card_sex_female.setOnClickListener(this);
		activity_library_card_sex_male.setOnClickListener(this);
		activity_library_card_tv_card_style.setOnClickListener(this);
		activity_library_card_btn_code.setOnClickListener(this);
		findViewById(R.id.activity_library_card_tv_terms).setOnClickListener(this);
		findViewById(R.id.activity_library_card_tv_ensure).setOnClickListener(this);
		findViewById(R.id.activity_library_card_tv_address1).setOnClickListener(this);
		// Must run after initView has filled iv_list, or no thumbnail gets a listener.
		for (int i = 0; i < iv_list.size(); i++) {
			iv_list.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Ids from the photo popup and the date popup also arrive here, because those views
		// register this activity when their popups are built.
		switch (view.getId()) {
		case R.id.activity_library_card_tv_lib:// 所属图书馆
			getpopupWindow1();
			break;
		case R.id.activity_library_card_sex_female:// 女
			sex = 2;
			activity_library_card_sex_female.setSelected(true);
			activity_library_card_sex_male.setSelected(false);
			break;
		case R.id.activity_library_card_sex_male:// 男
			sex = 1;
			activity_library_card_sex_female.setSelected(false);
			activity_library_card_sex_male.setSelected(true);
			break;
		case R.id.activity_library_card_edt_birthday:// 出生日期
			showDatePop();
			break;
		case R.id.activity_library_card_tv_address1:// 所在地查询
			// The picked address goes straight into the location label. Cancel leaves the label as
			// it was.
			AddressNumberPickerUtil
					.showAddressPop(
							LibraryCardActivity.this,
							new AddressNumberPickerUtil.PopwindowAddress() {

								@Override
								public void clickYes(String str_address) {
									activity_library_card_tv_address1
											.setText(str_address);
								}

								@Override
								public void clickCancel() {

								}
							});
			break;
		case R.id.activity_library_card_tv_card_style:// 办证款型
			getpopupWindow2();
			break;
		case R.id.activity_library_card_btn_code:// 获取验证码
			getCode();
			break;
		// Each photo slot stores its index before opening the shared popup, so onActivityResult
		// knows which File field and thumbnail to fill. For example, tapping the social card back
		// stores 3, and the result later lands in sbkFmpic.
		case R.id.activity_library_card_iv_certification1:// 身份正面
			iv_temp = 0;
			getPopupWindow();
			break;
		case R.id.activity_library_card_iv_certification2:// 身份证背面
			iv_temp = 1;
			getPopupWindow();
			break;
		case R.id.activity_library_card_iv_social_1:// 社保卡正面
			iv_temp = 2;
			getPopupWindow();
			break;
		case R.id.activity_library_card__iv_social_2:// 社保卡反面
			iv_temp = 3;
			getPopupWindow();
			break;
		case R.id.activity_library_card_iv_personal:// 个人照片
			iv_temp = 4;
			getPopupWindow();
			break;
		case R.id.activity_library_card_tv_terms:// 阅读条款

			// Reuses the shared intent to open the terms page.
			intent.setClass(LibraryCardActivity.this, HtmlActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_library_card_tv_ensure:// 确定提交
			commit();
			break;
		// getPicture closes the popup itself before it launches the camera or gallery.
		case R.id.photo_pop_window_tv_1:// 拍照
			getPicture(1);
			break;
		case R.id.photo_pop_window_tv_2:// 相册
			getPicture(2);
			break;
		case R.id.photo_pop_window_tv_3:
			// Cancel dismisses the popup and drops the reference, so the next thumbnail tap builds
			// a new one.
			popupWindow.dismiss();
			popupWindow = null;
			break;

		case R.id.tv_pop_address_close:
			// Closing keeps the temp_* values already changed by scrolling. The birthday text
			// stays as it was, but the pickers reopen at the scrolled date.
			if (datePop != null)
				datePop.dismiss();
			break;
		case R.id.tv_pop_address_complete:
			// Confirm copies the live temp_* parts into the birthday text, which commit then sends
			// as the birth parameter.
			if (datePop != null) {
				datePop.dismiss();
				activity_library_card_edt_birthday.setText(temp_Year + "\u2000年\u2000"
						+ temp_Month + "\u2000月\u2000" + temp_Date + "\u2000日\u2000");
			}
			break;
		case R.id.activity_top_lin_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the popup first. popupWindow is non-null here because only the popup's own items
	 * reach this method. Code 1 opens the camera with request code 1; code 2 opens the gallery
	 * picker with request code 2. Those request codes choose the branch in onActivityResult.
	 */
	private void getPicture(int code) {
		popupWindow.dismiss();
		popupWindow = null;
		switch (code) {
		case 1:
			Toast.makeText(this, "拍照", Toast.LENGTH_SHORT).show();
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File mpath = new File(PathInfo.SDPATH
					+ PathInfo.getWholeImageSubPath());
			// Creates the image folder so the camera has a directory to write into.
			if (!mpath.exists()) {
				mpath.mkdirs();
			}
			// The timestamp gives each capture a new file. The path is kept in a field because
			// onActivityResult finds the photo through it, not through the result intent.
			HeadCameraPath = PathInfo.SDPATH + PathInfo.getWholeImageSubPath()
					+ System.currentTimeMillis() + ".png";
			File file = new File(HeadCameraPath);
			Uri mOutPutFileUri = Uri.fromFile(file);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(getImageByCamera, 1);
			break;

		case 2:
			Toast.makeText(this, "相册", Toast.LENGTH_SHORT).show();
			Intent getImage = new Intent(Intent.ACTION_PICK);
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(getImage, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Works as a toggle. A call while the popup is showing closes it; otherwise a fresh popup is
	 * built each time.
	 */
	private void getPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}

	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.photo_pop_window_dialog, null, false);
		// Full screen width, and -1 (MATCH_PARENT) height, focusable, shown at the bottom over a
		// transparent background.
		popupWindow = new PopupWindow(popupWindow_view, width, -1, true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Touches that no child item consumes reach this root listener, so tapping the empty area
		// dismisses the popup and clears the reference.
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

		TextView photo_pop_window_tv_1 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_1);// 照相
		photo_pop_window_tv_1.setOnClickListener(this);

		TextView photo_pop_window_tv_2 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_2);// 相册
		photo_pop_window_tv_2.setOnClickListener(this);

		TextView photo_pop_window_tv_3 = (TextView) popupWindow_view
				.findViewById(R.id.photo_pop_window_tv_3);
		photo_pop_window_tv_3.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Makes sure the image folder exists for either request code, even when the picker was
		// cancelled.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 || requestCode == 2) {
			File dirFile = new File(PathInfo.SDPATH
					+ PathInfo.getWholeImageSubPath());
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		// Only a successful result touches the slots. The image is decoded, re-encoded into a new
		// PNG by formatPictureBitmap, shown in the thumbnail for iv_temp, and that File is stored
		// in the matching slot. If decoding or writing fails, file is null and the slot is set to
		// null.
		if (resultCode == RESULT_OK) {
			File file = null;
			switch (requestCode) {
			case 1:// 拍照
				bitmap = getCameraBitmap(data);
				file = formatPictureBitmap(bitmap);
				// The thumbnail loads from the original capture path, not from the re-encoded copy
				// held in file.
				ImageLoaderUtil.DisplayImage("file://" + HeadCameraPath,
						iv_list.get(iv_temp), R.drawable.img_head_icon);
				break;
			case 2:// 相册
				bitmap = getAlbumBitmap(data);
				file = formatPictureBitmap(bitmap);
				ImageLoaderUtil.DisplayImage("file://" + img_url,
						iv_list.get(iv_temp), R.drawable.img_head_icon);
				break;
			default:
				break;
			}
			// iv_temp still holds the slot chosen before the popup opened. For example, 4 stores
			// the file in pesonPic.
			switch (iv_temp) {
			case 0:
				sfzZmpic = file;
				break;
			case 1:
				sfzFmpic = file;
				break;
			case 2:
				sbkZmpic = file;
				break;
			case 3:
				sbkFmpic = file;
				break;
			case 4:
				pesonPic = file;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the image back from HeadCameraPath rather than from the result intent. Returns null if
	 * the camera wrote no file there.
	 */
	private Bitmap getCameraBitmap(Intent data) {
		File file = new File(HeadCameraPath);
		if (!file.exists()) {
			return null;
		}
		return PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
	}

	/**
	 * Turns the gallery Uri into a file path through the MediaStore DATA column. It falls back to
	 * the Uri's own path when the query returns no cursor, and returns null when there is no
	 * result intent. managedQuery leaves the cursor to the activity to manage, so it is not closed
	 * here.
	 */
	private Bitmap getAlbumBitmap(Intent data) {
		Bitmap bitmap = null;
		if (data != null) {
			Uri uri = data.getData();
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				img_url = cursor.getString(column_index);
			} else {
				img_url = uri.getPath();
			}
			bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to a new timestamped PNG and then recycles it. After this, the bitmap
	 * field in onActivityResult holds a recycled bitmap that must not be drawn. Returns null for a
	 * null bitmap or on IOException. PNG is lossless, so the quality argument 100 has no effect.
	 */
	private File formatPictureBitmap(final Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = null;
		try {
			file = new File(PathInfo.SDPATH + "/"
					+ PathInfo.getWholeImageSubPath() + "imagezoom" + System.currentTimeMillis() + ".png");
			OutputStream outputStream;
			outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	// 所有图书馆的名称
	private void getpopupWindow1() {
		// Toggles the library list. Unlike the other popups, this dismiss keeps the reference, so
		// a later call checks isShowing on the old window.
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		} else {
			initPopuptWindow1();
		}
	}

	/**
	 * Drop-down under the library label: one third of the screen wide, with -2 (WRAP_CONTENT)
	 * height, listing lib_list. Picking an item changes libName and the label only, so commit
	 * still sends the libId loaded from preferences.
	 */
	protected void initPopuptWindow1() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_window_dialog_public, null, false);
		popupWindow1 = new PopupWindow(popupWindow_view, width * 1 / 3, -2,
				true);
		popupWindow1.showAsDropDown(activity_library_card_tv_lib, 0, 0);
		popupWindow1.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow1 != null && popupWindow1.isShowing()) {
					popupWindow1.dismiss();
					popupWindow1 = null;
				}
				return false;
			}
		});
		ListView pop_window_dialog_public_lv2 = (ListView) popupWindow_view
				.findViewById(R.id.pop_window_dialog_public_lv);
		PopdAdapter adapter = new PopdAdapter(this, lib_list);
		pop_window_dialog_public_lv2.setAdapter(adapter);
		pop_window_dialog_public_lv2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						libName = lib_list.get(position).getLib_name();
						activity_library_card_tv_lib.setText(libName);
						popupWindow1.dismiss();
						popupWindow1 = null;
					}
				});
	}

	// 所有办证款型
	private void getpopupWindow2() {
		// Same toggle as the photo popup, but for the card type list.
		if (popupWindow2 != null && popupWindow2.isShowing()) {
			popupWindow2.dismiss();
			popupWindow2 = null;
		} else {
			initPopuptWindow2();
		}
	}

	/**
	 * Drop-down under the card type label listing cardStyle_list. A pick fills cardStyle, price
	 * and mcCode. The label shows price as a double, so a price of 25 reads "25.0元".
	 */
	protected void initPopuptWindow2() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_window_dialog_public, null, false);
		popupWindow2 = new PopupWindow(popupWindow_view, width * 1 / 3, -2,
				true);
		popupWindow2.showAsDropDown(activity_library_card_tv_card_style, 0, 0);
		popupWindow2.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
					popupWindow2 = null;
				}
				return false;
			}
		});
		ListView pop_window_dialog_public_lv1 = (ListView) popupWindow_view
				.findViewById(R.id.pop_window_dialog_public_lv);
		PopdAdapter adapter = new PopdAdapter(this, cardStyle_list);
		pop_window_dialog_public_lv1.setAdapter(adapter);
		pop_window_dialog_public_lv1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						cardStyle = cardStyle_list.get(position).getCard_style();
						price = cardStyle_list.get(position)
								.getCard_style_price();
						mcCode = cardStyle_list.get(position).getTpCode();
						activity_library_card_tv_card_style.setText(cardStyle
								+ "\u3000" + price + "元");
						popupWindow2.dismiss();
						popupWindow2 = null;
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// tel is saved before validation, so even a rejected number replaces the one saved
		// earlier.
		tel = activity_library_card_edt_phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// Only a number that passes RexUtil.checkMobile starts the countdown and the request.
			if (!RexUtil.checkMobile(tel)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the server answers, so the button stays disabled
				// during the request. Both a rejection and a network failure cancel it and
				// re-enable the button through restart.
				myCount.start();// 验证码倒计时
				String url = "http://203.0.113.10:8085//book/web/sendCode";
				RequestParams params = new RequestParams();
				params.put("tel", tel);
				HttpClientUtil.getInstance(this).post(this, url, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// The body is parsed as JSON holding state and msg, and msg is
								// shown in either case. new String uses the platform default
								// charset.
								String string = new String(responseBody);
								try {
									JSONObject info = new JSONObject(string);
									boolean state = info.getBoolean("state");
									Toast.makeText(LibraryCardActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
									if (!state) {
										// cancel stops further ticks before restart resets the
										// label; otherwise a pending tick could disable the button
										// again.
										myCount.cancel();
										myCount.restart();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Toast.makeText(LibraryCardActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
								myCount.cancel();
								myCount.restart();
							}
						});

			}
		}
	}

	/**
	 * 提交申请
	 */
	private void commit() {
		// Every field is read trimmed. This local mcName hides the field of the same name.
		String mcName = activity_library_card_edt_name.getText().toString()
				.trim();// 姓名
		String nation = activity_library_card_edt_nation.getText().toString()
				.trim();// 民族
		// trim only strips characters up to U+0020, so the trailing U+2000 space from the date
		// format stays in birth.
		String birth = activity_library_card_edt_birthday.getText().toString()
				.trim();// 是出生日期
		String age = activity_library_card_edt_age.getText().toString().trim();// 年龄
		String sfzNo = activity_library_card_edt_id_card_num.getText()
				.toString().trim();// 身份证号
		String sbkNo = activity_library_card_edt_social_card_num.getText()
				.toString().trim();// 社保卡号
		String Phone_pwd = activity_library_card_edt_card_pwd.getText()
				.toString().trim();// 校园卡密码
		String address = activity_library_card_edt_address.getText()
				.toString().trim();// 所在单位
		String email = activity_library_card_edt_mail.getText().toString()
				.trim();// 电子邮箱
		String code = activity_library_card_code.getText().toString().trim();// 验证码

		// Checks run in this order: name, ID number, card password, agreement box, token. Each
		// failure shows a toast and returns before any request is sent.
		if (TextUtils.isEmpty(mcName)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Checks by position, not by search. The ID number is required only when the fifth
			// loaded entry has card id "5". For example, entries with ids 1 to 7 in order make it
			// required; with fewer than five entries it is not checked.
			if (lib_list.size() > 4 && TextUtils.equals(lib_list.get(4).getCard_id(), "5")) {
				if (TextUtils.isEmpty(sfzNo)) {
					Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Same rule for the seventh entry and id "7", which makes the card password required.
			if (lib_list.size() > 6 && TextUtils.equals(lib_list.get(6).getCard_id(), "7")) {
				if (TextUtils.isEmpty(Phone_pwd)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			boolean isAgree = activity_library_card_cb_selector.isChecked();
			if (!isAgree) {
				Toast.makeText(this, "请阅读并同意使用条款和隐私政策",
						Toast.LENGTH_SHORT).show();
				return;
			}

			String url = "http://203.0.113.10:8085//book/web/handleLibraryCard";
			String token = SharedPreUtils.getString("share_token", "");
			// An empty token is handed to CheckTokenUtil, and submission stops without a request.
			if ("".equals(token)) {
				CheckTokenUtil.CheckTokenUtil(this);
				return;
			}
			RequestParams params = new RequestParams();
			params.put("token", token);
			// Integer.parseInt throws NumberFormatException here if the stored library id is
			// missing or not numeric.
			params.put("libId", Integer.parseInt(libId));// 图书馆id
			params.put("mcPwd", Phone_pwd);// 办证密码校园卡号
			params.put("mcName", mcName);// 姓名
			params.put("sex", sex);// 性别
			params.put("nation", nation);// 民族
			params.put("birth", birth);// 出生日期
			params.put("sfzNo", sfzNo);// 身份证号
			params.put("sbkNo", sbkNo);// 社保卡号
			params.put("address", address);// 所在单位
			params.put("email", email);// 电子邮箱
			// If no card type was picked, cardStyle and mcCode are still null and price is 0.0.
			params.put("mcType", cardStyle);// 办证所选款型
			params.put("price", Double.valueOf(price));// 办证所选款型的价格
			// tel comes from the last getCode call; it is not re-read from the phone field.
			params.put("tel", tel);// 电话号码
			params.put("mcCode", mcCode);
			params.put("code", code);// 验证码
			// Each photo is attached in its own try block, so a FileNotFoundException on one slot
			// is logged and the others are still attached.
			try {
				params.put("sfzZmpic", sfzZmpic);// 身份证正面照
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				params.put("sfzFmpic", sfzFmpic);// 身份证反面照片
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				params.put("sbkZmpic", sbkZmpic);// 社保卡正面照
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				params.put("sbkFmpic", sbkFmpic);// 社保卡反面照
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				params.put("selfies", pesonPic);// 个人照片
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int resultCode, Header[] headers,
								byte[] responseBody) {
							// The body is parsed only when CheckTokenUtil accepts the response.
							// state is read with getString, so a JSON boolean true and the string
							// "true" both pass.
							if (CheckTokenUtil.CheckTokenUtil(LibraryCardActivity.this,
									resultCode, headers, responseBody)) {
								String string = new String(responseBody);
								try {
									JSONObject info = new JSONObject(string);
									if (info.getString("state").equals("true")) {
										String orderNo = info
												.getString("orderNo");
										// This local price comes from the server and hides the
										// field. The payment page gets the server's amount, not
										// the one shown in the label.
										double price = info.getDouble("price");
										intent.setClass(
												LibraryCardActivity.this,
												LibraryPaymentPageActivity.class);
										// Opens the payment page with index 3, the order number
										// and the price, then finishes so Back does not return to
										// the filled form.
										intent.putExtra("index", 3);
										intent.putExtra("orderNo", orderNo);
										intent.putExtra("price", price);
										startActivity(intent);
										finish();
									} else {
										Toast.makeText(
												LibraryCardActivity.this,
												info.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] responseBody, Throwable arg3) {
							Toast.makeText(LibraryCardActivity.this, "上传失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Called once from onCreate with libId. On state true it fills lib_list, shows the matching
	 * rows, then fills cardStyle_list. On state false it shows msg. A network failure does
	 * nothing. The lists are appended to and never cleared.
	 */
	private void LoadLiabilityData() {
		String url = "http://203.0.113.10:8085//book/web/getLibraryCardForm";
		RequestParams params = new RequestParams();
		params.put("libId", libId);
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int resultCode, Header[] arg1,
							byte[] responseBody) {
						String string = new String(responseBody);
						// Prints the raw response body to standard output.
						System.out.println("---1011string-->" + string);
						try {
							JSONObject info = new JSONObject(string);
							Boolean state = info.getBoolean("state");
							if (state) {
								JSONArray list = info.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									LibraryCardBean bean = new LibraryCardBean();
									String cardId = list.getJSONObject(i)
											.getString("cardId");
									String cardNm = list.getJSONObject(i)
											.getString("cardNm");
									bean.setCard_id(cardId);
									bean.setCard_na(cardNm);
									lib_list.add(bean);
								}
								// Rows are only ever made visible here, never hidden. For example,
								// i = 2 (nation) becomes visible when some entry has cardId "3".
								for (int i = 0; i < lin_list.size(); i++) {// 含有对应选项的就显示
									if (i != 0 && i != 1 && i != 6 && i != 8
											&& i != 9 && i != 12) {
										String temp = String.valueOf(i + 1);
										for (int j = 0; j < lib_list.size(); j++) {
											if (TextUtils.equals(lib_list.get(j)
													.getCard_id(), temp)) {
												lin_list.get(i).setVisibility(
														View.VISIBLE);
												break;
											}
										}

									}
								}
								// getJSONArray throws JSONException when the key is absent, which
								// the catch below handles. The entries and row visibility set
								// above are kept, but no card types are loaded.
								JSONArray CardTypes_list = info
										.getJSONArray("libraryCardTypes");
								if (CardTypes_list != null) {
									for (int i = 0; i < CardTypes_list.length(); i++) {
										LibraryCardBean bean = new LibraryCardBean();
										String tpNm = CardTypes_list
												.getJSONObject(i).getString(
														"tpNm");
										double tpPrice = CardTypes_list
												.getJSONObject(i).getDouble(
														"tpPrice");
										// optString returns "" when tpCode is absent, whereas a
										// missing tpNm or tpPrice throws and stops the loop.
										String tpCode = CardTypes_list.getJSONObject(i).optString("tpCode");
										bean.setCard_style(tpNm);
										bean.setTpCode(tpCode);
										bean.setCard_style_price(tpPrice);
										cardStyle_list.add(bean);
									}
								}
							} else {
								Toast.makeText(LibraryCardActivity.this,
										info.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
	}

	/**
	 * 选择出生年月日
	 */
	private void showDatePop() {
		// 显示生日对话框
		if (datePop == null) {
			// The popup and its label arrays are built only on the first call and then kept in
			// datePop. The code after this block runs on every call.
			for (int i = 1; i <= strDate.length; i++) {
				strDate[i - 1] = i + "";
			}
			for (int i = 1; i <= strMonth.length; i++) {
				strMonth[i - 1] = i + "";
			}
			for (int i = 0; i < strYear.length; i++) {
				strYear[i] = (startYear + i) + "";
			}

			View contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_address, null);
			// Reuses the address picker layout: its province column is the year, city is the month
			// and area is the day.
			np_year = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_province);
			np_month = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_city);
			np_date = (MyNumberPicker) contentView
					.findViewById(R.id.np_pop_address_area);
			contentView.findViewById(R.id.tv_pop_address_close)
					.setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_address_complete)
					.setOnClickListener(this);

			// Blocking descendant focus keeps the pickers' text from being edited by keyboard, so
			// values change only by scrolling.
			np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_date.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np_year.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_month.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			np_date.setNumberPickerDividerColor(Color.parseColor("#E7E7E7"));
			datePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			datePop.setAnimationStyle(R.style.popwin_anim_style);
			np_year.setOnValueChangedListener(this);
			np_month.setOnValueChangedListener(this);
			np_date.setOnValueChangedListener(this);
		}

		// Runs on every show: sets a transparent background, dims the activity window to 0.4
		// alpha, and resets the pickers to temp_* through setUpData.
		ColorDrawable cd = new ColorDrawable(0x000000);
		datePop.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// 初始化
		setUpData();
		datePop.setOutsideTouchable(true);
		datePop.setFocusable(true);
		// A freshly inflated layout serves only as the anchor view for showAtLocation, which is
		// shifted 150 pixels horizontally.
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_my_account, null);
		datePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		datePop.update();
		// The listener is replaced on each show. It restores full window alpha 300 ms after
		// dismissal.
		datePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() // 延迟恢复，要不然会看到背景色瞬间从透明黑变回正常色
						{
							@Override
							public void run() {
								WindowManager.LayoutParams lp = getWindow()
										.getAttributes();
								lp.alpha = 1f;
								getWindow().setAttributes(lp);
							}
						}, 300);
			}
		});
	}

	/**
	 * Computes maxDate for temp_Year/temp_Month, then sets each picker's labels, range and current
	 * index from the temp_* fields.
	 */
	private void setUpData() {
		// 设置最大最小值，显示值
		calendar = Calendar.getInstance();
		// Calendar months are 0-based, so passing the 1-based temp_Month selects the first day of
		// the next month. Stepping back one day gives the last day of the chosen month. For
		// example, temp_Month 2 gives March 1, then the last day of February, so maxDate is 28 or
		// 29.
		calendar.set(temp_Year, temp_Month, 1);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		maxDate = calendar.get(Calendar.DATE);

		// 显示值
		np_year.setDisplayedValues(strYear);// 第一个
		np_year.setMinValue(0);
		np_year.setMaxValue(strYear.length - 1);
		// The index is the offset from startYear, matching strYear. For example, startYear + 30
		// gives index 30.
		np_year.setValue(temp_Year - startYear);// 默认显示为今天的时间

		np_month.setDisplayedValues(strMonth);// 第二个
		np_month.setMinValue(0);
		np_month.setMaxValue(strMonth.length - 1);
		np_month.setValue(temp_Month - 1);// 默认显示为今天的时间

		np_date.setDisplayedValues(strDate);// 第三个
		np_date.setMinValue(0);
		// strDate keeps all 31 labels, and the max value limits how many can be reached: maxDate
		// 30 allows indices 0 to 29.
		np_date.setMaxValue(maxDate - 1);
		np_date.setValue(temp_Date - 1);// 默认显示为今天的时间
	}

	/**
	 * Maps each picker index back to a number through its label array. A year or month change
	 * recomputes maxDate and clamps the day; a day change only stores it. For example, day 31 and
	 * then month 4 gives maxDate 30, so temp_Date becomes 30.
	 */
	@Override
	public void onValueChange(NumberPicker p, int oldValue, int newValue) {
		if (p == np_year) {
			temp_Year = Integer.parseInt(strYear[newValue]);
			getMaxDate();
			updateDate();
		} else if (p == np_month) {
			temp_Month = Integer.parseInt(strMonth[newValue]);
			getMaxDate();
			updateDate();
		} else if (p == np_date) {
			temp_Date = Integer.parseInt(strDate[newValue]);
		}
	}

	/**
	 * The range must be set before setValue, and the day is clamped first so that index temp_Date
	 * - 1 stays within 0 to maxDate - 1.
	 */
	private void updateDate() {
		np_date.setDisplayedValues(strDate);
		np_date.setMinValue(0);
		np_date.setMaxValue(maxDate - 1);

		if (temp_Date > maxDate) {
			temp_Date = maxDate;
		}
		np_date.setValue(temp_Date - 1);
	}

	/**
	 * 计算当前所选年月的天数
	 */
	public void getMaxDate() {
		// Uses the same next-month-minus-one-day calculation as setUpData, storing the result in
		// the shared calendar and maxDate fields.
		calendar = Calendar.getInstance();
		calendar.set(temp_Year, temp_Month, 1);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		maxDate = calendar.get(Calendar.DATE);
	}

	/***
	 * 自定义类：倒计时
	 */
	public class MyCountDownTimer extends CountDownTimer {

		/**
		 * The button whose label and enabled state the timer controls.
		 */
		Button button;

		/**
		 * Runs for 60000 ms with a tick each 1000 ms.
		 */
		public MyCountDownTimer(Button button) {
			// 1分钟=60秒钟=60000毫秒
			super(60000, 1000);
			this.button = button;
		}

		@Override
		public void onFinish() {
			// On finish, re-enables the button and returns to the larger 16 text size used when
			// idle.
			button.setEnabled(true);
			button.setText("重新获取 ");
			button.setTextSize(16);
		}

		/***
		 *
		 * @param millisUntilFinished
		 *            ，表示剩余的毫秒数
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, rounded down: 45999 ms left shows "(45)". The button stays
			// disabled on every tick.
			button.setEnabled(false);
			button.setText("重新获取  (" + millisUntilFinished / 1000 + ")");
			button.setTextSize(14);
		}

		/**
		 * Called after cancel when a request fails or is rejected. It re-enables the button and
		 * resets its label, but leaves the text size set by the last tick.
		 */
		private void restart() {
			button.setEnabled(true);
			button.setText("重新获取 ");
		}
	}
}
