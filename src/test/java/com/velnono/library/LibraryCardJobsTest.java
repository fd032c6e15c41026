/*
 * Drives the library-card screens under Robolectric and checks what they leave in the backend
 * store. The screens covered are applying and paying, binding, managing, changing a password,
 * returning a card, topping up and the card note. Each test builds an activity, clicks its views,
 * and takes the intent it started (via from) to build the next screen. It waits for asynchronous
 * toasts or finishing, then checks rows fetched from the store and the member map. The setup
 * before each test fixes library 1 and a cancelling Alipay answer, and most tests seed cards with
 * card(), so the assertions' balances and states start from known values.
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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.lib_card.ChangePasswordLibCardActivity;
import com.velnono.library.activity.lib_card.LibCardTopUpActivity;
import com.velnono.library.activity.lib_card.LibraryCardActivity;
import com.velnono.library.activity.lib_card.LibraryCardCheckOutActivity;
import com.velnono.library.activity.lib_card.LibraryCardChecking;
import com.velnono.library.activity.lib_card.LibraryCardLoginActivity;
import com.velnono.library.activity.lib_card.LibraryCardNoteActivity;
import com.velnono.library.activity.lib_card.LibraryPaymentPageActivity;
import com.velnono.library.activity.lib_card.MyLibraryCardsActivity;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Library cards (jobs 29-34): apply and pay, bind, manage, change password, return, top up. */
public class LibraryCardJobsTest extends AppTestBase {

	/**
	 * The signed-in member's row; tests read id, tel and balance from it after server actions and
	 * expect updated values, e.g. a balance of 100 before any payment.
	 */
	private Map<String, Object> me;

	@Before
	public void member() {
		// Runs before every test, so each test starts from a fresh paying member.
		me = payingMember();
		// Library id "1" matches the libId that card() stores and the libId extra the top-up tests
		// pass.
		SharedPreUtils.putString("library_id", "1");
		SharedPreUtils.putString("library_name", "厦门市图书馆");
		// Alipay answers "user cancelled" in every test, so any Alipay payment ends in the "支付失败"
		// toast and changes no money.
		PayTask.answer = PayTask.USER_CANCELLED;
	}

	@Test
	public void applyForCardAndPayFeeFromBalance() throws Exception {
		// The right-hand top button opens a popup; its second option starts the application form,
		// and that intent is reused for both forms below.
		MyLibraryCardsActivity cards = Robolectric.buildActivity(MyLibraryCardsActivity.class).setup().get();
		cards.findViewById(R.id.activity_top_lin_right).performClick();
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		Intent apply = from(cards);
		LibraryCardActivity form = Robolectric.buildActivity(LibraryCardActivity.class, apply).setup().get();
		// Waits until the library's three card styles are listed before filling the form.
		ListView styles = cardStyles(form);
		((EditText) form.findViewById(R.id.activity_library_card_edt_name)).setText("王小明");
		form.findViewById(R.id.activity_library_card_sex_male).performClick();
		((EditText) form.findViewById(R.id.activity_library_card_edt_id_card_num)).setText("350203200001015678");
		((EditText) form.findViewById(R.id.activity_library_card_edt_card_pwd)).setText("888888");
		// Picking row 0 should show the style name, an ideographic space and its price, here
		// 100.0.
		styles.performItemClick(null, 0, 0);
		assertEquals("普通借书证\u3000100.0元", text(form, R.id.activity_library_card_tv_card_style));
		// region and birthday pickers
		String region = text(form, R.id.activity_library_card_tv_address1);
		form.findViewById(R.id.activity_library_card_tv_address1).performClick();
		popup().findViewById(R.id.tv_pop_address_complete).performClick();
		assertFalse(text(form, R.id.activity_library_card_tv_address1).equals(region));
		assertFalse(text(form, R.id.activity_library_card_tv_address1).contains("null"));
		// a second application's picker answers its own form
		LibraryCardActivity second = Robolectric.buildActivity(LibraryCardActivity.class, apply).setup().get();
		second.findViewById(R.id.activity_library_card_tv_address1).performClick();
		popup().findViewById(R.id.tv_pop_address_complete).performClick();
		assertFalse(text(second, R.id.activity_library_card_tv_address1).equals(region));
		form.findViewById(R.id.activity_library_card_edt_birthday).performClick();
		// The birthday popup reuses the address wheels; the middle wheel is the month.
		NumberPicker month = popup().findViewById(R.id.np_pop_address_city);
		month.setValue(1);
		// NumberPicker.setValue does not notify the listener, so onValueChange is called by hand;
		// value 1 is expected to read as February.
		form.onValueChange(month, 0, 1);
		popup().findViewById(R.id.tv_pop_address_complete).performClick();
		assertTrue(text(form, R.id.activity_library_card_edt_birthday).contains("2\u2000月"));
		// reopened on February, the day wheel offers February's days only
		form.findViewById(R.id.activity_library_card_edt_birthday).performClick();
		// A 30- or 31-day month would give a larger maximum, so a maximum below 29 shows the day
		// wheel follows the chosen month.
		assertTrue(((NumberPicker) popup().findViewById(R.id.np_pop_address_area)).getMaxValue() < 29);
		popup().findViewById(R.id.tv_pop_address_complete).performClick();
		// ID photo front from the gallery app, back from the camera app
		form.findViewById(R.id.activity_library_card_iv_certification1).performClick();
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		// The gallery option must start an ACTION_PICK request; its result carries a file Uri to a
		// freshly written PNG.
		ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		form.findViewById(R.id.activity_library_card_iv_certification2).performClick();
		popup().findViewById(R.id.photo_pop_window_tv_1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera option names an EXTRA_OUTPUT Uri; the PNG is written at that path before
		// RESULT_OK comes back with no data, as camera apps do when given an output.
		png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		((CheckBox) form.findViewById(R.id.activity_library_card_cb_selector)).setChecked(true);
		// the SMS code goes with the application
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		// With every local check passing but no code typed, the server rejects the application
		// with "验证码错误".
		waitToast("验证码错误");
		((EditText) form.findViewById(R.id.activity_library_card_edt_phone_num)).setText("13912340077");
		// Requesting a code for this number lets smsCode read back the one sent, which then goes
		// with the application.
		form.findViewById(R.id.activity_library_card_btn_code).performClick();
		((EditText) form.findViewById(R.id.activity_library_card_code)).setText(smsCode("13912340077"));
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		// A successful application finishes the form and opens the payment page.
		waitFor(() -> form.isFinishing());

		Intent pay = from(form);
		assertEquals(LibraryPaymentPageActivity.class.getName(), pay.getComponent().getClassName());
		// Index 3 and price 100.0 are the extras the payment page expects for an application fee.
		assertEquals(3, pay.getIntExtra("index", 0));
		assertEquals(100.0, pay.getDoubleExtra("price", 0), 0.001);
		Map<String, Object> card = where("libraryCard", "memberId", me.get("id")).get(0);
		// isSh 1 marks the new card as processing; the male button is expected to store sex 1.
		assertEquals(1, Store.i(card.get("isSh")));
		assertEquals("王小明", card.get("mcName"));
		assertEquals(1, Store.i(card.get("sex")));
		synchronized (store) {
			// Both ID photos must reach the uploads under the card id, front as sfzZmpic and back
			// as sfzFmpic; the map is read under the store's lock.
			assertTrue(store.uploads.get("card/" + card.get("id") + "_sfzZmpic.png").length > 0);
			assertTrue(store.uploads.get("card/" + card.get("id") + "_sfzFmpic.png").length > 0);
		}

		// pay from the balance with the payment password: the card is approved
		LibraryPaymentPageActivity page = Robolectric.buildActivity(LibraryPaymentPageActivity.class, pay).setup().get();
		// Option 1 is the account balance, which asks for the payment password; "123456" is
		// expected to be the member's.
		page.findViewById(R.id.activity_payment_page_rel_chose_1).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		typePayPassword("123456");
		waitFor(() -> page.isFinishing());
		assertEquals("支付成功，借书证已审核通过", ShadowToast.getTextOfLatestToast());
		assertEquals(LibraryCardChecking.class.getName(), from(page).getComponent().getClassName());
		// Paying approves the card (isSh 2) and, as the member's only card, makes it the default
		// (isMr 1).
		assertEquals(2, Store.i(card.get("isSh")));
		assertEquals(1, Store.i(card.get("isMr")));
		// The balance goes 100 − 100 = 0, and the order's bill is recorded as −100.
		assertEquals(0.0, Store.d(me.get("balance")), 0.001);
		assertEquals(-100.0, Store.d(find("bill", "serialNumber", pay.getStringExtra("orderNo")).get("price")), 0.001);

		LibraryCardChecking checking = Robolectric.buildActivity(LibraryCardChecking.class).setup().get();
		// The checking screen's button leads back to MainActivity.
		checking.findViewById(R.id.activity_lib_card_checking_back_main).performClick();
		assertEquals(MainActivity.class.getName(), from(checking).getComponent().getClassName());
	}

	@Test
	public void applicationRulesAndUnpaidStandIns() {
		// Built with no intent, so no library or style is carried in.
		LibraryCardActivity form = Robolectric.buildActivity(LibraryCardActivity.class).setup().get();
		cardStyles(form);
		// Closes the style popup cardStyles left open so the form's own buttons receive the
		// clicks.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Each submit stops at the first empty field, in order: name, ID number, password, then
		// the agreement box.
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_library_card_edt_name)).setText("王小明");
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_library_card_edt_id_card_num)).setText("350203200001019999");
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_library_card_edt_card_pwd)).setText("888888");
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		assertEquals("请阅读并同意使用条款和隐私政策", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_library_card_edt_phone_num)).setText("1391234");
		form.findViewById(R.id.activity_library_card_btn_code).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// no card style chosen: the server refuses
		((CheckBox) form.findViewById(R.id.activity_library_card_cb_selector)).setChecked(true);
		// Local checks all pass, so the server is reached; with no style chosen it refuses and
		// creates no card row.
		form.findViewById(R.id.activity_library_card_tv_ensure).performClick();
		waitToast("请选择办证类型");
		assertTrue(where("libraryCard", "memberId", me.get("id")).isEmpty());

		// an application paid with Alipay or WeChat stays unpaid and under review
		Map<String, Object> card = card("01990001", 1, 0, 0);
		String orderNo;
		synchronized (store) {
			// The order number is taken under the store's lock.
			orderNo = store.serial("K");
		}
		insert("cardOrder", "orderNo", orderNo, "memberId", me.get("id"), "mcId", card.get("id"), "kind", "apply", "price", 100.0,
				"payMethod", 0, "status", 3);
		Intent pay = new Intent().putExtra("index", 3).putExtra("orderNo", orderNo).putExtra("price", 100.0);
		LibraryPaymentPageActivity page = Robolectric.buildActivity(LibraryPaymentPageActivity.class, pay).setup().get();
		page.findViewById(R.id.activity_payment_page_rel_chose_2).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		// Alipay cancels, so the order stays unpaid.
		waitToast("支付失败");
		page.findViewById(R.id.activity_payment_page_rel_chose_3).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		// WeChat hands off to WXPayEntryActivity; after the main looper runs, the payment page
		// starts nothing more, so no approval follows.
		Intent wx = from(page);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(from(page));
		// a wrong payment password pays nothing
		page.findViewById(R.id.activity_payment_page_rel_chose_1).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		// A wrong password leaves the page open, the card processing and the balance at 100.
		typePayPassword("000000");
		waitToast("支付密码错误");
		assertFalse(page.isFinishing());
		assertEquals(1, Store.i(card.get("isSh")));
		assertEquals(100.0, Store.d(me.get("balance")), 0.001);
	}

	@Test
	public void bindAnExistingCard() {
		Map<String, Object> card = card("01990002", 2, 0, 0);
		synchronized (store) {
			// memberId 0 leaves the card unbound, so any member may bind it; the change is made
			// under the store's lock.
			card.put("memberId", 0);
		}
		MyLibraryCardsActivity cards = Robolectric.buildActivity(MyLibraryCardsActivity.class).setup().get();
		cards.findViewById(R.id.activity_top_lin_right).performClick();
		// In the list's top popup the first option is labelled for binding, and it sends index 2
		// to the login screen.
		TextView bind = popup().findViewById(R.id.photo_pop_window_tv_1);
		assertEquals("绑定借书证", bind.getText().toString());
		bind.performClick();
		Intent sent = from(cards);
		assertEquals(2, sent.getIntExtra("index", 0));

		LibraryCardLoginActivity login = Robolectric.buildActivity(LibraryCardLoginActivity.class, sent).setup().get();
		// An empty card number is refused locally; a wrong password is refused by the server.
		login.findViewById(R.id.activity_library_card_login_btn_ensure).performClick();
		assertEquals("请输入借书证号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.activity_library_card_login_edt_lib_card_num)).setText("01990002");
		((EditText) login.findViewById(R.id.activity_library_card_login_edt_psd)).setText("000000");
		login.findViewById(R.id.activity_library_card_login_btn_ensure).performClick();
		waitToast("借书证绑定失败");
		((EditText) login.findViewById(R.id.activity_library_card_login_edt_psd)).setText("123456");
		login.findViewById(R.id.activity_library_card_login_btn_ensure).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("借书证绑定成功", ShadowToast.getTextOfLatestToast());
		// Binding stores the card number as "readId", links it to the member and, as the only
		// card, makes it default.
		assertEquals("01990002", SharedPreUtils.getString("readId"));
		assertEquals(me.get("id"), card.get("memberId"));
		assertEquals(1, Store.i(card.get("isMr")));
	}

	@Test
	public void manageCardsDefaultPayFeeAndUnbind() {
		Map<String, Object> first = card("01990003", 2, 0, 0);
		// Fee 3.5 and prepay 50 let the fee be paid from the card's own money.
		Map<String, Object> second = card("01990004", 2, 3.5, 50);
		Map<String, Object> pending = card("01990005", 1, 0, 0);
		// Rows appear in insertion order, so row 1 is the second card and row 2 the processing
		// one.
		MyLibraryCardsActivity cards = cardList(3);
		ListView lv = cards.findViewById(R.id.activity_my_lib_card_manage_lv);
		View row = rowView(lv, 1);
		assertEquals("01990004", text(row, R.id.activity_my_lib_cards_listview_tv_id));
		// isSh 2 shows as "审核成功" and isSh 1 as "处理中".
		assertEquals("审核成功", text(row, R.id.activity_my_lib_cards_listview_tv_statu));
		assertEquals("3.5元", text(row, R.id.activity_my_lib_cards_listview_tv_fee));
		assertEquals("处理中", text(rowView(lv, 2), R.id.activity_my_lib_cards_listview_tv_statu));

		// pay the fee from the card's prepaid money
		row.findViewById(R.id.activity_my_lib_cards_listview_tv_pay).performClick();
		// The fee comes out of prepay: 50 − 3.5 = 46.5, leaving fee 0.
		waitToast("缴费成功");
		assertEquals(0.0, Store.d(second.get("fee")), 0.001);
		assertEquals(46.5, Store.d(second.get("prepay")), 0.001);

		// make the second card the default
		lv.performItemClick(null, 1, 1);
		// Option 5 asks for confirmation; confirm returns the dialog's message and accepts it.
		popup().findViewById(R.id.photo_pop_window_tv_5).performClick();
		assertEquals("您确定要设置为默认借书证？", confirm());
		waitToast("已设为默认借书证");
		assertEquals(1, Store.i(second.get("isMr")));
		// card() gave every card isMr 2, so the first card staying 2 shows only the chosen card
		// became default.
		assertEquals(2, Store.i(first.get("isMr")));

		// a card still under review can't be used
		lv.performItemClick(null, 2, 2);
		// For a processing card option 1 is refused with a toast, while for an approved card it
		// unbinds.
		popup().findViewById(R.id.photo_pop_window_tv_1).performClick();
		assertEquals("您还未获得借书证权限", ShadowToast.getTextOfLatestToast());
		popup().findViewById(R.id.photo_pop_window_tv_3).performClick();

		// unbind the first card
		lv.performItemClick(null, 0, 0);
		popup().findViewById(R.id.photo_pop_window_tv_1).performClick();
		assertEquals("您确定要解除绑定？", confirm());
		waitToast("解除绑定成功");
		// Unbinding clears memberId, the list drops to two rows, and the processing card is
		// untouched.
		assertEquals(0, Store.i(first.get("memberId")));
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(1, Store.i(pending.get("isSh")));
	}

	@Test
	public void changeCardPassword() {
		Map<String, Object> card = card("01990006", 2, 0, 0);
		MyLibraryCardsActivity cards = cardList(1);
		((ListView) cards.findViewById(R.id.activity_my_lib_card_manage_lv)).performItemClick(null, 0, 0);
		// Option 4 opens the password change screen for the chosen card.
		popup().findViewById(R.id.photo_pop_window_tv_4).performClick();
		Intent sent = from(cards);
		ChangePasswordLibCardActivity a = Robolectric.buildActivity(ChangePasswordLibCardActivity.class, sent).setup().get();
		a.findViewById(R.id.activity_change_pwd_btn_ensure).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.activity_change_pwd_edt_phonenum)).setText("000000");
		((EditText) a.findViewById(R.id.activity_change_pwd_edt_psd)).setText("654321");
		((EditText) a.findViewById(R.id.activity_change_pwd_edt_ensurepsd)).setText("654320");
		a.findViewById(R.id.activity_change_pwd_btn_ensure).performClick();
		// The two new passwords are compared before anything is sent.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.activity_change_pwd_edt_ensurepsd)).setText("654321");
		a.findViewById(R.id.activity_change_pwd_btn_ensure).performClick();
		waitToast("原密码错误");
		((EditText) a.findViewById(R.id.activity_change_pwd_edt_phonenum)).setText("123456");
		a.findViewById(R.id.activity_change_pwd_btn_ensure).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", card.get("mcPwd"));
	}

	@Test
	public void returnCardWithSmsCode() {
		// card() sets deposit 100 and prepay 30 here, both refunded on return.
		Map<String, Object> card = card("01990007", 2, 0, 30);
		String tel = (String) me.get("tel");
		MyLibraryCardsActivity cards = cardList(1);
		((ListView) cards.findViewById(R.id.activity_my_lib_card_manage_lv)).performItemClick(null, 0, 0);
		// Option 2 opens the return screen for the chosen card.
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		Intent sent = from(cards);
		LibraryCardCheckOutActivity a = Robolectric.buildActivity(LibraryCardCheckOutActivity.class, sent).setup().get();
		((EditText) a.findViewById(R.id.activity_lib_card_check_out_edt_phone_num)).setText("12345");
		a.findViewById(R.id.activity_lib_card_check_out_btn_code).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.activity_lib_card_check_out_edt_phone_num)).setText(tel);
		a.findViewById(R.id.activity_lib_card_check_out_btn_ensure).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.activity_lib_card_check_out_btn_code).performClick();
		((EditText) a.findViewById(R.id.activity_lib_card_check_out_edt_id_card_num)).setText((String) card.get("sfzNo"));
		((EditText) a.findViewById(R.id.activity_lib_card_check_out_code)).setText(smsCode(tel));
		a.findViewById(R.id.activity_lib_card_check_out_btn_ensure).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("退证成功，押金及预存款已退回账户余额", ShadowToast.getTextOfLatestToast());
		// The card row is deleted, and the balance gets 100 + 100 + 30 = 230.
		assertNull(find("libraryCard", "mcNm", "01990007"));
		assertEquals(230.0, Store.d(me.get("balance")), 0.001);
	}

	@Test
	public void topUpCardFromBalance() {
		Map<String, Object> card = card("01990008", 2, 0, 10);
		MyLibraryCardsActivity cards = cardList(1);
		ListView lv = cards.findViewById(R.id.activity_my_lib_card_manage_lv);
		// The row's own top-up button opens the top-up screen for that card.
		rowView(lv, 0).findViewById(R.id.activity_my_lib_cards_listview_tv_top_up).performClick();
		Intent sent = from(cards);
		LibCardTopUpActivity a = Robolectric.buildActivity(LibCardTopUpActivity.class, sent).setup().get();
		a.findViewById(R.id.activity_lib_top_up_tv_commit).performClick();
		assertEquals("请输入充值的金额", ShadowToast.getTextOfLatestToast());
		EditText amount = a.findViewById(R.id.activity_lib_top_up_edt_withdraws);
		// Alipay answers unpaid: nothing is added
		amount.setText("20");
		a.findViewById(R.id.activity_lib_top_up_rel_chose_2).performClick();
		a.findViewById(R.id.activity_lib_top_up_tv_commit).performClick();
		waitToast("支付失败");
		assertEquals(10.0, Store.d(card.get("prepay")), 0.001);
		// the balance with the payment password
		a.findViewById(R.id.activity_lib_top_up_rel_chose_1).performClick();
		a.findViewById(R.id.activity_lib_top_up_tv_commit).performClick();
		// The password dialog appears asynchronously, so typing waits until it shows.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		typePayPassword("123456");
		waitFor(() -> a.isFinishing());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// Prepay 10 + 20 = 30 and balance 100 − 20 = 80.
		assertEquals(30.0, Store.d(card.get("prepay")), 0.001);
		assertEquals(80.0, Store.d(me.get("balance")), 0.001);
	}

	@Test
	public void topUpWithABareDecimalPointAsksForTheAmount() {
		// Extras built by hand with the card number and library id the list would send.
		Intent sent = new Intent().putExtra("mcNm", "01990009").putExtra("libId", "1");
		LibCardTopUpActivity a = Robolectric.buildActivity(LibCardTopUpActivity.class, sent).setup().get();
		((EditText) a.findViewById(R.id.activity_lib_top_up_edt_withdraws)).setText(".");
		a.findViewById(R.id.activity_lib_top_up_tv_commit).performClick();
		assertEquals("请输入充值的金额", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void cardNoteOpensByIntent() {
		LibraryCardNoteActivity note = Robolectric.buildActivity(LibraryCardNoteActivity.class, new Intent()).setup().get();
		// The note screen shows its title, loads a page into its WebView and closes on the back
		// button.
		assertEquals("借阅证办理", text(note, R.id.activity_top_tv_title));
		assertNotNull(shadowOf((android.webkit.WebView) note.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl());
		note.findViewById(R.id.activity_top_lin_left).performClick();
		assertTrue(note.isFinishing());
	}

	/** An approved (isSh 2) or processing card of this member at library 1, password 123456. */
	private Map<String, Object> card(String mcNm, int isSh, double fee, double prepay) {
		// The last three characters of the card number end the sfzNo, so "01990007" gives one
		// ending in "007"; fee, deposit 100 and prepay set what the money checks expect.
		return insert("libraryCard", "memberId", me.get("id"), "libId", 1, "mcNm", mcNm, "mcPwd", "123456", "mcName", "读者", "sex", 1,
				"sfzNo", "3502031990010" + mcNm.substring(5), "mcType", "普通借书证", "isSh", isSh, "isMr", 2, "fee", fee, "deposit", 100.0,
				"prepay", prepay, "createtime", Store.now());
	}

	/** The card list (Mine ▸ my account ▸ library cards) once it shows the member's count cards. */
	private static MyLibraryCardsActivity cardList(int count) {
		// The list fills asynchronously, so this waits until it holds exactly count rows.
		MyLibraryCardsActivity cards = Robolectric.buildActivity(MyLibraryCardsActivity.class).setup().get();
		ListView lv = cards.findViewById(R.id.activity_my_lib_card_manage_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return cards;
	}

	/** Opens the card-style popup once the library's form (and its three card styles) has come. */
	private static ListView cardStyles(LibraryCardActivity form) {
		// The styles list fills asynchronously; waiting for three rows makes sure row 0 exists
		// before a test picks it.
		form.findViewById(R.id.activity_library_card_tv_card_style).performClick();
		ListView styles = popup().findViewById(R.id.pop_window_dialog_public_lv);
		waitFor(() -> styles.getAdapter().getCount() == 3);
		return styles;
	}
}
