/*
 * Robolectric tests that drive the wallet and points screens end to end. Each test gets a member
 * from payingMember() and seeds the preferences with 100.0 balance and 500.0 points. It then
 * clicks through screens, building each next screen from the Intent that from(...) returns.
 * Results are checked in toasts, view texts and the member's rows read back through find/where.
 * The @After hook resets both payment answers to user-cancelled, so a test that marks a payment
 * paid does not change the next test's outcome.
 */
package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velnono.library.activity.bankcard.BankCardOther;
import com.velnono.library.activity.bankcard.BindingBankActivity;
import com.velnono.library.activity.mine.BalanceWithdrawActivity;
import com.velnono.library.activity.mine.BalanceWithdrawEnsureActivity;
import com.velnono.library.activity.mine.BillDetailActivity;
import com.velnono.library.activity.mine.MyAccountActivity;
import com.velnono.library.activity.mine.MyAccountBillDetailActivity;
import com.velnono.library.activity.mine.MyScoreActivity;
import com.velnono.library.activity.mine.MyScoreExchangeActivity;
import com.velnono.library.activity.mine.MyScoreHistoryActivity;
import com.velnono.library.activity.mine.TopUpActivity;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Wallet and points (jobs 46-50): top up, bank cards, withdraw, bills, points. */
public class WalletJobsTest extends AppTestBase {

	/**
	 * The member row for the running test, read again after each action; the balance and integral
	 * checks expect it to show what the screens changed through the server.
	 */
	private Map<String, Object> me;

	@Before
	public void member() {
		me = payingMember();
		// what the Mine tab's queryMemberById leaves in the preferences
		SharedPreUtils.putString("share_balance", "100.0");
		SharedPreUtils.putString("share_integral", "500.0");
	}

	/**
	 * Runs after every test, so the paid Alipay answer set in the top-up test never leaks into a
	 * later test.
	 */
	@After
	public void unpaidAgain() {
		PayTask.answer = PayTask.USER_CANCELLED;
		WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
	}

	@Test
	public void topUpBalanceMakesPendingBillThatStandInsLeaveUnpaid() {
		// An empty Intent is enough for this screen; the amount comes only from the text field.
		TopUpActivity a = Robolectric.buildActivity(TopUpActivity.class, new Intent()).setup().get();
		// With no amount typed, the commit is refused before any bill is made, so the first bill
		// count below is 1, not 2.
		a.findViewById(R.id.activity_top_up_tv_commit).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.activity_top_up_edt_withdraws)).setText("50");
		// The first pay option takes the PayTask path, which answers user-cancelled here, hence
		// the failure toast.
		a.findViewById(R.id.activity_activity_top_up_rel_chose_1).performClick();
		a.findViewById(R.id.activity_top_up_tv_commit).performClick();
		waitToast("支付失败");
		List<Map<String, Object>> bills = bills();
		assertEquals(1, bills.size());
		// Status 3 is the pending state; the bill-detail test shows a status-3 bill as 待支付.
		assertEquals(3, Store.i(bills.get(0).get("status")));
		assertEquals(50.0, Store.d(bills.get(0).get("price")), 0.001);

		// WeChat answers unpaid to its entry screen, which tells nobody on the server
		a.findViewById(R.id.activity_activity_top_up_rel_chose_2).performClick();
		a.findViewById(R.id.activity_top_up_tv_commit).performClick();
		// The bill is counted only once the entry screen has been started, which is after the app
		// has created the second bill.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(2, bills().size());
		Intent wx = from(a);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// With the cancel answer the WeChat entry screen finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get().isFinishing());

		// a test sets Alipay to paid: the screen says so, but the app tells the server nothing
		// (no payment-callback endpoint), so the bill stays pending and the balance unchanged
		PayTask.answer = "resultStatus={9000};memo={};result={success=\"true\"}";
		a.findViewById(R.id.activity_activity_top_up_rel_chose_1).performClick();
		a.findViewById(R.id.activity_top_up_tv_commit).performClick();
		waitToast("支付成功");
		// The third bill sits at index 2, in insertion order, and keeps status 3 even though the
		// screen reported success.
		assertEquals(3, bills().size());
		assertEquals(3, Store.i(bills().get(2).get("status")));
		assertEquals(100.0, Store.d(me.get("balance")), 0.001);
	}

	@Test
	public void bindBankCard() {
		// index 2 is passed to the card list; the later withdraw test opens the list the same way
		// before tapping a card.
		ActivityController<BankCardOther> c = Robolectric.buildActivity(BankCardOther.class, new Intent().putExtra("index", 2)).setup();
		BankCardOther list = c.get();
		list.findViewById(R.id.activity_top_lin_right).performClick();
		Intent sent = from(list);
		assertEquals(BindingBankActivity.class.getName(), sent.getComponent().getClassName());

		BindingBankActivity bind = Robolectric.buildActivity(BindingBankActivity.class, sent).setup().get();
		// The finish button checks the fields in a fixed order (holder, card number, bank name),
		// so each click below fills one more field and expects the next message.
		bind.findViewById(R.id.activity_banding_bank_card_tv_finish).performClick();
		assertEquals("持卡人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.activity_banding_bank_card_user)).setText("张三");
		bind.findViewById(R.id.activity_banding_bank_card_tv_finish).performClick();
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.activity_banding_bank_card_edt_card_num)).setText("6222021234567890123");
		bind.findViewById(R.id.activity_banding_bank_card_tv_finish).performClick();
		assertEquals("请填写银行", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.activity_banding_bank_card_edt_card_bank_name)).setText("工商银行");
		bind.findViewById(R.id.activity_banding_bank_card_tv_finish).performClick();
		// Binding goes through the server, so the test waits for the screen to close before
		// checking the toast and the stored card.
		waitFor(() -> bind.isFinishing());
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> card = find("bankcard", "memberId", me.get("id"));
		assertEquals("6222021234567890123", card.get("bankCard"));
		assertEquals("张三", card.get("cardHolder"));

		// back on the list, the card shows
		c.pause().resume();
		waitFor(() -> rows(list(list)) == 1);
		// The row shows the bank name followed by the last four digits: 6222021234567890123 gives
		// 工商银行(0123).
		assertEquals("工商银行(0123)", text(rowView(list(list), 0), R.id.activity_bank_card_other_listview_tv));
	}

	@Test
	public void withdrawBalanceToBankCard() {
		// The card is put straight into the store, so the list loads it without going through the
		// binding screen.
		Map<String, Object> card = insert("bankcard", "memberId", me.get("id"), "cardType", "储蓄卡", "bankNm", "建设银行",
				"bankCard", "6217001234567894321", "cardHolder", "李四");
		BankCardOther list = Robolectric.buildActivity(BankCardOther.class, new Intent().putExtra("index", 2)).setup().get();
		waitFor(() -> rows(list(list)) == 1);
		clickRow(list(list), 0);
		Intent sent = from(list);
		assertEquals(BalanceWithdrawActivity.class.getName(), sent.getComponent().getClassName());

		BalanceWithdrawActivity w = Robolectric.buildActivity(BalanceWithdrawActivity.class, sent).setup().get();
		// Bank name, card type, then the last four digits: 建设银行 + 储蓄卡 + (4321) from
		// 6217001234567894321.
		assertEquals("建设银行储蓄卡(4321)", text(w, R.id.activity_balance_withdraw_tv_bankcard_name));
		w.findViewById(R.id.activity_balance_withdraw_tv_commit).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.activity_balance_withdraw_edt_withdraws)).setText("30");
		w.findViewById(R.id.activity_balance_withdraw_tv_commit).performClick();
		// A valid amount only opens the confirm screen; no money moves until the pay password
		// passes.
		Intent ensure = from(w);
		assertEquals(BalanceWithdrawEnsureActivity.class.getName(), ensure.getComponent().getClassName());

		BalanceWithdrawEnsureActivity e = Robolectric.buildActivity(BalanceWithdrawEnsureActivity.class, ensure).setup().get();
		assertEquals("30", text(e, R.id.activity_withdraw_ensure_tv_money));
		e.findViewById(R.id.activity_withdraw_ensure_tv_commit).performClick();
		// A wrong password gives an error and leaves the balance at 100.
		typePayPassword("111111");
		waitToast("支付密码错误");
		assertEquals(100.0, Store.d(me.get("balance")), 0.001);
		e.findViewById(R.id.activity_withdraw_ensure_tv_commit).performClick();
		// With the right password the withdrawal goes through: 100 − 30 leaves 70, a withdraw row
		// points at the card's id, and a bill of −30 is written.
		typePayPassword("123456");
		waitFor(() -> e.isFinishing());
		assertEquals("提交成功,请注意查收", ShadowToast.getTextOfLatestToast());
		assertEquals(70.0, Store.d(me.get("balance")), 0.001);
		Map<String, Object> done = find("withdraw", "memberId", me.get("id"));
		assertEquals(card.get("id"), done.get("bcId"));
		// Index 0 is the withdrawal bill, since this test made no other bill for the member.
		assertEquals(-30.0, Store.d(bills().get(0).get("price")), 0.001);
	}

	@Test
	public void viewBillHistoryAndDetail() {
		// A pending (status 3) top-up paid by method 1, which the detail screen shows as 支付宝.
		bill("账户充值", 50.0, 3, 1);
		bill("余额提现", -20.0, 1, 3);
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// The header shows the share_balance preference "100.0" as ¥100, with no decimals.
		assertEquals("¥100", text(account, R.id.activity_my_account_tv_value));
		account.findViewById(R.id.activity_top_lin_right).performClick();
		Intent sent = from(account);
		assertEquals(MyAccountBillDetailActivity.class.getName(), sent.getComponent().getClassName());

		MyAccountBillDetailActivity list = Robolectric.buildActivity(MyAccountBillDetailActivity.class, sent).setup().get();
		ListView rows = list(list);
		waitFor(() -> rows(rows) == 2);
		// Rows are newest first, so row 0 is the withdrawal inserted second.
		View newest = rowView(rows, 0);
		assertEquals("余额提现", text(newest, R.id.activity_my_account_bill_detail_listview_tv_title));
		// The amount is shown after a U+2000 space, with its sign kept.
		assertEquals("\u2000-20.0", text(newest, R.id.activity_my_account_bill_detail_listview_tv_money));
		// Row 1 is the older top-up bill, whose detail is checked below.
		clickRow(rows, 1);
		Intent detail = from(list);

		BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class, detail).setup().get();
		// The detail loads from the server, so the test waits for the product type to fill before
		// reading the other fields.
		waitFor(() -> "账户充值".equals(text(d, R.id.activity_my_account_bill_detail_tv_product_type)));
		assertEquals("待支付", text(d, R.id.activity_my_account_bill_detail_tv_state));
		assertEquals("支付宝", text(d, R.id.activity_my_account_bill_detail_tv_pay_type));
		assertEquals("¥\u200050.0", text(d, R.id.activity_my_account_bill_detail_tv_money));
	}

	@Test
	public void exchangePointsForBalanceAndSeeHistory() {
		MyScoreActivity score = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// Taken from the share_integral preference "500.0", shown without decimals.
		assertEquals("500", text(score, R.id.activity_my_score_tv_value));
		score.findViewById(R.id.activity_my_score_tv_exchange).performClick();
		Intent sent = from(score);
		assertEquals(MyScoreExchangeActivity.class.getName(), sent.getComponent().getClassName());

		MyScoreExchangeActivity ex = Robolectric.buildActivity(MyScoreExchangeActivity.class, sent).setup().get();
		// 500 points show as 5, so the rate is 100 points to 1 of balance; 200 points below
		// preview as 2.
		assertEquals("5", text(ex, R.id.activity_my_score_exchange_tv_money));
		// more points than the member has
		((TextView) ex.findViewById(R.id.activity_my_score_exchange_edt_score1)).setText("800");
		// 800 is more than the member's 500 points, so the exchange is refused.
		ex.findViewById(R.id.activity_my_score_exchange_tv_ensure).performClick();
		waitToast("积分不足");
		((TextView) ex.findViewById(R.id.activity_my_score_exchange_edt_score1)).setText("200");
		assertEquals("2", text(ex, R.id.activity_my_score_exchange_tv_money1));
		ex.findViewById(R.id.activity_my_score_exchange_tv_ensure).performClick();
		waitToast("兑换成功");
		// After the exchange: 500 − 200 = 300 points left, worth 3, and the balance grows from 100
		// to 102.
		assertEquals("300", text(ex, R.id.activity_my_score_exchange_tv_score));
		assertEquals("3", text(ex, R.id.activity_my_score_exchange_tv_money));
		assertEquals(300.0, Store.d(me.get("integral")), 0.001);
		assertEquals(102.0, Store.d(me.get("balance")), 0.001);

		score.findViewById(R.id.activity_my_score_tv_history).performClick();
		// The history screen is built from the Intent the history button started.
		MyScoreHistoryActivity h = Robolectric.buildActivity(MyScoreHistoryActivity.class, from(score)).setup().get();
		waitFor(() -> rows(list(h)) == 1);
		View row = rowView(list(h), 0);
		assertEquals("兑换余额", text(row, R.id.activity_my_account_bill_detail_listview_tv_title));
		assertFalse(text(row, R.id.activity_my_account_bill_detail_listview_tv_money).isEmpty());
	}

	@Test
	public void clearedPointsFieldExchangesNothing() {
		// The exchange screen is built without an Intent; the points still read 500 from the
		// preferences.
		MyScoreExchangeActivity ex = Robolectric.buildActivity(MyScoreExchangeActivity.class).setup().get();
		TextView field = ex.findViewById(R.id.activity_my_score_exchange_edt_score1);
		field.setText("200");
		// Clearing the field must reset the preview to 0 and not leave the 2 computed for 200.
		field.setText("");
		assertEquals("0", text(ex, R.id.activity_my_score_exchange_tv_money1));
		// With an empty field the exchange is refused, and neither points nor balance change in
		// the store.
		ex.findViewById(R.id.activity_my_score_exchange_tv_ensure).performClick();
		waitToast("请输入兑换的积分");
		assertEquals(500.0, Store.d(me.get("integral")), 0.001);
		assertEquals(100.0, Store.d(me.get("balance")), 0.001);
	}

	/**
	 * All bill rows of this member; the tests index them in insertion order.
	 */
	private List<Map<String, Object>> bills() {
		return where("bill", "memberId", me.get("id"));
	}

	private void bill(String billNm, double price, int status, int payMethod) {
		String serial;
		// Takes the next "B" serial while holding the store's monitor, so the step does not
		// interleave with other code that locks the same store.
		synchronized (store) {
			serial = store.serial("B");
		}
		// Writes a bill straight into the store with fixed tp/tpId of 1, an empty remark and the
		// current time, so the list screens load it like a server-made bill.
		insert("bill", "memberId", me.get("id"), "serialNumber", serial, "billNm", billNm, "price", price, "status", status,
				"payMethod", payMethod, "tp", 1, "tpId", 1, "remo", "", "createtime", Store.now());
	}
}
