/*
 * Robolectric tests that drive the library app's screens end to end against data already in the
 * store. They cover catalogue search, the book detail with its reviews, shelf, likes and sharing,
 * reserving a copy for pickup at a device, borrowing by a scanned barcode, renewals and returns,
 * devices on a map and by category, notices, digital resources, the branch map, and the reader
 * guide with feedback. Each test builds an activity, takes the intent it starts with from, and
 * builds the next screen from that intent, waiting with waitFor wherever a screen fills itself
 * asynchronously. Shared state lives in SharedPreUtils, where every test starts at library 1, and
 * in the store, which the helpers here edit directly to set up cards, loans and reservations and
 * later read back to check the server side.
 */
package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.scanqrcode.zxing.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.velnono.library.activity.BookReserveResultActivity;
import com.velnono.library.activity.BorrowBookSuccessActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.OrderBookActivity;
import com.velnono.library.activity.detail.LibraryBookOrderDetailActivity;
import com.velnono.library.activity.detail.LibraryBookScanDetailActivity;
import com.velnono.library.activity.detail.LibraryMyBorrowBookDetailActivity;
import com.velnono.library.activity.main.LibraryNewsActivity;
import com.velnono.library.activity.main.LibraryNewsDetailActivity;
import com.velnono.library.activity.main.LibraryNewsShowDetailActivity;
import com.velnono.library.activity.main.LibraryRoomActivity;
import com.velnono.library.activity.main.MainOrderActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.activity.main.LibraryRoomDetailActivity;
import com.velnono.library.activity.main.MobileLibraryActivity;
import com.velnono.library.activity.main.MobileLibraryBookListActivity;
import com.velnono.library.activity.main.MobileLibraryListActivity;
import com.velnono.library.activity.mine.MyBorrowActivity;
import com.velnono.library.activity.mine.MyReservationActivity;
import com.velnono.library.activity.navigate.FeedBackActivity;
import com.velnono.library.activity.navigate.NavigateActivity;
import com.velnono.library.activity.navigate.ReaderGuideActivity;
import com.velnono.library.activity.search.SearchBooksActivity;
import com.velnono.library.map.PoiSearchDemo;
import com.velnono.library.util.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Catalogue, book detail, reserve, borrow, devices, notices, resources, branches, guide (jobs 15-28). */
public class LibraryJobsTest extends AppTestBase {

	/**
	 * Counter for card numbers. Being static, it keeps counting across tests in one run, so each
	 * boundCard call gets a fresh number: the first is "2024" + 101, which gives "2024101".
	 */
	private static final AtomicInteger CARDS = new AtomicInteger(100);

	/**
	 * Runs before every test so each one starts with library 1 selected. Tests that need another
	 * library overwrite library_id after this, and in job20 the order screen shows the name stored
	 * here.
	 */
	@Before
	public void atLibraryOne() {
		SharedPreUtils.putString("library_id", "1");
		SharedPreUtils.putString("library_name", "厦门市图书馆");
	}

	/** An approved card of library 1 bound on the app (as the card screens leave it). */
	private String boundCard() {
		// The number is built by string concatenation, not arithmetic. incrementAndGet is atomic,
		// so no two calls can share a number.
		String mcNm = "2024" + CARDS.incrementAndGet();
		// isSh 2 is the value this class uses for an approved card.
		// borrowingRulesNeedAnApprovedCardAndAFreeCopy sets it to 1 to get the under-review
		// refusal.
		insert("libraryCard", "mcNm", mcNm, "libId", 1, "isSh", 2);
		// Storing the number under readId is what makes screens treat the card as bound. Call this
		// before the click that needs a card, not necessarily before the screen is built; job20
		// calls it after OrderBookActivity is already set up.
		SharedPreUtils.putString("readId", mcNm);
		return mcNm;
	}

	/** A copy on loan to mcNm. */
	private void loan(String barcode, String mcNm, int libId, String backtime) {
		// Only the loan row is inserted here, with renewals at 0, so the first renewal succeeds
		// and a second one is refused, as job23MyLoansAndRenew checks.
		insert("loan", "barcode", barcode, "mcNm", mcNm, "libId", libId, "borrowDate", "2025-01-01", "backtime", backtime, "renewals", 0);
		// The item row is changed in place while holding the store's monitor, as every direct
		// store edit in this class does. The item must already exist, because find's result is
		// used without a null check.
		synchronized (store) {
			store.find("item", "itemid", barcode).put("state", "borrowed");
		}
	}

	/** The shown list with that id and count of rows under v, or null. */
	private static ListView listWithRows(View v, int id, int count) {
		// A match needs all of these: the id, a ListView with an adapter, exactly count rows, and
		// isShown, which is true only when the view and all its ancestors are visible. Requiring
		// isShown picks the list in the visible tab when another tab holds a list with the same
		// id.
		if (v.getId() == id && v instanceof ListView && ((ListView) v).getAdapter() != null
				&& ((ListView) v).getAdapter().getCount() == count && v.isShown()) {
			return (ListView) v;
		}
		// Depth-first search over the children in order, so the first match in tree order wins.
		// Children that are not ViewGroups are checked only against themselves.
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				ListView found = listWithRows(((ViewGroup) v).getChildAt(k), id, count);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** v and each parent up to its row are visible. */
	private static boolean showsInRow(View row, View v) {
		// Climbs from v through its parents and stops before row, so row's own visibility is not
		// tested. v must lie inside row; otherwise the walk never meets row and runs past the top
		// of the tree.
		for (; v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private String state(String itemid) {
		// Reads the item's current state straight from the store, for example "available",
		// "reserved" or "borrowed" as asserted below.
		return (String) find("item", "itemid", itemid).get("state");
	}

	private Intent detailOf(String keyword) {
		// Opens the search screen with the keyword as an extra, waits until at least one row has
		// loaded, clicks the first row, and returns the intent that click started. The caller
		// decides which activity to build from it.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchBooksActivity.class).putExtra("keyword", keyword);
		SearchBooksActivity list = Robolectric.buildActivity(SearchBooksActivity.class, search).setup().get();
		waitFor(() -> rows(list(list)) > 0);
		clickRow(list(list), 0);
		return from(list);
	}

	private LibraryBookOrderDetailActivity openDetail(Intent intent) {
		LibraryBookOrderDetailActivity d = Robolectric.buildActivity(LibraryBookOrderDetailActivity.class, intent).setup().get();
		// The detail is treated as loaded once the review label contains "(", which is taken to
		// mean its count has arrived. job17 parses that count, so it must not read the label
		// earlier.
		waitFor(() -> text(d, R.id.book_detail_bar_comment1).contains("("));
		return d;
	}

	@Test
	public void job15SearchCatalogue() {
		Intent detail = detailOf("红楼梦");
		assertEquals(LibraryBookOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("红楼梦", detail.getStringExtra("title"));
		assertEquals("曹雪芹", detail.getStringExtra("author"));
		assertEquals("9787020002207", detail.getStringExtra("isbn"));
		// Only the prefix of the image URL is compared, because the file name after the upload
		// path is not fixed by this test.
		assertTrue(detail.getStringExtra("img").startsWith("http://203.0.113.1:8085/book/upload/book/"));

		// with 福州市图书馆 chosen, only its copies are found: 红楼梦, not 三国演义
		SharedPreUtils.putString("library_id", "4");
		// The publisher is used as the keyword so that the query would match more than one book
		// without the library filter. The single expected row shows the filter on library 4 is
		// applied.
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchBooksActivity.class).putExtra("keyword", "人民文学出版社");
		SearchBooksActivity list = Robolectric.buildActivity(SearchBooksActivity.class, search).setup().get();
		waitFor(() -> rows(list(list)) > 0);
		assertEquals(1, rows(list(list)));
		assertEquals("红楼梦", ((BooksBean) list(list).getItemAtPosition(1)).getBook_name());
	}

	@Test
	public void job16BookDetailAndReviews() {
		// The controller is kept, not only the activity, because recreate is needed later in this
		// test.
		ActivityController<LibraryBookOrderDetailActivity> c = Robolectric.buildActivity(LibraryBookOrderDetailActivity.class, detailOf("红楼梦")).setup();
		LibraryBookOrderDetailActivity d = c.get();
		assertEquals("红楼梦", text(d, R.id.book_detail_tv_name));
		assertEquals("人民文学出版社", text(d, R.id.book_detail_tv_publish_house));
		// The count "(2)" must appear before the tab is clicked; clicking earlier could show an
		// empty list.
		waitFor(() -> text(d, R.id.book_detail_bar_comment).contains("(2)"));
		d.findViewById(R.id.book_detail_bar_comment).performClick();
		// the Douban tab's list shows the two seed reviews of this ISBN, each row with its text
		waitFor(() -> listWithRows(d.getWindow().getDecorView(), R.id.fragment_book_detail_comment_lv, 2) != null);
		ListView reviews = listWithRows(d.getWindow().getDecorView(), R.id.fragment_book_detail_comment_lv, 2);
		// rowView takes the adapter's first row, and showsInRow then proves its content text is
		// not hidden inside the row layout.
		View row = rowView(reviews, 0);
		TextView content = row.findViewById(R.id.activity_comment_detail_listview_tv_content);
		assertTrue(content.getText().length() > 0);
		assertTrue(showsInRow(row, content));

		// recreated, as after a rotation: the tabs come back once each, and the reviews show again
		c.recreate();
		// recreate makes a new activity instance, so every later lookup uses again rather than d.
		LibraryBookOrderDetailActivity again = c.get();
		waitFor(() -> text(again, R.id.book_detail_bar_comment).contains("(2)"));
		again.findViewById(R.id.book_detail_bar_comment).performClick();
		waitFor(() -> listWithRows(again.getWindow().getDecorView(), R.id.fragment_book_detail_comment_lv, 2) != null);
		ViewGroup tabs = again.findViewById(R.id.framlayout);
		// Exactly two children in the tab container show that recreating did not add the tab
		// fragments a second time. The first being GONE shows the clicked tab, not the first one,
		// is in front.
		assertEquals(2, tabs.getChildCount());
		assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
	}

	@Test
	public void job17WriteReview() {
		// Writing a review needs a logged-in member; the return value is not needed here.
		loggedInMember();
		LibraryBookOrderDetailActivity d = openDetail(detailOf("三国演义"));
		String before = text(d, R.id.book_detail_bar_comment1);
		// The expected label is the current one with its number raised by one. For example "(3)"
		// gives digits "3", so 3 + 1 = 4 and the label becomes "(4)". The label's digits are
		// joined before parsing, so this assumes the label holds one number.
		String after = before.replaceAll("\\d+", String.valueOf(Integer.parseInt(before.replaceAll("\\D", "")) + 1));
		d.findViewById(R.id.book_detail_bar_comment1).performClick();
		d.findViewById(R.id.fragment_book_detail_comment_iv).performClick();
		((EditText) popup().findViewById(R.id.pop_comment_edt)).setText("好书，值得一读");
		// The send button is found on the popup again rather than keeping a reference, so both
		// lookups use whichever popup is current.
		popup().findViewById(R.id.pop_comment_tv).performClick();
		// Waiting on the exact new label proves the count was reloaded from the server after
		// sending. The store check then proves the text was saved word for word.
		waitFor(() -> text(d, R.id.book_detail_bar_comment1).equals(after));
		assertNotNull(find("comment", "content", "好书，值得一读"));
	}

	@Test
	public void job18AddToShelfAndRemove() {
		Map<String, Object> me = loggedInMember();
		LibraryBookOrderDetailActivity d = openDetail(detailOf("高等数学"));
		TextView like = d.findViewById(R.id.book_detail_bar_like);
		// The button starts as "添加" only if this member has no shelf row for the book. The same
		// label reappears after the second click, which removes the row again.
		assertEquals("添加", like.getText().toString());
		like.performClick();
		waitFor(() -> "取消添加".equals(like.getText().toString()));
		// where returns every matching row, so a size of 1 also shows the click created no
		// duplicate.
		assertEquals(1, where("bookshelf", "memberId", me.get("id"), "bookId", 4).size());
		like.performClick();
		waitFor(() -> "添加".equals(like.getText().toString()));
		assertEquals(0, where("bookshelf", "memberId", me.get("id"), "bookId", 4).size());
	}

	@Test
	public void job19LikeAndShareBook() {
		loggedInMember();
		LibraryBookOrderDetailActivity d = openDetail(detailOf("机械设计"));
		TextView zan = d.findViewById(R.id.book_detail_bar_zan);
		// The like count is read as an integer before the click, and the wait expects exactly one
		// more.
		int before = Integer.parseInt(zan.getText().toString());
		zan.performClick();
		waitFor(() -> Integer.toString(before + 1).equals(zan.getText().toString()));

		d.findViewById(R.id.book_detail_bar_share).performClick();
		popup().findViewById(R.id.share_pop_window_tv_1).performClick();
		// ShareAction.lastShared holds the most recent share, so this checks the title passed to
		// the share call. The toast only needs its ending to match.
		assertEquals("机械设计基础", ShareAction.lastShared.getText());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享成功啦"));
	}

	@Test
	public void job20ReserveForPickup() {
		loggedInMember();
		// the reservable list (Home ▸ 预约) searches the copies standing in the devices
		MainOrderActivity list = Robolectric.buildActivity(MainOrderActivity.class).setup().get();
		ListView reservable = list(list);
		// More than one row first shows the unfiltered list loaded, so the later wait for exactly
		// one row can only be met by the filtered search.
		waitFor(() -> rows(reservable) > 1);
		((EditText) list.findViewById(R.id.search_bar_edt_title)).setText("红楼梦");
		list.findViewById(R.id.search_bar_iv_search).performClick();
		waitFor(() -> rows(reservable) == 1);
		assertEquals("T000001", ((BooksBean) reservable.getAdapter().getItem(1)).getItemid());

		LibraryBookOrderDetailActivity d = openDetail(detailOf("史记"));
		// the reservable copy is looked up after the detail; "预约" opens the pickup screen once it is known
		waitFor(() -> {
			// The click sits inside the wait condition, so it is repeated on each check until one
			// click actually starts an activity. A single early click would do nothing while the
			// reservable copy is still unknown.
			d.findViewById(R.id.activity_book_detail_tv_status).performClick();
			return shadowOf(d).peekNextStartedActivity() != null;
		});
		Intent order = from(d);
		assertEquals(OrderBookActivity.class.getName(), order.getComponent().getClassName());
		// The copy chosen by the detail screen travels in the intent. Its store state is checked
		// at the end of the test.
		String itemid = order.getStringExtra("itemid");
		OrderBookActivity o = Robolectric.buildActivity(OrderBookActivity.class, order).setup().get();
		// no card bound: the card dialog, nothing reserved
		o.findViewById(R.id.activity_order_book_btn_ensure).performClick();
		assertEquals("您还没有借书证，是否去办理？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Binding the card after the order screen was built still works, because the screen reads
		// the card when ensure is clicked.
		String mcNm = boundCard();
		assertEquals("厦门市图书馆", text(o, R.id.activity_order_book_tv_lib_name));
		o.findViewById(R.id.activity_order_book_tv_address).performClick();
		ListView devices = popup().findViewById(R.id.pop_window_dialog_public_lv);
		waitFor(() -> devices.getAdapter().getCount() == 2);
		// Position 1 is the second device of the two. Choosing it is what later puts its id into
		// the reservation row.
		devices.performItemClick(null, 1, 1);
		assertEquals("软件园自助借还机", text(o, R.id.activity_order_book_tv_address));
		o.findViewById(R.id.activity_order_book_btn_ensure).performClick();
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent result = from(o);
		// The result screen is driven only by the extras of this intent; 1 in "result" selects the
		// success texts asserted below.
		assertEquals(1, result.getIntExtra("result", -1));
		BookReserveResultActivity r = Robolectric.buildActivity(BookReserveResultActivity.class, result).setup().get();
		assertEquals("预约成功", text(r, R.id.activity_borrow_success_tv_price));
		assertEquals("取书地址：软件园自助借还机", text(r, R.id.activity_borrow_success_tv_lib_address));
		assertEquals("亲，您的《史记》", text(r, R.id.activity_borrow_success_tv_title));
		assertEquals("reserved", state(itemid));
		// find matches on both reader and status, so this checks the active reservation row
		// records the device chosen in the popup.
		assertEquals("XM-002", find("reservation", "readerid", mcNm, "status", 1).get("deviceid"));
	}

	@Test
	public void job21ViewAndCancelReservation() {
		String mcNm = boundCard();
		// A reservation row is seeded directly with status 1, the same status job20 looks up after
		// a successful reservation, so the list shows one active entry without going through the
		// order screen.
		insert("reservation", "readerid", mcNm, "itemid", "T000007", "deviceid", "XM-001", "libId", 1, "orderdate", "2025-01-01",
				"onshelfdate", "2025-01-01", "checkoutdate", "2025-01-04", "status", 1);
		synchronized (store) {
			// The item is marked reserved to match the seeded reservation. Cancelling must set it
			// back to available, as asserted at the end.
			store.find("item", "itemid", "T000007").put("state", "reserved");
		}
		MyReservationActivity a = Robolectric.buildActivity(MyReservationActivity.class).setup().get();
		ListView lv = list(a);
		waitFor(() -> rows(lv) == 1);
		View row = rowView(lv, 0);
		assertEquals("高等数学", text(row, R.id.activity_my_order_listview_tv_name));
		assertEquals("2025-01-04", text(row, R.id.activity_my_order_listview_tv_deadline));
		row.findViewById(R.id.activity_my_order_listview_tv_cancle).performClick();
		// The cancel button only opens a confirmation dialog; the request is sent from the
		// dialog's own ensure button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_my_reservation_tv_ensure).performClick();
		waitToast("已取消预约");
		// The row count dropping to zero shows the list reloaded after the cancel instead of only
		// showing a toast.
		waitFor(() -> rows(lv) == 0);
		assertEquals("available", state("T000007"));
	}

	@Test
	public void job22BorrowByScanningThenRenew() throws Exception {
		String mcNm = boundCard();
		// ZXing encodes the barcode text as Code 128 into a 300 by 80 matrix. Each set module is
		// painted black and each clear one white in an RGB image, so the capture screen can decode
		// it from a file.
		BitMatrix m = new Code128Writer().encode("T000008", BarcodeFormat.CODE_128, 300, 80);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File png = File.createTempFile("barcode", ".png");
		ImageIO.write(img, "png", png);
		// The PNG's path is passed to CaptureActivity through a system property it reads, in place
		// of a camera frame.
		System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.fragment_home_page_tv_borrow).performClick();
		Intent scan = from(main);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The scan screen's result code and intent are handed back to main as the result of the
		// request it started, which makes main open the scan detail screen next.
		shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		Intent detail = from(main);
		assertEquals("T000008", detail.getStringExtra("barcode"));

		LibraryBookScanDetailActivity s = Robolectric.buildActivity(LibraryBookScanDetailActivity.class, detail).setup().get();
		waitFor(() -> "机械设计基础".equals(text(s, R.id.activity_book_scan_detail_tv_name)));
		s.findViewById(R.id.activity_activity_book_scan_detail_tv_borrow).performClick();
		// Borrowing is asynchronous; the wait ends when the detail screen starts the success
		// screen, and only then are the toast and the item state checked.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent success = from(s);
		assertEquals("借书成功", ShadowToast.getTextOfLatestToast());
		assertEquals("borrowed", state("T000008"));

		BorrowBookSuccessActivity ok = Robolectric.buildActivity(BorrowBookSuccessActivity.class, success).setup().get();
		// The notice has to contain the return date the success intent carries, so the screen and
		// the intent agree on the date.
		waitFor(() -> text(ok, R.id.activity_borrow_success_tv_notice).contains(success.getStringExtra("returnDate")));
		ok.findViewById(R.id.activity_borrow_success_tv_back_main).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("续借成功"));
		// The back-to-main button on the success screen triggers a renewal here, and the loan for
		// this card and barcode must show exactly one.
		assertEquals(1, Store.i(find("loan", "barcode", "T000008", "mcNm", mcNm).get("renewals")));
	}

	@Test
	public void job23MyLoansAndRenew() {
		String mcNm = boundCard();
		// A return date far in the future keeps the loan from being overdue, so the first renewal
		// is allowed.
		loan("T000004", mcNm, 1, "2099-01-31");
		MyBorrowActivity a = Robolectric.buildActivity(MyBorrowActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.activity_my_borrow_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = rowView(lv, 0);
		assertEquals("三国演义", text(row, R.id.activity_my_borrow_listview_tv_name));
		assertEquals("2099-01-31", text(row, R.id.activity_my_borrow_listview_tv_time_remaining));
		row.findViewById(R.id.activity_my_borrow_listview_tv_renew).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("续借成功"));
		// a second renewal is refused
		rowView(lv, 0).findViewById(R.id.activity_my_borrow_listview_tv_renew).performClick();
		waitToast("该书已续借过，不能再次续借");
	}

	@Test
	public void job23BorrowedBookDetailRenewAndReturn() {
		// The loan belongs to library 4 while library 1 stays selected; renewing still works
		// because the request sends the card that made the loan.
		loan("T000010", boundCard(), 4, "2099-02-01");
		// Every field the detail screen shows comes from these extras and nothing is loaded for
		// display. Only barcode and the bound card reach the server.
		Intent open = new Intent().putExtra("id", "3").putExtra("barcode", "T000010").putExtra("bookName", "史记")
				.putExtra("author", "司马迁").putExtra("img", "").putExtra("publi_house", "中华书局").putExtra("num", "1")
				.putExtra("return_time", "2099-02-01");
		LibraryMyBorrowBookDetailActivity d = Robolectric.buildActivity(LibraryMyBorrowBookDetailActivity.class, open).setup().get();
		assertEquals("史记", text(d, R.id.activity_my_borrow_book_detail_tv_name));
		// renewing sends the current card, which borrowed this copy
		d.findViewById(R.id.activity_activity_my_borrow_book_detail_tv_renew).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("续借成功"));
		d.findViewById(R.id.activity_activity_my_borrow_book_detail_tv_retun).performClick();
		waitToast("还书成功");
		// Returning the book sets the copy back to available, undoing the borrowed state that loan
		// wrote.
		assertEquals("available", state("T000010"));
	}

	@Test
	public void job24DeviceBooks() {
		MobileLibraryListActivity a = Robolectric.buildActivity(MobileLibraryListActivity.class).setup().get();
		ListView devices = a.findViewById(R.id.fragment_mobile_lib_list_lv);
		waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 2);
		// the map tab: both devices as markers; the info area opens the first device
		a.findViewById(R.id.activity_mobile_lib_list_tv_map).performClick();
		// The map view exists only after the map tab is shown, so the wait checks it is not null
		// before counting one marker per device.
		waitFor(() -> a.findViewById(R.id.fragment_mobile_lib_list_map) != null
				&& ((MapView) a.findViewById(R.id.fragment_mobile_lib_list_map)).getMap().getOverlays().size() == 2);
		assertEquals("体育路自助借还机", text(a, R.id.fragment_mobile_lib_list_map_tv_name));
		// tapping the second marker shows its address and makes the info area open that device
		BaiduMap map = ((MapView) a.findViewById(R.id.fragment_mobile_lib_list_map)).getMap();
		Marker second = (Marker) map.getOverlays().get(1);
		// clickMarker must report the tap as handled. The info window then shows a TextView whose
		// text is the marker's title.
		assertTrue(map.clickMarker(second));
		assertEquals(second.getTitle(), ((TextView) map.getInfoWindow().getView()).getText().toString());
		a.findViewById(R.id.fragment_mobile_lib_list_map_rel).performClick();
		assertEquals("软件园自助借还机", text(a, R.id.fragment_mobile_lib_list_map_tv_name));
		// The info area opens the device that was last tapped, so the started intent carries the
		// second device's id.
		assertEquals("XM-002", from(a).getStringExtra("deviceId"));
		// A tap on the map, even at the marker's own position, closes the info window.
		map.clickMap(second.getPosition());
		assertNull(map.getInfoWindow());

		a.findViewById(R.id.activity_mobile_lib_list_tv_list).performClick();
		// Back on the list tab, position 0 opens the first device.
		devices.performItemClick(null, 0, 0);
		Intent device = from(a);
		assertEquals("XM-001", device.getStringExtra("deviceId"));

		MobileLibraryActivity m = Robolectric.buildActivity(MobileLibraryActivity.class, device).setup().get();
		GridView types = m.findViewById(R.id.library_sort_gv);
		waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
		int literature = -1;
		// Every grid cell is inflated to find the one reading "文学". When more than one cell
		// matches, the last index wins; if none matches, literature stays -1.
		for (int k = 0; k < types.getAdapter().getCount(); k++) {
			View cell = types.getAdapter().getView(k, null, types);
			if (withText(cell, "文学") != null) {
				literature = k;
			}
		}
		types.performItemClick(null, literature, literature);
		Intent books = from(m);
		// The category is passed to the book list as a single letter, and "I" is the one the
		// literature cell must send.
		assertEquals("I", books.getStringExtra("letter"));

		MobileLibraryBookListActivity b = Robolectric.buildActivity(MobileLibraryBookListActivity.class, books).setup().get();
		waitFor(() -> rows(list(b)) >= 1);
		clickRow(list(b), 0);
		Intent detail = from(b);
		assertEquals(LibraryBookOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("XM-001", detail.getStringExtra("deviceid"));
		// Both the intent and the store must name the first device, so a book found under a device
		// is a copy standing in that device.
		assertEquals("XM-001", find("item", "itemid", detail.getStringExtra("itemid")).get("deviceid"));
	}

	@Test
	public void job25NoticesAndExhibitionShare() throws Exception {
		LibraryNewsActivity news = Robolectric.buildActivity(LibraryNewsActivity.class).setup().get();
		waitFor(() -> rows(list(news)) == 2);
		clickRow(list(news), 0);
		Intent open = from(news);
		LibraryNewsDetailActivity detail = Robolectric.buildActivity(LibraryNewsDetailActivity.class, open).setup().get();
		// The detail screen loads its page into a WebView, and fetch reads that same URL again to
		// check the notice text is served.
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("春节期间开放时间调整"));

		news.findViewById(R.id.activity_lib_news_tv_show).performClick();
		// The show tab replaces the list's content, and exactly one row is expected there.
		waitFor(() -> rows(list(news)) == 1);
		clickRow(list(news), 0);
		LibraryNewsShowDetailActivity s = Robolectric.buildActivity(LibraryNewsShowDetailActivity.class, from(news)).setup().get();
		s.findViewById(R.id.activity_top_lin_right).performClick();
		popup().findViewById(R.id.share_pop_window_tv_2).performClick();
		assertEquals("闽南古籍展", ShareAction.lastShared.getText());
		// The shared target URL is fetched to prove it leads to the exhibition text, not only that
		// a link was set.
		assertTrue(fetch(ShareAction.lastShared.getTargetUrl()).contains("展出馆藏明清古籍"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享成功啦"));
	}

	@Test
	public void job26DigitalResources() {
		LibraryRoomActivity a = Robolectric.buildActivity(LibraryRoomActivity.class).setup().get();
		// Three rows are expected, and the first one opens the detail with its title and the URL
		// passed along.
		waitFor(() -> rows(list(a)) == 3);
		clickRow(list(a), 0);
		Intent open = from(a);
		assertEquals("中国知网", open.getStringExtra("title"));
		LibraryRoomDetailActivity d = Robolectric.buildActivity(LibraryRoomDetailActivity.class, open).setup().get();
		assertEquals("http://www.library.example/stack/cnki",
				shadowOf((android.webkit.WebView) d.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl());
	}

	@Test
	public void job27BranchesOnMap() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		nav.findViewById(R.id.activity_navigate_tv_lib_guide).performClick();
		Intent open = from(nav);
		PoiSearchDemo map = Robolectric.buildActivity(PoiSearchDemo.class, open).setup().get();
		MapView view = map.findViewById(R.id.map);
		// Three markers, one per branch, must appear before the name label is checked; the label
		// shows library 1's name, which atLibraryOne selected.
		waitFor(() -> view.getMap().getOverlays().size() == 3);
		assertEquals("厦门市图书馆", text(map, R.id.map_tv_name));
	}

	@Test
	public void job27BranchListOpensAgainAfterClosingIt() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		nav.findViewById(R.id.activity_navigate_tv_lib_guide).performClick();
		PoiSearchDemo map = Robolectric.buildActivity(PoiSearchDemo.class, from(nav)).setup().get();
		MapView view = map.findViewById(R.id.map);
		waitFor(() -> view.getMap().getOverlays().size() == 3);
		// the list label toggles: open, close, then open again
		click(map, R.id.map_tv_list);
		click(map, R.id.map_tv_list);
		click(map, R.id.map_tv_list);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void job28ReaderGuideAndFeedback() throws Exception {
		loggedInMember();
		// library 4 is chosen after login, so the guide page loaded is that library's page.
		SharedPreUtils.putString("library_id", "4");
		ReaderGuideActivity g = Robolectric.buildActivity(ReaderGuideActivity.class).setup().get();
		String url = shadowOf((android.webkit.WebView) g.findViewById(R.id.activity_reader_guide_web)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("福州市图书馆开放时间"));
		g.findViewById(R.id.activity_reader_guide_tv_feedback).performClick();
		Intent open = from(g);
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
		// An empty submission shows a toast and sends nothing; the text is set only after that
		// check.
		f.findViewById(R.id.activity_feedback_edt_commit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.activity_feedback_edt_content)).setText("希望延长开放时间");
		f.findViewById(R.id.activity_feedback_edt_commit).performClick();
		waitToast("感谢您的反馈");
		// The stored row must hold the exact text typed, which proves the second click reached the
		// server.
		assertNotNull(find("feedback", "content", "希望延长开放时间"));
	}

	@Test
	public void borrowingRulesNeedAnApprovedCardAndAFreeCopy() {
		// a card still under review cannot borrow: the scan screen shows the server's refusal
		String mcNm = boundCard();
		synchronized (store) {
			// Moving the card back to isSh 1 makes the server refuse the loan while the app still
			// sees a bound card.
			store.find("libraryCard", "mcNm", mcNm).put("isSh", 1);
		}
		Intent scan = new Intent().putExtra("barcode", "T000009");
		SharedPreUtils.putString("library_id", "4");
		// library 4 is selected before the screen is built because this copy is looked up in that
		// library.
		LibraryBookScanDetailActivity s = Robolectric.buildActivity(LibraryBookScanDetailActivity.class, scan).setup().get();
		waitFor(() -> "红楼梦".equals(text(s, R.id.activity_book_scan_detail_tv_name)));
		s.findViewById(R.id.activity_activity_book_scan_detail_tv_borrow).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "借书证尚未审核通过".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// After the refusal the copy is still available, so nothing was borrowed.
		assertEquals("available", state("T000009"));

		// an unknown barcode: the lookup's message
		LibraryBookScanDetailActivity none = Robolectric.buildActivity(LibraryBookScanDetailActivity.class,
				new Intent().putExtra("barcode", "X999")).setup().get();
		// The toast has to name the unknown barcode, which shows it repeats the lookup's message.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("X999"));

		// no bound card at all: the card dialog, no request
		SharedPreUtils.putString("readId", "");
		// The first scan screen s is reused, and its book is still shown. The dialog appears at
		// once, with no wait, because no request is sent.
		s.findViewById(R.id.activity_activity_book_scan_detail_tv_borrow).performClick();
		assertEquals("您还没有借书证，是否去办理？", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}
}
