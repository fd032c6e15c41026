/*
 * Shows the settings screen: it opens other activities, flips two server-side switches, checks for
 * updates, and confirms cache clearing or logout through a custom dialog. The switch values live
 * in isQx and isTz. onFreshSWich loads them from SharedPreUtils when the screen opens and again
 * after each updateOperate reply, so the two images always follow the cached values. One shared
 * intent is retargeted with setClass before each navigation. Logout posts the session token. Only
 * when the server answers with a true state does the screen reset local login data, clear the push
 * alias, sign out of the chat client on a background thread and return to the login screen.
 */
package com.velnono.library.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.LoginActivity;
import com.velnono.library.util.CheckVersionUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.RemindDialogUtil;
import com.velnono.library.util.SharedPreUtils;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Reused by every navigation case in onClick. It is created in onCreate, so it exists before
	 * any click arrives.
	 */
	private Intent intent;
	//标示
	private int  isQx;
	private int isTz;
	//开关按钮状态	
	private ImageView activity_setting_iv_dynamic_permission,activity_setting_iv_msg;
	private TextView  activity_setting_tv_check_update_new,activity_setting_tv_check_update_version;
	private AlertDialog dialog;//定义对话框变量
	//是否是最新版本
	private boolean isNew;
	//版本号
		private String version;
		
	private Boolean isD_P = false;
	private Boolean isMsg = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_setting);
		activity_setting_iv_dynamic_permission = (ImageView) findViewById(R.id.activity_setting_iv_dynamic_permission);
		activity_setting_iv_msg = (ImageView) findViewById(R.id.activity_setting_iv_msg);
		activity_setting_tv_check_update_new = (TextView) findViewById(R.id.activity_setting_tv_check_update_new);
		activity_setting_tv_check_update_version = (TextView) findViewById(R.id.activity_setting_tv_check_update_version);
		//更新 是否开启全线 是否开启通知
		onFreshSWich();
		activity_setting_tv_check_update_version.setText(SharedPreUtils.getString("versions"));
		// After the check, the cached isNew flag decides whether the new-version marker appears.
		// It defaults to true, which keeps the marker hidden.
		CheckVersionUtil.CheckVersion(this);
		isNew = SharedPreUtils.getBoolean("isNew", true);
		if (!isNew) {
			activity_setting_tv_check_update_new.setVisibility(View.VISIBLE);
		}
	}
	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_pay_pwd).setOnClickListener(this);
		findViewById(R.id.activity_setting_rel_dynamic_permission).setOnClickListener(this);
		findViewById(R.id.activity_setting_rel_msg).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_high_price).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_about).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_share).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_help).setOnClickListener(this);
		findViewById(R.id.activity_setting_rel_check_update).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_clear).setOnClickListener(this);
		findViewById(R.id.activity_setting_tv_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_setting_tv_change_pwd://修改密码
			intent.setClass(this,ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_tv_pay_pwd://支付密码
			intent.setClass(this,PaymentPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_rel_dynamic_permission://动态权限
			// Sends the current permission value with type 1. The server's reply, not this tap,
			// sets the new image.
			updateOperate(isQx,1);
			break;
		case R.id.activity_setting_rel_msg://接收消息
			// Same flow as above with type 2, carrying the message switch value.
			updateOperate(isTz,2);
			break;
		case R.id.activity_setting_tv_about://关于
			intent.setClass(this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_tv_help://帮助
			intent.setClass(this,HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_rel_check_update://检查更新
			CheckVersionUtil.CheckVersion(this);
			// Re-reads the cached flag after the check, and prompts only when it is false.
			isNew = SharedPreUtils.getBoolean("isNew", true);
			if (!isNew) {
				RemindDialogUtil.showRemindDialog(SettingActivity.this, "发现新版本，是否更新!", new RemindDialogUtil.DialogCallBack() {
					
					@Override
					public void clickYes() {
						// Opens the download address cached under "url" with ACTION_VIEW, leaving
						// it to whatever app handles that address.
						Uri uri = Uri.parse(SharedPreUtils.getString("url"));  
						Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(downloadIntent);  
					}
					
					@Override
					public void clickCancel() {
						
					}
				});
			}
			break;
		case R.id.activity_setting_tv_clear://清空缓存
			getShowDialog(CLEAN_CACHE);
			break;
		case R.id.activity_setting_tv_commit://退出登录
			getShowDialog(CHECK_OUT);
			break;
		}
	}
	/**
	 * Dialog type codes compared in getShowDialog. Any value other than CLEAN_CACHE is treated as
	 * logout, both for the title and the confirm action.
	 */
	int CLEAN_CACHE = 0;
	int CHECK_OUT = 1;
	/**
	 * Only operate == 1 shows the open image. For example 2 or 0 both show closed.
	 */
	private void setSwich(int operate, ImageView iv) {
		if (operate == 1) {
			iv.setImageResource(R.drawable.img_open);
		}else {
			iv.setImageResource(R.drawable.img_close);
		}
		
	}
	/**
	 * 对话框
	 * @param type CLEAN_CACHE 清除缓存  CHECK_OUT 退出登录
	 */
	private void getShowDialog(final int type) {

		// The inflated layout is put on the dialog window after show(), replacing the default
		// alert content. Its buttons are then found inside this layout.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog = new AlertDialog.Builder(this).create();
		
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView dialog_tv_title = (TextView) layout.findViewById(R.id.dialog_tv_title);
		if (type == CLEAN_CACHE) {
			dialog_tv_title.setText("您确定要清除缓存吗？");
		}else {
			dialog_tv_title.setText("您确定要退出登录吗？");
		}
		View dialog_tv_cancel = layout.findViewById(R.id.dialog_tv_cancel);
		dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View dialog_tv_ensure = layout.findViewById(R.id.dialog_tv_ensure);
		dialog_tv_ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then for the logout type starts the quit request.
				dialog.dismiss();
				if (type != CLEAN_CACHE) {
					//退出代码
					logout();
				}
			}
		});
	}
	
	/**
	 * 注销
	 */
	private void logout() {
		String url = "http://203.0.113.1:8085//book/web/quit";
		RequestParams params = new RequestParams();
		// The stored token tells the server which session to end.
		params.put("token", SharedPreUtils.getString("share_token"));
		HttpClientUtil.getInstance(this).post(SettingActivity.this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject info = new JSONObject(string);
					// optBoolean defaults to false, so a reply without "state" takes the failure
					// branch. There, getString throws if "msg" is also missing, and the catch
					// below prints the error.
					boolean state = info.optBoolean("state", false);//取得
					if (state) {
						Toast.makeText(SettingActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
						// Local login data is reset only after the server confirms.
						SharedPreUtils.putBoolean("is_login", false);
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						startActivity(intent);
						SharedPreUtils.getBoolean("is_login", false);
						SharedPreUtils.putString("readId", "");
						// 调用JPush API设置Alias别名  
						JPushInterface.setAlias(getApplicationContext(), "", null);
						looutHuanXin();
						// Finishing after starting the login screen keeps this screen off the back
						// stack.
						finish();
					}else {
						Toast.makeText(SettingActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure leaves every local login value untouched.
				Toast.makeText(SettingActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 环信退出登录
	 */
	private void looutHuanXin() {
		//退出环信
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// logout(true) is a blocking call, so it runs on its own thread instead of the UI
				// thread.
				EMClient.getInstance().logout(true);
			}
		}).start();
	}
	
	/**
	 * 开关修改了
	 * @param status
	 * @param tp
	 */
	private void updateOperate(int status,int tp) {
		String url = "http://203.0.113.1:8085/book/web/updateQuXian";
		String token = SharedPreUtils.getString("share_token");
		// Flips the value: 1 becomes 2, and any other value (2, or 0 if nothing was cached)
		// becomes 1.
		int newStatus = status == 1 ? 2 : 1;
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("status", newStatus);
		params.put("tp", tp);//修改类型  1：动态权限   2：接收消息
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("-string-->>" + string);
				try {
					JSONObject info = new JSONObject(string);
					boolean state = info.optBoolean("state", false);//取得
					if (state) {
						//是否开启全线
						isQx = info.getInt("isQx");
						//是否开启通知
						isTz = info.getInt("isTz");
						//缓存起来
						SharedPreUtils.putInt("isQx",isQx);
						SharedPreUtils.putInt("isTz", isTz);
						//提示
						Toast.makeText(SettingActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
						//更新开关状态
						onFreshSWich();
					}else {
						Toast.makeText(SettingActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(SettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	//更新 是否开启全线 是否开启通知
	private void onFreshSWich(){
		//兼容前面点开页面再点击按钮，需要重新取一下
		isQx = SharedPreUtils.getInt("isQx");
		// Re-reads both values so the fields match the cache even if another screen changed them.
		isTz = SharedPreUtils.getInt("isTz");
		setSwich(isQx,activity_setting_iv_dynamic_permission);
		setSwich(isTz,activity_setting_iv_msg);
	}
}
