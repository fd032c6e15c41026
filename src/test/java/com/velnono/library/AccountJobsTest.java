/*
 * Drives the account screens end to end under Robolectric: each test builds activities, types into
 * fields by id, clicks views, and follows the intent the screen started with from(activity) to
 * build the next screen. Requests answer asynchronously, so results are awaited with waitToast or
 * waitFor before asserting. Tests check two kinds of state: the app's preferences through
 * SharedPreUtils, and the backend store's rows, tokens and uploads. Reads of the store's maps
 * happen while holding the store's lock.
 */
package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import backend.Store;

import com.hyphenate.chat.EMClient;
import com.velnono.library.activity.BindingUserActivity;
import com.velnono.library.activity.ForgotPasswordActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.mine.AboutActivity;
import com.velnono.library.activity.mine.ChangePasswordActivity;
import com.velnono.library.activity.mine.ChangePaymentPasswordActivity;
import com.velnono.library.activity.mine.HelpActivity;
import com.velnono.library.activity.mine.MottoActivity;
import com.velnono.library.activity.mine.NicknameActivity;
import com.velnono.library.activity.mine.PaymentPasswordActivity;
import com.velnono.library.activity.mine.SettingActivity;
import com.velnono.library.activity.mine.UserInfoActivity;
import com.velnono.library.activity.LoginActivity;
import com.velnono.library.activity.RegisterActivity;
import com.velnono.library.activity.main.HtmlActivity;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Jobs 4–14 of jobs.md: register, log in, passwords, profile, settings, log out. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Sets the text directly instead of simulating keystrokes, so the screen's text watchers still
	 * fire.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void job04_registerWithSmsCodeThenTerms() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.activity_login_tv_register);
		// The register screen is built from the intent the login screen started, so it gets the
		// same extras as in the app.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, from(login)).setup().get();
		String tel = newTel();
		type(a, R.id.activity_register_edt_phonenum, tel);
		click(a, R.id.activity_register_btn_code);
		String code = smsCode(tel);
		waitToast("验证码已发送");
		type(a, R.id.activity_register_edt_code, code);
		type(a, R.id.activity_register_edt_psd, "pw1234");
		type(a, R.id.activity_register_edt_ensurepsd, "pw1234");
		((CheckBox) a.findViewById(R.id.activity_register_cb_selector)).setChecked(true);
		click(a, R.id.activity_register_btn_ensure);
		waitToast("注册成功");
		assertTrue(a.isFinishing());
		// The member row found by the new number holds the password exactly as typed.
		assertEquals("pw1234", find("member", "tel", tel).get("pwd"));
		assertEquals(tel, SharedPreUtils.getString("mobile"));
		// Polled with waitFor because the chat account is expected to appear asynchronously after
		// registering, with the fixed password "111111".
		waitFor(() -> EMClient.getInstance().login(tel, "111111"));

		// A fresh register screen built without an intent, used only to check where the terms link
		// goes.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(again, R.id.activity_register_tv_terms);
		Intent terms = from(again);
		assertEquals(HtmlActivity.class.getName(), terms.getComponent().getClassName());
		// -1 is also the default of getIntExtra, so this holds when the terms intent carries no
		// index or carries -1.
		assertEquals(-1, terms.getIntExtra("index", -1));
	}

	@Test
	public void job05_loginByPhoneAndWeChatRefused() {
		Map<String, Object> m = loggedInMember();
		// Clearing the token and the flag makes the login screen start as if logged out.
		SharedPreUtils.putString("share_token", "");
		SharedPreUtils.putBoolean("is_login", false);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.activity_login_edt_phonenum, (String) m.get("tel"));
		// "123456" is the password of the account loggedInMember returns, as job09 also asserts.
		type(a, R.id.activity_login_edt_psd, "123456");
		click(a, R.id.activity_login_btn_login);
		waitToast("登录成功");
		assertTrue(a.isFinishing());
		assertTrue(SharedPreUtils.getBoolean("is_login", false));
		synchronized (store) {
			// The token now stored in preferences maps to this member's id in the store's token
			// table.
			assertEquals(Store.i(m.get("id")), (int) store.tokens.get(SharedPreUtils.getString("share_token")));
		}

		LoginActivity wx = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(wx, R.id.activity_login_btn_wx);
		Intent answer = from(wx);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building WXEntryActivity with the intent the WeChat button started is expected to end in
		// the refusal toast.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		waitToast("微信登录失败");
	}

	@Test
	public void job06_resetForgottenLoginPassword() {
		Map<String, Object> m = loggedInMember();
		String tel = (String) m.get("tel");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.activity_login_tv_forgot_pwd);
		// The helper is started from the login screen here, so it resets the login password.
		resetPassword(login, tel, "654321");
		assertEquals("654321", find("member", "tel", tel).get("pwd"));
	}

	@Test
	public void job07_bindMobileFromUserInfo() {
		Map<String, Object> m = loggedInMember();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.activity_my_account_tv_binding);
		BindingUserActivity a = Robolectric.buildActivity(BindingUserActivity.class, from(info)).setup().get();
		String token = SharedPreUtils.getString("share_token");
		// insert gives the new number to another member first, so this bind attempt must be
		// refused.
		type(a, R.id.activity_register_edt_phonenum, (String) insert("member", "tel", newTel()).get("tel"));
		type(a, R.id.activity_register_edt_code, "123456");
		type(a, R.id.activity_register_edt_psd, "bind99");
		type(a, R.id.activity_register_edt_ensurepsd, "bind99");
		((CheckBox) a.findViewById(R.id.activity_register_cb_selector)).setChecked(true);
		click(a, R.id.activity_register_btn_ensure);
		waitToast("该手机号已被绑定"); // a failed bind logs out
		assertFalse(SharedPreUtils.getBoolean("is_login", true));
		String tel = newTel();
		type(a, R.id.activity_register_edt_phonenum, tel);
		click(a, R.id.activity_register_btn_code);
		// A second, unused number with the code actually sent to it.
		type(a, R.id.activity_register_edt_code, smsCode(tel));
		click(a, R.id.activity_register_btn_ensure);
		waitToast("绑定成功");
		assertTrue(a.isFinishing());
		assertEquals(tel, SharedPreUtils.getString("mobile"));
		// m is read after the request, so it is expected to be the store's own row, changed in
		// place by the bind.
		assertEquals(tel, m.get("tel"));
		assertEquals("bind99", m.get("pwd"));
		assertTrue(SharedPreUtils.getBoolean("is_login", false)); // the retry that binds logs back in
		// The token from before the failed attempt is still the stored one.
		assertEquals(token, SharedPreUtils.getString("share_token"));
	}

	@Test
	public void job08_editProfile() throws Exception {
		Map<String, Object> m = loggedInMember();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		TextView nickname = info.findViewById(R.id.activity_my_account_tv_nickname);
		// Waits until the profile request has filled the nickname from the member row.
		waitFor(() -> m.get("memberNm").equals(nickname.getText().toString()));

		click(info, R.id.activity_my_account_rel_sex);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sex_male).performClick();
		TextView sex = info.findViewById(R.id.activity_my_account_tv_sex);
		waitFor(() -> "男".equals(sex.getText().toString()));
		// Choosing male shows "男" on screen and is stored as sex 2.
		assertEquals(2, Store.i(m.get("sex")));

		click(info, R.id.activity_my_account_rel_nickname);
		NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class, from(info)).setup().get();
		type(nick, R.id.activity_nickname_edt_content, "新昵称");
		click(nick, R.id.activity_top_lin_right);
		waitToast("昵称修改成功");
		assertEquals("新昵称", m.get("memberNm"));

		click(info, R.id.activity_my_account_tv_motto);
		MottoActivity motto = Robolectric.buildActivity(MottoActivity.class, from(info)).setup().get();
		type(motto, R.id.activity_motto_edt_content, "开卷有益");
		click(motto, R.id.activity_top_lin_right);
		waitToast("格言修改成功");
		assertEquals("开卷有益", m.get("motto"));

		// avatar from the gallery app, background from the camera app
		click(info, R.id.activity_my_account_rel_head_icon);
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		Intent pick = from(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A PNG in the cache dir stands for the image the gallery would return.
		File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
		// receiveResult delivers the picked Uri to the screen's onActivityResult, as the gallery
		// app would.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> !Store.s(m.get("headPic")).isEmpty());
		synchronized (store) {
			// The uploaded bytes are kept under "member/" plus the new headPic name.
			assertTrue(store.uploads.get("member/" + m.get("headPic")).length > 0);
		}

		click(info, R.id.activity_my_account_tv_bg);
		popup().findViewById(R.id.photo_pop_window_tv_1).performClick();
		Intent camera = from(info);
		// The camera intent's EXTRA_OUTPUT names the file the screen will read, so the test writes
		// the picture there itself and returns null data.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast("上传成功");
		// The bg_img preference and the store's bgPic name the same uploaded file.
		assertEquals(m.get("bgPic"), SharedPreUtils.getString("bg_img"));
		synchronized (store) {
			assertTrue(store.uploads.containsKey("member/" + m.get("bgPic")));
		}
	}

	@Test
	public void job09_changeLoginPassword() {
		Map<String, Object> m = loggedInMember();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.activity_setting_tv_change_pwd);
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, from(setting)).setup().get();
		// On this screen the field with the phonenum id takes the old password; a wrong one leaves
		// pwd at "123456".
		type(a, R.id.activity_change_pwd_edt_phonenum, "wrong");
		type(a, R.id.activity_change_pwd_edt_psd, "new111");
		type(a, R.id.activity_change_pwd_edt_ensurepsd, "new111");
		click(a, R.id.activity_change_pwd_btn_ensure);
		waitToast("原密码错误");
		assertEquals("123456", m.get("pwd"));
		type(a, R.id.activity_change_pwd_edt_phonenum, "123456");
		click(a, R.id.activity_change_pwd_btn_ensure);
		waitToast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals("new111", m.get("pwd"));
	}

	@Test
	public void job10_createThenChangePaymentPassword() {
		Map<String, Object> m = loggedInMember();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.activity_setting_tv_pay_pwd);
		Intent toPayment = from(setting);
		ActivityController<PaymentPasswordActivity> payScreen = Robolectric.buildActivity(PaymentPasswordActivity.class, toPayment).setup();
		PaymentPasswordActivity pay = payScreen.get();
		TextView change = pay.findViewById(R.id.activity_payment_psd_tv_change);
		// The label reads "创建支付密码" only after the server has answered that no payment password
		// exists yet.
		waitFor(() -> "创建支付密码".equals(change.getText().toString()));
		change.performClick();
		ChangePaymentPasswordActivity create = Robolectric.buildActivity(ChangePaymentPasswordActivity.class, from(pay)).setup().get();
		// In create mode the old-password field is hidden.
		assertEquals(View.GONE, create.findViewById(R.id.activity_change_pwd_edt_phonenum).getVisibility());
		type(create, R.id.activity_change_pwd_edt_psd, "112233");
		type(create, R.id.activity_change_pwd_edt_ensurepsd, "112233");
		click(create, R.id.activity_change_pwd_btn_ensure);
		waitToast("支付密码创建成功");
		assertEquals("112233", m.get("payPwd"));

		// back on the payment-password screen, it asks the server again
		payScreen.pause().resume();
		waitFor(() -> "修改支付密码".equals(change.getText().toString()));
		change.performClick();
		ChangePaymentPasswordActivity edit = Robolectric.buildActivity(ChangePaymentPasswordActivity.class, from(pay)).setup().get();
		type(edit, R.id.activity_change_pwd_edt_psd, "445566");
		type(edit, R.id.activity_change_pwd_edt_ensurepsd, "445566");
		click(edit, R.id.activity_change_pwd_btn_ensure);
		// In change mode the old password is required; leaving it empty gives this toast.
		waitToast("请输原入密码");
		type(edit, R.id.activity_change_pwd_edt_phonenum, "112233");
		click(edit, R.id.activity_change_pwd_btn_ensure);
		waitToast("支付密码修改成功");
		assertEquals("445566", m.get("payPwd"));
	}

	@Test
	public void job11_resetForgottenPaymentPassword() {
		Map<String, Object> m = loggedInMember();
		String tel = (String) m.get("tel");
		PaymentPasswordActivity pay = Robolectric.buildActivity(PaymentPasswordActivity.class).setup().get();
		click(pay, R.id.activity_payment_psd_tv_forgot);
		// The same helper as job06, but started from the payment screen, so it resets payPwd
		// instead.
		resetPassword(pay, tel, "778899");
		assertEquals("778899", m.get("payPwd"));
		// The login password stays unchanged.
		assertEquals("123456", m.get("pwd"));
	}

	@Test
	public void job12_privacyAndMessageSwitchesAndClearCache() {
		Map<String, Object> m = loggedInMember();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.activity_setting_rel_dynamic_permission);
		waitToast("设置成功");
		// The first tap sets isQx to 1 both in preferences and in the member row, and shows the
		// open icon.
		assertEquals(1, SharedPreUtils.getInt("isQx"));
		assertEquals(1, Store.i(m.get("isQx")));
		ImageView iv = a.findViewById(R.id.activity_setting_iv_dynamic_permission);
		assertEquals(R.drawable.img_open, shadowOf(iv.getDrawable()).getCreatedFromResId());
		// Clearing earlier toasts keeps the next waitToast from passing on the first tap's toast.
		ShadowToast.reset();
		click(a, R.id.activity_setting_rel_dynamic_permission);
		waitToast("设置成功");
		// The second tap sets isQx to 2 and shows the closed icon.
		assertEquals(2, Store.i(m.get("isQx")));
		assertEquals(R.drawable.img_close, shadowOf(iv.getDrawable()).getCreatedFromResId());
		click(a, R.id.activity_setting_rel_msg);
		ImageView msg = a.findViewById(R.id.activity_setting_iv_msg);
		// No toast is awaited here, so the switch is checked by waiting for its icon to change.
		waitFor(() -> shadowOf(msg.getDrawable()).getCreatedFromResId() == R.drawable.img_open);
		assertEquals(1, SharedPreUtils.getInt("isTz"));
		assertEquals(1, Store.i(m.get("isTz")));

		click(a, R.id.activity_setting_tv_clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要清除缓存吗？", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.dialog_tv_ensure).performClick();
		// Confirming closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void job13_checkUpdateAboutAndHelp() throws Exception {
		loggedInMember();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening settings sends the version check; the reply stores versions "1.1" and isNew
		// false, which means an update exists.
		waitFor(() -> "1.1".equals(SharedPreUtils.getString("versions")));
		assertFalse(SharedPreUtils.getBoolean("isNew", true));
		click(a, R.id.activity_setting_rel_check_update);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新!", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the intent the button starts has been sent before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = from(a);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download opens the url stored by the version check in a viewer.
		assertEquals(SharedPreUtils.getString("url"), download.getDataString());

		click(a, R.id.activity_setting_tv_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, from(a)).setup().get();
		click(about, R.id.activity_about_tv_soft);
		HtmlActivity soft = Robolectric.buildActivity(HtmlActivity.class, from(about)).setup().get();
		assertEquals("软件协议", ((TextView) soft.findViewById(R.id.activity_top_tv_title)).getText().toString());
		String url = shadowOf((WebView) soft.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl();
		// fetch loads the page the WebView was given, so its content is checked, not only its
		// address.
		assertTrue(fetch(url).contains("软件信息"));

		click(a, R.id.activity_setting_tv_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, from(a)).setup().get();
		ListView list = help.findViewById(R.id.activity_help_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// List position 1 opens the help page with index 2.
		shadowOf(list).performItemClick(1);
		Intent toPage = from(help);
		assertEquals(2, toPage.getIntExtra("index", -1));
		HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, toPage).setup().get();
		assertEquals("如何预约图书？", ((TextView) page.findViewById(R.id.activity_top_tv_title)).getText().toString());
		String helpUrl = shadowOf((WebView) page.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl();
		assertTrue(fetch(helpUrl).contains("选择取书设备"));
	}

	@Test
	public void job14_logOut() throws Exception {
		Map<String, Object> m = loggedInMember();
		// An order with status 1 for this member makes the Mine tab show a count of orders waiting
		// for payment.
		insert("order", "memberId", m.get("id"), "status", 1);
		// Index 3 selects the Mine tab, whose balance, score and order badge are checked below.
		ActivityController<MainActivity> mainShown = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup();
		MainActivity main = mainShown.get();
		TextView balance = main.findViewById(R.id.fragment_mine_tv_account_balance);
		waitFor(() -> "100".equals(balance.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_mine_tv_my_order_wait_pay_nums).getVisibility());
		// Stopping the main screen lets it be restarted after logging out and refresh then.
		mainShown.pause().stop();
		String token = SharedPreUtils.getString("share_token");
		// A card number and a chat login are set up so that logging out can be seen to clear both.
		SharedPreUtils.putString("readId", "20170001");
		EMClient.getInstance().createAccount((String) m.get("tel"), "111111");
		assertTrue(EMClient.getInstance().login((String) m.get("tel"), "111111"));
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.activity_setting_tv_commit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.dialog_tv_ensure).performClick();
		waitToast("注销成功");
		assertEquals(LoginActivity.class.getName(), from(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertFalse(SharedPreUtils.getBoolean("is_login", true));
		assertEquals("", SharedPreUtils.getString("readId"));
		assertEquals("", JPushInterface.lastAlias); // the push alias is taken off
		synchronized (store) {
			// Logging out removes the old token from the store's token table.
			assertNull(store.tokens.get(token));
		}
		// The chat logout is awaited because it is not expected to finish before the toast.
		waitFor(() -> EMClient.getInstance().getCurrentUser() == null);

		mainShown.restart().resume(); // Back from the login screen: Mine shows no account's numbers
		waitFor(() -> main.findViewById(R.id.fragment_mine_lin_unlogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_mine_lin_logged).getVisibility());
		// Logged out, the balance shows "0.00", the score "0", and the order badge is invisible.
		assertEquals("0.00", balance.getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.fragment_mine_tv_score)).getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_mine_tv_my_order_wait_pay_nums).getVisibility());
	}

	@Test
	public void rules_registerLoginAndProfileChecks() {
		Map<String, Object> old = loggedInMember();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With every field empty, the phone number is the first thing reported.
		click(a, R.id.activity_register_btn_ensure);
		waitToast("请输入手机号码");
		type(a, R.id.activity_register_edt_phonenum, "12345");
		click(a, R.id.activity_register_btn_ensure);
		waitToast("请输入正确的手机号码");
		String tel = newTel();
		type(a, R.id.activity_register_edt_phonenum, tel);
		click(a, R.id.activity_register_btn_ensure);
		waitToast("请输入验证码");
		// "000000" is a code that was not sent, so once the local checks pass the server refuses
		// it.
		type(a, R.id.activity_register_edt_code, "000000");
		type(a, R.id.activity_register_edt_psd, "abc123");
		type(a, R.id.activity_register_edt_ensurepsd, "abc124");
		click(a, R.id.activity_register_btn_ensure);
		waitToast("两次密码不一致");
		type(a, R.id.activity_register_edt_ensurepsd, "abc123");
		((CheckBox) a.findViewById(R.id.activity_register_cb_selector)).setChecked(false);
		click(a, R.id.activity_register_btn_ensure);
		waitToast("请阅读并同意使用条款和隐私政策");
		((CheckBox) a.findViewById(R.id.activity_register_cb_selector)).setChecked(true);
		click(a, R.id.activity_register_btn_ensure);
		waitToast("验证码错误");
		// No member row is created for the refused registration, and the screen stays open.
		assertNull(find("member", "tel", tel));
		assertFalse(a.isFinishing());
		type(a, R.id.activity_register_edt_phonenum, (String) old.get("tel"));
		click(a, R.id.activity_register_btn_ensure);
		// A number that is already registered is refused.
		waitToast("该手机号已注册");

		SharedPreUtils.putBoolean("is_login", false);
		SharedPreUtils.putString("share_token", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_edt_phonenum, (String) old.get("tel"));
		type(login, R.id.activity_login_edt_psd, "not-it");
		click(login, R.id.activity_login_btn_login);
		// A wrong password leaves is_login false and share_token empty.
		waitToast("手机号或密码错误");
		assertFalse(SharedPreUtils.getBoolean("is_login", false));
		assertEquals("", SharedPreUtils.getString("share_token"));

		NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class).setup().get();
		// The clear button empties the nickname field, so saving is refused and the stored name is
		// unchanged.
		click(nick, R.id.activity_nickname_iv_clear);
		click(nick, R.id.activity_top_lin_right);
		waitToast("请输昵称！");
		assertEquals(old.get("memberNm"), find("member", "id", old.get("id")).get("memberNm"));
	}

	/** ForgotPasswordActivity as the opener starts it: phone, the SMS code from the outbox, the new password twice. */
	private void resetPassword(Activity opener, String tel, String pwd) {
		// Built from the intent the opener started, so that intent decides whether the login or
		// the payment password is reset.
		ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class, from(opener)).setup().get();
		type(a, R.id.activity_forgot_pwd_edt_phonenum, tel);
		click(a, R.id.activity_forgot_pwd_btn_code);
		type(a, R.id.activity_forgot_pwd_edt_code, smsCode(tel));
		type(a, R.id.activity_forgot_pwd_edt_psd, pwd);
		type(a, R.id.activity_forgot_pwd_edt_ensurepsd, pwd);
		click(a, R.id.activity_forgot_pwd_btn_ensure);
		waitToast("密码重置成功");
		assertTrue(a.isFinishing());
	}
}
