/*
 * Drives the book city, cart, order, payment, refund and delivery-address screens under
 * Robolectric, one user journey per test, against the backend.Store whose rows the app's requests
 * read and change. Tests seed rows through helpers such as loggedInMember, insert and order, then
 * build each next activity from the Intent the previous screen started, tap views and wait for
 * asynchronous loads with waitFor or waitToast before asserting. Results are checked both on
 * screen and in the store's rows, which some tests also change directly to steer a screen. The two
 * tests that change state other tests rely on, the bookType list and WXAPIFactory.payAnswer, put
 * it back in a finally block.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.ShareAction;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.OrderCompletePayActivity;
import com.velnono.library.activity.PaymentPageActivity;
import com.velnono.library.activity.bookcity.BookCityBookTypeActivity;
import com.velnono.library.activity.bookcity.BookCityMoreActivity;
import com.velnono.library.activity.bookcity.BookCitySearchActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.mine.MyAddressActivity;
import com.velnono.library.activity.mine.MyAddressManageActivity;
import com.velnono.library.activity.my_order.EnsureOrderActivity;
import com.velnono.library.activity.my_order.MyOrderActivity;
import com.velnono.library.activity.my_order.MyOrderCommentActivity;
import com.velnono.library.activity.my_order.OrderDetailActivity;
import com.velnono.library.activity.refund.ApplyRefundActivity;
import com.velnono.library.activity.refund.EMSActivity;
import com.velnono.library.activity.refund.RefundActivity;
import com.velnono.library.activity.refund.RefundDetailActivity;
import com.velnono.library.activity.refund.ShopCartActivity;
import com.velnono.library.activity.search.SearchBooksActivity;
import com.velnono.library.activity.search.SearchBooksCityTypeActivity;
import com.velnono.library.activity.search.SearchBooksResultActivity;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.wxapi.WXPayEntryActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The book city and shopping jobs (35-45). */
public class ShopJobsTest extends AppTestBase {

	/**
	 * Walks the home grid into the book city, checks the paper and e-book best-seller grids,
	 * shares an e-book, opens the more list and likes a paper book. The detail Intent captured at
	 * the first tap only becomes an activity near the end, so it must still carry what that tap
	 * put in it.
	 */
	@Test
	public void browseBookCityOpenMoreAndDetail() {
		Map<String, Object> me = loggedInMember();
		// library_id chooses the library whose new books fill the home grid; the wait below
		// expects two of them.
		SharedPreUtils.putString("library_id", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> newBooks = main.findViewById(R.id.mgv_books_view_gv);
		waitFor(() -> newBooks.getAdapter() != null && newBooks.getAdapter().getCount() == 2);
		// Switches to the book city tab, whose grid is created and filled later, so the wait
		// checks both that the view exists and that it has an adapter.
		main.findViewById(R.id.buttom_bar_news).performClick();
		waitFor(() -> main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell) != null
				&& ((GridView) main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell)).getAdapter() != null);
		GridView best = main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell);
		assertEquals(2, best.getAdapter().getCount());
		// Builds cell 0 straight from the adapter, so the test does not depend on the grid having
		// laid out its children.
		View cell = best.getAdapter().getView(0, null, best);
		assertEquals("围城", ((TextView) cell.findViewById(R.id.my_gridview_listview_tv)).getText().toString());
		cell.findViewById(R.id.my_gridview_listview_iv).performClick();
		Intent detail = from(main);
		assertEquals(BookCityBookDetailActivity.class.getName(), detail.getComponent().getClassName());

		// The comment-dynamic tab shows the grid whose tap opens the e-book detail; it holds three
		// books against the paper grid's two.
		main.findViewById(R.id.fragment_book_city_tv_comment_dynamic).performClick();
		waitFor(() -> main.findViewById(R.id.fragment_book_city_layout_gv_best_sell) != null
				&& ((GridView) main.findViewById(R.id.fragment_book_city_layout_gv_best_sell)).getAdapter() != null);
		GridView bestSold = main.findViewById(R.id.fragment_book_city_layout_gv_best_sell);
		assertEquals(3, bestSold.getAdapter().getCount());
		bestSold.getAdapter().getView(0, null, bestSold).findViewById(R.id.my_gridview_listview_iv).performClick();
		Intent ebook = from(main);
		assertEquals(BookCityEBookDetailActivity.class.getName(), ebook.getComponent().getClassName());
		BookCityEBookDetailActivity reader = Robolectric.buildActivity(BookCityEBookDetailActivity.class, ebook).setup().get();
		waitFor(() -> "活着".equals(((TextView) reader.findViewById(R.id.activity_book_detail_bookcity_tv_name)).getText().toString()));
		reader.findViewById(R.id.book_detail_bar_share).performClick();
		// The share popup's first entry goes through ShareAction, whose lastShared keeps the
		// shared text, so the e-book's title must come through.
		popup().findViewById(R.id.share_pop_window_tv_1).performClick();
		assertEquals("活着", ShareAction.lastShared.getText());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享成功啦"));

		// Back on the friends-dynamic tab, the view-all link for best sellers opens
		// BookCityMoreActivity titled 重磅推荐.
		main.findViewById(R.id.fragment_book_city_tv_friends_dynamic).performClick();
		main.findViewById(R.id.fragment_book_city_layout_paper_tv_view_best_sell).performClick();
		BookCityMoreActivity more = Robolectric.buildActivity(BookCityMoreActivity.class, from(main)).setup().get();
		waitFor(() -> rows(list(more)) > 0);
		assertEquals("重磅推荐", text(more, R.id.activity_top_tv_title));

		BookCityBookDetailActivity book = Robolectric.buildActivity(BookCityBookDetailActivity.class, detail).setup().get();
		TextView name = book.findViewById(R.id.activity_book_detail_bookcity_tv_name);
		waitFor(() -> "围城".equals(name.getText().toString()));
		assertEquals("￥32.0", ((TextView) book.findViewById(R.id.activity_book_detail_bookcity_tv_price)).getText().toString());
		assertEquals("鹭岛书店", ((TextView) book.findViewById(R.id.activity_book_detail_bookcity_tv_seller)).getText().toString());
		TextView zan = book.findViewById(R.id.book_detail_bar_zan);
		// Reads the count before the tap so the check holds whatever the seed count is: 5 must
		// become 6, and a bookPraise row for book 6 and this member must exist.
		int likes = Integer.parseInt(zan.getText().toString());
		zan.performClick();
		waitToast("点赞成功");
		assertEquals(String.valueOf(likes + 1), zan.getText().toString());
		assertNotNull(find("bookPraise", "bookId", 6, "memberId", me.get("id")));
	}

	/**
	 * Cuts the bookType list to three so the grid shows them plus a fourth all-types cell, which
	 * shows its image and hides its label.
	 */
	@Test
	public void bookCityWithFewerThanFiveTypesShowsThemAndTheAllTypesCell() {
		// t returns the store's live list, so clearing a sublist changes what the app is served;
		// all keeps a copy for the finally block.
		List<Map<String, Object>> types = store.t("bookType"), all = new ArrayList<>(types);
		types.subList(3, types.size()).clear(); // the server is shared: the six come back at the end
		try {
			SharedPreUtils.putString("library_id", "1");
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.buttom_bar_news).performClick();
			waitFor(() -> main.findViewById(R.id.fragment_book_city_layout_paper_gv_1) != null
					&& ((GridView) main.findViewById(R.id.fragment_book_city_layout_paper_gv_1)).getAdapter() != null);
			GridView grid = main.findViewById(R.id.fragment_book_city_layout_paper_gv_1);
			// Three types plus the all-types cell make 4, with that cell at position 3.
			assertEquals(4, grid.getAdapter().getCount());
			View allTypes = grid.getAdapter().getView(3, null, grid);
			assertEquals(View.VISIBLE, allTypes.findViewById(R.id.book_city_book_type_iv).getVisibility());
			assertEquals(View.GONE, allTypes.findViewById(R.id.book_city_book_type_tv).getVisibility());
		} finally {
			// Refills the same list object rather than a new one, since the store keeps serving
			// the instance it handed out.
			types.clear();
			types.addAll(all);
		}
	}

	/**
	 * Loads the hot searches and the everyone-reads grid, swaps the hot list, refuses an empty
	 * search, then follows a keyword search to its single hit.
	 */
	@Test
	public void searchBookCity() {
		BookCitySearchActivity search = Robolectric.buildActivity(BookCitySearchActivity.class).setup().get();
		TextView hot = search.findViewById(R.id.activity_book_city_search_tv_hot_search);
		AdapterView<?> everyone = search.findViewById(R.id.mgv_books_view_gv);
		waitFor(() -> hot.getText().toString().contains("围城") && everyone.getAdapter() != null && everyone.getAdapter().getCount() == 6);
		// The change link replaces the hot list; the wait only ends once 活着 is shown there.
		search.findViewById(R.id.activity_book_city_search_tv_change).performClick();
		waitFor(() -> hot.getText().toString().contains("活着"));

		// Searching with the box still empty only toasts and starts nothing.
		search.findViewById(R.id.search_bar_iv_search).performClick();
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_bar_edt_title)).setText("世界");
		search.findViewById(R.id.search_bar_iv_search).performClick();
		Intent next = from(search);
		assertEquals("世界", next.getStringExtra("keyword"));
		SearchBooksActivity result = Robolectric.buildActivity(SearchBooksActivity.class, next).setup().get();
		TextView count = result.findViewById(R.id.activity_search_book_list_search_result);
		waitFor(() -> "1项搜索结果".equals(count.getText().toString()));
		ListView lv = list(result);
		// Position 1 is the first result because the list has a header at position 0, as in the
		// cart test; that hit is book 7.
		lv.performItemClick(null, 1, 0);
		Intent detail = from(result);
		assertEquals(BookCityBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("id"));

		// SearchBooksResultActivity, which nothing starts, opens by Intent and hands its keyword on
		SearchBooksResultActivity sample = Robolectric.buildActivity(SearchBooksResultActivity.class).setup().get();
		EditText key = sample.findViewById(R.id.activity_search_books_edt_key_words);
		key.setText("围城");
		// onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key; the typed
		// text goes out as the keyword extra.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("围城", from(sample).getStringExtra("keyword"));
	}

	/**
	 * The type grid has six entries; position 2 is 文学, whose list holds three books, and its row
	 * at position 1, after the header, is book 6.
	 */
	@Test
	public void browseByCategory() {
		BookCityBookTypeActivity types = Robolectric.buildActivity(BookCityBookTypeActivity.class).setup().get();
		AdapterView<?> grid = types.findViewById(R.id.library_sort_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		grid.performItemClick(null, 2, 0);
		Intent next = from(types);
		assertEquals("文学", next.getStringExtra("tpName"));
		SearchBooksCityTypeActivity books = Robolectric.buildActivity(SearchBooksCityTypeActivity.class, next).setup().get();
		ListView lv = list(books);
		waitFor(() -> rows(lv) == 3);
		assertEquals("文学", ((TextView) books.findViewById(R.id.activity_top_tv_title)).getText().toString());
		lv.performItemClick(null, 1, 0);
		assertEquals("6", from(books).getStringExtra("id"));
	}

	/**
	 * Puts book 6 at 32.00 and book 8 in the cart, then checks the total as selection, count and
	 * deletion change. Select all gives 70.00, so book 8 costs 38.00; one more copy of book 6
	 * gives 70 + 32 = 102.00; deleting book 6 leaves 38.00.
	 */
	@Test
	public void addToCartAndManageIt() {
		loggedInMember();
		openDetail("6").findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		BookCityBookDetailActivity second = openDetail("8");
		second.findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).performClick();
		// The detail's top-right opens the cart; its Intent becomes the ShopCartActivity below.
		second.findViewById(R.id.activity_top_lin_right).performClick();
		ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class, from(second)).setup().get();
		ListView lv = list(cart);
		TextView money = cart.findViewById(R.id.tv_shop_cart_money);
		assertEquals(2, rows(lv));
		// Paying with nothing selected only toasts.
		cart.findViewById(R.id.tv_shop_cart_select_pay).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.tv_shop_cart_select_all).performClick();
		assertEquals("70.00", money.getText().toString());

		// Shop row 0 holds book 6, as the 102.00 total shows; edit mode reveals the per-book
		// controls in its nested list.
		View shop = rowView(lv, 0);
		shop.findViewById(R.id.tv_item_shop_cart_edit).performClick();
		ListView books = shop.findViewById(R.id.lv_item_shop_cart_books);
		View book = books.getAdapter().getView(0, null, books);
		// The count is already 1, so minus is refused with a toast and the total does not change.
		book.findViewById(R.id.tv_item_shop_cart_book_number_minus).performClick();
		assertEquals("不能少于1本", ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.tv_item_shop_cart_book_number_add).performClick();
		assertEquals("102.00", money.getText().toString());
		book.findViewById(R.id.tv_item_shop_cart_book_delete).performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(lv));
		// After the delete only book 8's shop is left; ticking it selects 38.00.
		rowView(lv, 0).findViewById(R.id.iv_item_shop_cart_select).performClick();
		assertEquals("38.00", money.getText().toString());
		lv.performItemClick(null, 1, 0); // a tap on the shop's row (after the list's header) toggles it
		assertFalse(rowView(lv, 0).findViewById(R.id.iv_item_shop_cart_select).isSelected());
		assertEquals("0.00", money.getText().toString());
		// With nothing selected paying toasts again; a second row tap reselects the shop, and
		// paying then opens EnsureOrderActivity.
		cart.findViewById(R.id.tv_shop_cart_select_pay).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 1, 0);
		assertEquals("38.00", money.getText().toString());
		cart.findViewById(R.id.tv_shop_cart_select_pay).performClick();
		assertEquals(EnsureOrderActivity.class.getName(), from(cart).getComponent().getClassName());
	}

	/**
	 * Deleting the only book of the first shop must remove that shop and leave the second, checked
	 * by the shop name read before the delete.
	 */
	@Test
	public void cartDeletesFromTheShopTapped() {
		loggedInMember();
		openDetail("6").findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).performClick();
		openDetail("8").findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).performClick();
		ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		ListView lv = list(cart);
		assertEquals(2, rows(lv));
		View first = rowView(lv, 0), second = rowView(lv, 1);
		String kept = ((TextView) second.findViewById(R.id.tv_item_shop_cart_shop)).getText().toString();
		// Both rows are put in edit mode, so the delete is told apart only by the nested list it
		// was tapped in.
		first.findViewById(R.id.tv_item_shop_cart_edit).performClick();
		second.findViewById(R.id.tv_item_shop_cart_edit).performClick();
		ListView books = first.findViewById(R.id.lv_item_shop_cart_books);
		books.getAdapter().getView(0, null, books).findViewById(R.id.tv_item_shop_cart_book_delete).performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(lv));
		assertEquals(kept, ((TextView) rowView(lv, 0).findViewById(R.id.tv_item_shop_cart_shop)).getText().toString());
	}

	/**
	 * Buys two copies of book 6, is stopped until an address is picked, picks one through
	 * MyAddressManageActivity's result, and submits the order.
	 */
	@Test
	public void placeOrderWithAddressChosen() {
		Map<String, Object> me = loggedInMember();
		BookCityBookDetailActivity detail = openDetail("6");
		// closed with Back, the popup opens again at the next tap
		detail.findViewById(R.id.activity_book_detail_bookcity_tv_buy_now).performClick();
		// getLatestPopupWindow is the buy popup from the tap just above.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		detail.findViewById(R.id.activity_book_detail_bookcity_tv_buy_now).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		View pop = popup();
		// One add makes the count 2, which the order row's num confirms at the end.
		pop.findViewById(R.id.book_pop_window_tv_number_add).performClick();
		pop.findViewById(R.id.book_pop_window_tv_ensure).performClick();
		EnsureOrderActivity ensure = Robolectric.buildActivity(EnsureOrderActivity.class, from(detail)).setup().get();
		AdapterView<?> shops = ensure.findViewById(R.id.activity_ensure_order_lv_shop);
		waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
		ensure.findViewById(R.id.activity_ensure_order_tv_pay).performClick();
		assertEquals("请选择送货地址", ShadowToast.getTextOfLatestToast());

		// The address is only inserted now, so the first pay attempt met none; isMr here is 2.
		address(me, "李四", 2);
		ensure.findViewById(R.id.activity_ensure_order_lin_reciever).performClick();
		Intent pick = from(ensure);
		// The receiver row asks for an address with index 0 in its Intent.
		assertEquals(0, pick.getIntExtra("index", -1));
		MyAddressManageActivity manage = Robolectric.buildActivity(MyAddressManageActivity.class, pick).setup().get();
		ListView addresses = manage.findViewById(R.id.activity_my_address_manage_lv);
		waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1);
		addresses.performItemClick(null, 0, 0);
		assertTrue(manage.isFinishing());
		// Hands the manage screen's result Intent back to the ensure screen for the same request
		// Intent, standing in for the result delivery the finished screen would cause.
		shadowOf(ensure).receiveResult(pick, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
		assertEquals("李四", ((TextView) ensure.findViewById(R.id.activity_ensure_order_tv_reciever)).getText().toString());

		ensure.findViewById(R.id.activity_ensure_order_tv_pay).performClick();
		waitToast("订单提交成功");
		Intent pay = from(ensure);
		assertEquals(PaymentPageActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(ensure.isFinishing()); // Back from paying can't submit the same order twice
		// 70.0 is two copies at 32.0, 64.0, plus 6.0 more; the order found by payNo is at status
		// 1, unpaid, with num 2 and the picked name.
		assertEquals(70.0, pay.getDoubleExtra("price", 0), 0.001);
		Map<String, Object> order = find("order", "payNo", pay.getStringExtra("orderNo"));
		assertEquals(1, Store.i(order.get("status")));
		assertEquals(2, Store.i(order.get("num")));
		assertEquals("李四", order.get("name"));
	}

	/**
	 * Tries the three payment choices on one unpaid 38.0 order: choice 2 fails, choice 3 goes
	 * through WXPayEntryActivity and gets the default cancel answer, and choice 1 pays from the
	 * balance after a password.
	 */
	@Test
	public void payByBalanceAndBillingStandIns() {
		Map<String, Object> me = payingMember();
		// order(me, 1) is priced 32.0 with 6.0 freight, which is where the 38.0 extra comes from.
		Map<String, Object> order = order(me, 1);
		Intent intent = new Intent().putExtra("orderNo", (String) order.get("orderNo")).putExtra("price", 38.0);
		PaymentPageActivity page = Robolectric.buildActivity(PaymentPageActivity.class, intent).setup().get();

		page.findViewById(R.id.activity_payment_page_rel_chose_2).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		waitToast("支付失败");
		// from(page) being null shows that no screen was started.
		assertNull(from(page));

		page.findViewById(R.id.activity_payment_page_rel_chose_3).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		// The entry screen is built from the page's Intent; idling the main looper lets its answer
		// reach the page before the check.
		Robolectric.buildActivity(WXPayEntryActivity.class, from(page)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(from(page));

		page.findViewById(R.id.activity_payment_page_rel_chose_1).performClick();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		// 654321 is refused and 123456 accepted, so the member's pay password is 123456.
		typePayPassword("654321");
		waitToast("支付密码错误");
		typePayPassword("123456");
		waitToast("支付成功");
		Intent done = from(page);
		assertEquals(38.0, done.getDoubleExtra("price", 0), 0.001);
		// The order moves to status 2, the balance falls by 38.0 to 62.0, and a bill of -38.0 is
		// stored under the order number.
		assertEquals(2, Store.i(order.get("status")));
		assertEquals(62.0, Store.d(me.get("balance")), 0.001);
		assertEquals(-38.0, Store.d(find("bill", "serialNumber", order.get("orderNo")).get("price")), 0.001);

		// only a test may make a billing stand-in answer paid
		try {
			// With ERR_OK the entry screen reports success and the page opens
			// OrderCompletePayActivity; the finally puts back ERR_USER_CANCEL, the answer the
			// earlier choice-3 step got.
			WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_OK;
			page.findViewById(R.id.activity_payment_page_rel_chose_3).performClick();
			page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
			Robolectric.buildActivity(WXPayEntryActivity.class, from(page)).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(OrderCompletePayActivity.class.getName(), from(page).getComponent().getClassName());
		} finally {
			WXAPIFactory.payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
		}
	}

	/**
	 * Lists two orders, cancels the unpaid one from its detail, and for the shipped one views
	 * logistics and confirms receipt.
	 */
	@Test
	public void trackOrdersCancelConfirmAndLogistics() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> unpaid = order(me, 1), shipped = order(me, 3);
		// the 全部 tab adds the freight with its fraction to the amount due
		synchronized (store) {
			// With freight 6.5 the 全部 row shows 32.0 + 6.5 = 38.5, where a rounded freight would
			// give 38.0 or 39.0; the lock keeps these puts from overlapping other code that
			// synchronizes on store.
			unpaid.put("freight", 6.5);
			shipped.put("freight", 6.5);
		}
		MyOrderActivity all = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		waitFor(() -> rows(list(all)) == 2);
		assertEquals("¥：38.5", text(rowView(list(all), 0), R.id.fragment_my_order_listview_tv_product_amount));
		// index 1 opens the tab that lists only the status-1 order of the two.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("index", 1)).setup().get();
		waitFor(() -> rows(list(orders)) == 1);
		clickRow(list(orders), 0);
		Intent open = from(orders);
		assertEquals(Store.s(unpaid.get("id")), open.getStringExtra("orderId"));

		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		TextView state = detail.findViewById(R.id.activity_order_detail_reciever_tv_state);
		waitFor(() -> "待付款".equals(state.getText().toString()));
		detail.findViewById(R.id.activity_order_detail_reciever_tv_btn2).performClick();
		// confirm() yields the dialog's message; the toast and status 6 follow, 6 being the
		// cancelled state.
		assertEquals("您确定要取消订单!", confirm());
		waitToast("订单已取消");
		assertEquals(6, Store.i(unpaid.get("status")));

		OrderDetailActivity second = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", Store.s(shipped.get("id")))).setup().get();
		TextView state2 = second.findViewById(R.id.activity_order_detail_reciever_tv_state);
		waitFor(() -> "待收货".equals(state2.getText().toString()));
		// The view-express link opens EMSActivity, which shows the carrier 顺丰速运 and three tracking
		// entries.
		second.findViewById(R.id.activity_order_detail_reciever_tv_view_express).performClick();
		EMSActivity ems = Robolectric.buildActivity(EMSActivity.class, from(second)).setup().get();
		TextView carrier = ems.findViewById(R.id.activity_ems_tv_title);
		waitFor(() -> "顺丰速运".equals(carrier.getText().toString()));
		assertEquals(3, ((ListView) ems.findViewById(R.id.activity_ems_lv)).getAdapter().getCount());
		second.findViewById(R.id.activity_order_detail_reciever_tv_btn1).performClick();
		waitToast("已确认收货");
		// Confirming receipt moves the status-3 order to status 4.
		assertEquals(4, Store.i(shipped.get("status")));
	}

	/**
	 * The mine tab's badge counts the unpaid order as 1; once that order is set to 6, a pause and
	 * resume must hide it.
	 */
	@Test
	public void mineBadgeHidesOnceNoOrderWaitsForPayment() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> unpaid = order(me, 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup();
		TextView badge = c.get().findViewById(R.id.fragment_mine_tv_my_order_wait_pay_nums);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		synchronized (store) {
			unpaid.put("status", 6);
		}
		c.pause().resume();
		waitFor(() -> badge.getVisibility() != View.VISIBLE);
	}

	/**
	 * A status-4 order on tab index 4 opens the comment screen; a rating of 4 and a text move it
	 * to status 5 and store mark and comment.
	 */
	@Test
	public void rateAnOrder() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> received = order(me, 4);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("index", 4)).setup().get();
		waitFor(() -> rows(list(orders)) == 1);
		clickRow(list(orders), 0);
		Intent open = from(orders);
		assertEquals(MyOrderCommentActivity.class.getName(), open.getComponent().getClassName());
		MyOrderCommentActivity rate = Robolectric.buildActivity(MyOrderCommentActivity.class, open).setup().get();
		TextView shop = rate.findViewById(R.id.activity_my_order_comment_tv_store_name);
		waitFor(() -> "鹭岛书店".equals(shop.getText().toString()));
		((RatingBar) rate.findViewById(R.id.activity_my_order_comment_rb_product_satisfaction)).setRating(4);
		((EditText) rate.findViewById(R.id.activity_my_order_comment_edt_comment)).setText("包装很好");
		rate.findViewById(R.id.activity_my_order_comment_tv_commit_1).performClick();
		waitToast("评价成功");
		assertEquals(5, Store.i(received.get("status")));
		assertEquals(4.0, Store.d(received.get("mark")), 0.001);
		assertEquals("包装很好", received.get("comment"));
	}

	/**
	 * Asks for a refund of the single book in a status-2 order, choosing service 2, reason entry 5
	 * and one photo, then checks a second request for the same book is refused.
	 */
	@Test
	public void applyForRefund() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> paid = order(me, 2);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", Store.s(paid.get("id")))).setup().get();
		ListView books = detail.findViewById(R.id.activity_order_detail_reciever_lv);
		waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 1);
		// The button in the book row opens ApplyRefundActivity showing the book's 32.0 as the
		// refund money.
		books.getAdapter().getView(0, null, books).findViewById(R.id.activity_ensure_order_listview_tv_btn).performClick();
		ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, from(detail)).setup().get();
		assertEquals("32.0", ((TextView) apply.findViewById(R.id.activity_apply_refund_return_tv_money)).getText().toString());
		apply.findViewById(R.id.activity_apply_refund_tv_return_apply).performClick();
		// Entry 2 of the service popup is stored as applyService 2, entry 5 of the reason popup as
		// 不想买了, and entry 2 of the photo popup starts an ACTION_PICK.
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		apply.findViewById(R.id.activity_apply_refund_return_tv_refund_reson).performClick();
		popup().findViewById(R.id.photo_pop_window_tv_5).performClick();
		apply.findViewById(R.id.activity_apply_refund_img_1).performClick();
		popup().findViewById(R.id.photo_pop_window_tv_2).performClick();
		Intent gallery = from(apply);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// png gives the file that the returned Uri points at; once the pick comes back the next
		// image slot shows and the refund carries one file.
		File photo = png(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "refund.png"));
		shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, apply.findViewById(R.id.activity_apply_refund_img_2).getVisibility());
		((EditText) apply.findViewById(R.id.activity_apply_refund_return_edt_remo)).setText("买重了");
		apply.findViewById(R.id.activity_apply_refund_tv_commit).performClick();
		waitToast("退款申请已提交");
		assertTrue(apply.isFinishing());
		Map<String, Object> refund = find("refund", "orderId", paid.get("id"));
		assertEquals("不想买了", refund.get("reason"));
		assertEquals(2, Store.i(refund.get("applyService")));
		assertEquals(32.0, Store.d(refund.get("refundPrice")), 0.001);
		assertEquals(1, ((List<?>) refund.get("files")).size());

		// a second request for the same book is refused
		ApplyRefundActivity again = Robolectric.buildActivity(ApplyRefundActivity.class, apply.getIntent()).setup().get();
		// Reuses the first screen's Intent so the same order book is asked for again; where still
		// finds just one refund row.
		again.findViewById(R.id.activity_apply_refund_tv_commit).performClick();
		waitToast("该商品已申请退款");
		assertEquals(1, where("refund", "orderId", paid.get("id")).size());
	}

	/**
	 * Seeds two refunds, one failed, checks the list and detail, then deletes the failed one in
	 * edit mode, which sets its deleted flag to 1 rather than removing the row.
	 */
	@Test
	public void reviewAndDeleteRefunds() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> refund = refund(me, order(me, 2)), failed = refund(me, order(me, 3));
		// Status 3 shows as 退款失败 while the untouched status-1 refund shows as 处理中.
		failed.put("status", 3);
		RefundActivity refunds = Robolectric.buildActivity(RefundActivity.class).setup().get();
		ListView lv = list(refunds);
		waitFor(() -> rows(lv) == 2);
		assertEquals("退款失败", ((TextView) rowView(lv, 0).findViewById(R.id.tv_item_refund_unedit_state)).getText().toString());
		// Position 2 is the second data row after the header, the status-1 refund.
		lv.performItemClick(null, 2, 0);
		RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class, from(refunds)).setup().get();
		TextView number = detail.findViewById(R.id.tv_refund_detail_refund_number);
		waitFor(() -> refund.get("refundNo").equals(number.getText().toString()));
		assertEquals("处理中", ((TextView) detail.findViewById(R.id.tv_refund_detail_state)).getText().toString());
		// The look button opens that refund's order, passing orderId as an int extra.
		detail.findViewById(R.id.btn_refund_detail_look_btn).performClick();
		assertEquals(Store.i(refund.get("orderId")), from(detail).getIntExtra("orderId", -1));

		// The top-right switches the rows to their edit view, which has a delete button.
		refunds.findViewById(R.id.activity_top_lin_right).performClick();
		rowView(lv, 0).findViewById(R.id.tv_item_refund_edit_delete).performClick();
		waitFor(() -> rows(lv) == 1);
		assertEquals(1, Store.i(failed.get("deleted")));
	}

	/**
	 * Adds an address through the form, meeting each check in turn, then reaches the list from the
	 * mine tab, opens the entry for editing and deletes it in edit mode.
	 */
	@Test
	public void manageDeliveryAddresses() {
		Map<String, Object> me = loggedInMember();
		MyAddressManageActivity manage = Robolectric.buildActivity(MyAddressManageActivity.class).setup().get();
		manage.findViewById(R.id.activity_my_address_manage_tv_ensure).performClick();
		MyAddressActivity form = Robolectric.buildActivity(MyAddressActivity.class, from(manage)).setup().get();
		View ok = form.findViewById(R.id.activity_my_address_tv_ensure);
		// The checks run in order: an empty contact, then mobile 12345, then with 13912345678 and
		// a street the missing postcode stops the save.
		ok.performClick();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_my_address_edt_contacts)).setText("王五");
		((EditText) form.findViewById(R.id.activity_my_address_edt_mobile)).setText("12345");
		ok.performClick();
		assertEquals("联系方式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_my_address_edt_mobile)).setText("13912345678");
		((EditText) form.findViewById(R.id.activity_my_address_edt_address)).setText("湖滨南路8号");
		ok.performClick();
		assertEquals("邮编不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.activity_my_address_edt_postcode)).setText("361001");
		form.findViewById(R.id.activity_my_address_tv_address).performClick();
		// Completing the region picker fills province, city and area, which the saved row's
		// non-empty province confirms.
		popup().findViewById(R.id.tv_pop_address_complete).performClick();
		ok.performClick();
		waitFor(() -> form.isFinishing());
		Map<String, Object> saved = find("address", "memberId", me.get("id"));
		assertEquals("王五", saved.get("name"));
		assertTrue(Store.s(saved.get("province")).length() > 0);

		// from the mine tab, after 全部订单: tapping the address opens its form
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
		// The all-orders tap starts a screen too; the lone from(main) reads past that Intent so
		// the next from returns the address manager's.
		click(main, R.id.fragment_mine_tv_my_all_order);
		from(main);
		click(main, R.id.fragment_mine_tv_my_address);
		MyAddressManageActivity again = Robolectric.buildActivity(MyAddressManageActivity.class, from(main)).setup().get();
		ListView lv = again.findViewById(R.id.activity_my_address_manage_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Intent edit = from(again);
		assertEquals(MyAddressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("王五", edit.getStringExtra("name"));
		// In edit mode a row tap selects the address instead of opening the form, and ensure
		// deletes it.
		again.findViewById(R.id.activity_top_lin_right).performClick();
		lv.performItemClick(null, 0, 0);
		again.findViewById(R.id.activity_my_address_manage_tv_ensure).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertTrue(where("address", "memberId", me.get("id")).isEmpty());
	}

	/**
	 * Closing the region picker without completing must keep the region already shown, and saving
	 * must keep the stored province, city and area.
	 */
	@Test
	public void closingRegionPickerKeepsTheShownRegion() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> a = insert("address", "memberId", me.get("id"), "name", "王五", "tel", "13912345678", "zipcode", 518000,
				"province", "广东省", "city", "深圳市", "area", "南山区", "address", "科技园1号", "isMr", 1);
		MyAddressManageActivity manage = Robolectric.buildActivity(MyAddressManageActivity.class).setup().get();
		ListView lv = manage.findViewById(R.id.activity_my_address_manage_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		MyAddressActivity form = Robolectric.buildActivity(MyAddressActivity.class, from(manage)).setup().get();
		form.findViewById(R.id.activity_my_address_tv_address).performClick();
		popup().findViewById(R.id.tv_pop_address_close).performClick();
		assertEquals("广东省深圳市南山区", text(form, R.id.activity_my_address_tv_address));
		form.findViewById(R.id.activity_my_address_tv_ensure).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("广东省", a.get("province"));
		assertEquals("深圳市", a.get("city"));
		assertEquals("南山区", a.get("area"));
	}

	/**
	 * A payer with balance 10.0 can't pay 38.0, so status and balance stay as they were; then an
	 * expired share_token makes EnsureOrderActivity ask for a new login.
	 */
	@Test
	public void shopRulesRefuseShortBalanceAndLoggedOutOrders() {
		Map<String, Object> me = payingMember();
		me.put("balance", 10.0);
		Map<String, Object> order = order(me, 1);
		PaymentPageActivity page = Robolectric.buildActivity(PaymentPageActivity.class,
				new Intent().putExtra("orderNo", (String) order.get("orderNo")).putExtra("price", 38.0)).setup().get();
		page.findViewById(R.id.activity_payment_page_tv_commit).performClick();
		typePayPassword("123456");
		waitToast("余额不足");
		assertEquals(1, Store.i(order.get("status")));
		assertEquals(10.0, Store.d(me.get("balance")), 0.001);

		// The buy Intent is built while the login is still good and the token is spoiled only
		// after, so only EnsureOrderActivity meets it.
		Intent cart = openDetailIntentForBuy("8");
		SharedPreUtils.putString("share_token", "expired");
		Robolectric.buildActivity(EnsureOrderActivity.class, cart).setup();
		waitToast("登录已失效，请重新登录");
	}

	/** What the detail's buy popup sends to EnsureOrderActivity for one copy of a book. */
	private Intent openDetailIntentForBuy(String id) {
		// Confirming without touching the count buys one copy.
		BookCityBookDetailActivity detail = openDetail(id);
		detail.findViewById(R.id.activity_book_detail_bookcity_tv_buy_now).performClick();
		popup().findViewById(R.id.book_pop_window_tv_ensure).performClick();
		return from(detail);
	}

	/**
	 * Opens a paper book detail with tp 1 and waits until the price starts with ￥, the sign its
	 * data has loaded.
	 */
	private BookCityBookDetailActivity openDetail(String id) {
		BookCityBookDetailActivity detail = Robolectric.buildActivity(BookCityBookDetailActivity.class,
				new Intent().putExtra("tp", 1).putExtra("id", id)).setup().get();
		TextView price = detail.findViewById(R.id.activity_book_detail_bookcity_tv_price);
		waitFor(() -> price.getText().toString().startsWith("￥"));
		return detail;
	}

	/**
	 * Inserts a Xiamen address for the member, passing isMr through so each caller chooses the
	 * flag's value.
	 */
	private void address(Map<String, Object> me, String name, int isMr) {
		insert("address", "memberId", me.get("id"), "name", name, "tel", "13900000000", "zipcode", 361000, "province", "福建省",
				"city", "厦门市", "area", "思明区", "address", "体育路1号", "isMr", isMr);
	}

	/** One order of book 6 (a copy of 围城 from 鹭岛书店) in the status given, with its state times. */
	private Map<String, Object> order(Map<String, Object> me, int status) {
		// System.nanoTime keeps order numbers distinct between calls; payNo is the same number
		// with a P prefix.
		String no = "D" + System.nanoTime();
		Map<String, Object> o = insert("order", "orderNo", no, "payNo", "P" + no, "memberId", me.get("id"), "userId", 1, "userNm", "鹭岛书店",
				"status", status, "price", 32.0, "freight", 6.0, "num", 1, "name", "张三", "tel", "13900000000", "address", "福建省厦门市思明区体育路1号");
		String[] times = { "createtime", "paytime", "shiptime", "receivetime" };
		// One time stamp per state reached, capped at four: status 1 sets createtime, status 3
		// sets createtime, paytime and shiptime, and 4 or higher sets all four.
		for (int k = 0; k < Math.min(status, 4); k++) {
			o.put(times[k], Store.now());
		}
		// Each order gets one orderBook row for book 6 at 32.0, which refund looks up by orderId.
		insert("orderBook", "orderId", o.get("id"), "bookId", 6, "bookNm", "围城", "pic", "shop6.png", "price", 32.0, "num", 1);
		return o;
	}

	/**
	 * Inserts a status-1, not-deleted refund of the order's book for the full 32.0, numbered with
	 * a T prefix and stamped now.
	 */
	private Map<String, Object> refund(Map<String, Object> me, Map<String, Object> order) {
		return insert("refund", "refundNo", "T" + System.nanoTime(), "orderId", order.get("id"), "orderBookId",
				find("orderBook", "orderId", order.get("id")).get("id"), "memberId", me.get("id"), "reason", "不想买了", "price", 32.0,
				"dealPrice", 32.0, "refundPrice", 32.0, "remo", "", "status", 1, "deleted", 0, "createtime", Store.now());
	}
}
