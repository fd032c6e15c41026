/*
 * Robolectric tests for the book club, reader pages, the bookcase and bookrooms, messages and
 * subscriptions. Each test seeds rows into the replacement server's store, builds the screen,
 * waits for its server replies, drives clicks and checks both the screen and the store. A screen
 * opened from another is built from the Intent its opener started (from), and that read consumes
 * the Intent, so steps run strictly in order. Titles such as 红楼梦 for book 1 come from the store's
 * preset books, as the asserts show. In the relation table, tp 1 marks a follow and tp 2 a like,
 * as job54 checks.
 */
package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.hyphenate.chat.EMClient;
import com.sydedex.ui.ChatActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.OpenClassActivity;
import com.velnono.library.activity.bookclub.BookCommentDetailActivity;
import com.velnono.library.activity.bookclub.CommentDetailActivity;
import com.velnono.library.activity.bookclub.FansActivity;
import com.velnono.library.activity.bookclub.FocusPersonActivity;
import com.velnono.library.activity.bookclub.MyBookCommentActivity;
import com.velnono.library.activity.bookclub.OtherPersonBookCommentActivity;
import com.velnono.library.activity.bookclub.ThumbPersonActivity;
import com.velnono.library.activity.bookstudy.BookCaseAndRoomActivity;
import com.velnono.library.activity.bookstudy.OthersBookShelfActivity;
import com.velnono.library.activity.detail.BookCityEBookDetailActivity;
import com.velnono.library.activity.detail.LibraryBookDetailActivity;
import com.velnono.library.activity.mine.MyMessageActivity;
import com.velnono.library.activity.mine.MyMessageDetailActivity;
import com.velnono.library.activity.mine.MySubscribeActivity;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.activity.search.LibraryCatalogSearchActivity;
import com.velnono.library.bean.BookRoomBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 51–60 of jobs.md: book club, readers, bookcase and bookrooms, messages, subscriptions. */
public class ClubJobsTest extends AppTestBase {

	private Map<String, Object> reader(String name) {
		// A second member who is not logged in, given a phone number no other test uses; the
		// reader screens read back its name.
		return insert("member", "tel", newTel(), "pwd", "123456", "memberNm", name, "sex", 1, "headPic", "", "isQx", 2, "isTz", 2);
	}

	private static int id(Map<String, Object> row) {
		// Row ids go through Store.i because every comparison in these tests is between ints.
		return Store.i(row.get("id"));
	}

	/** Where the bookcase grid shows its "+" cell (after the books). */
	private static int addCell(GridView grid) {
		// Builds each cell through the adapter in order and returns the first whose add icon is
		// visible, or -1 if there is none (an empty grid included). With three books the "+" cell
		// is at index 3.
		for (int k = 0; k < grid.getAdapter().getCount(); k++) {
			if (rowView(grid, k).findViewById(R.id.item_gridview_book_case_iv_add).getVisibility() == View.VISIBLE) {
				return k;
			}
		}
		return -1;
	}

	/** A status button of the detail screen lit (red) or not. */
	private static boolean lit(Activity a, int id) {
		// Compares the drawable resource the button's background was created from; a button with
		// any other background counts as not lit.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.img_tv_shape_red;
	}

	// ---- jobs ---------------------------------------------------------------------------

	@Test
	public void job51_friendsActivityPraiseAndReply() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> friend = reader("书友甲");
		// The logged-in member follows the friend, so the friend's review appears in the dynamic
		// feed.
		insert("relation", "memberId", id(me), "friendId", id(friend), "tp", 1);
		Map<String, Object> c = insert("comment", "bookId", 1, "memberId", id(friend), "content", "百读不厌", "createtime", Store.now());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		// The test waits for exactly one row, the friend's review of book 1.
		waitFor(() -> list(main) != null && rows(list(main)) == 1);
		ListView lv = list(main);
		View r = rowView(lv, 0);
		assertEquals("书友甲", text(r, R.id.fragment_book_club_book_dynamic_listview_tv_user_name));
		assertEquals("百读不厌", text(r, R.id.fragment_book_club_book_dynamic_listview_tv_content));
		assertEquals("红楼梦", text(r, R.id.fragment_book_club_book_dynamic_listview_tv_book_name));
		r.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_dz).performClick();
		// rowView builds a fresh view from the adapter each time, so the praise count is read
		// again from current data; the view r held above would not update.
		waitFor(() -> "1".equals(text(rowView(list(main), 0), R.id.fragment_book_club_book_dynamic_listview_tv_dz)));
		assertEquals(1, where("praise", "commentId", id(c), "memberId", id(me)).size());

		// clickRow adds the header count, so data row 0 is the review itself.
		clickRow(list(main), 0);
		CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class, from(main)).setup().get();
		click(thread, R.id.activity_comment_detail_iv);
		((EditText) popup().findViewById(R.id.pop_comment_edt)).setText("同感");
		popup().findViewById(R.id.pop_comment_tv).performClick();
		waitToast("回复成功");
		TextView count = thread.findViewById(R.id.activity_comment_detail_tv_content_num);
		waitFor(() -> "对本条评论的回复(1)".equals(count.getText().toString()));
		// The comment was created by this test, so its only reply is the one just sent.
		assertEquals("同感", where("reply", "commentId", id(c)).get(0).get("content"));
	}

	@Test
	public void job52_reviewFeedAndBookReviewPage() {
		loggedInMember();
		Map<String, Object> other = reader("书友乙");
		insert("comment", "bookId", 2, "memberId", id(other), "content", "英雄辈出", "createtime", Store.now());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		// Switches the club tab to its review feed; the wait below holds until the first row names
		// book 2.
		click(main, R.id.fragment_book_club_tv_comment_dynamic);
		waitFor(() -> {
			ListView lv = list(main);
			return lv != null && rows(lv) > 0 && "三国演义".equals(text(rowView(lv, 0), R.id.fragment_book_club_comment_dynamic_listview_tv_name));
		});
		clickRow(list(main), 0);
		BookCommentDetailActivity page = Robolectric.buildActivity(BookCommentDetailActivity.class, from(main)).setup().get();
		// newest first; other tests may have reviewed this book too
		waitFor(() -> rows(list(page)) > 0);
		assertEquals("英雄辈出", text(rowView(list(page), 0), R.id.activity_comment_detail_listview_tv_content));
		// The count is kept so the wait below can require exactly one more row after the new
		// review is posted.
		int before = rows(list(page));
		click(page, R.id.activity_book_comment_detail_iv);
		((EditText) popup().findViewById(R.id.pop_comment_edt)).setText("三分天下");
		popup().findViewById(R.id.pop_comment_tv).performClick();
		waitToast("评论成功");
		waitFor(() -> rows(list(page)) == before + 1);
		assertEquals("三分天下", text(rowView(list(page), 0), R.id.activity_comment_detail_listview_tv_content));
		// the count above the list follows the server's
		assertEquals("共" + where("comment", "bookId", 2).size() + "条评论", text(page, R.id.activity_book_comment_detail_tv_comment_num));
	}

	@Test
	public void job53_readersPageShelvesAndReviews() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> f = reader("书友丙");
		// The two relations make the members follow each other, and the friends badge shows 1.
		insert("relation", "memberId", id(me), "friendId", id(f), "tp", 1);
		insert("relation", "memberId", id(f), "friendId", id(me), "tp", 1);
		Map<String, Object> room = insert("bookroom", "memberId", id(f), "brNm", "经典");
		// Book 1 is in the room 经典 and public; book 6 (below) sits in no room (brId 0), is public
		// and recommended.
		insert("bookshelf", "memberId", id(f), "bookId", 1, "tp", 1, "brId", id(room), "isGk", 1, "isTj", 2);
		insert("bookshelf", "memberId", id(f), "bookId", 6, "tp", 2, "brId", 0, "isGk", 1, "isTj", 1);
		insert("comment", "bookId", 3, "memberId", id(f), "content", "史家绝唱", "createtime", Store.now());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		TextView badge = main.findViewById(R.id.fragment_book_club_tv_friends_num);
		waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		click(main, R.id.fragment_book_club_tv_friends);
		// Opening the friends tab hides the badge at once, without waiting for a reply.
		assertEquals(View.GONE, badge.getVisibility());
		waitFor(() -> list(main) != null && rows(list(main)) == 1);
		assertEquals("书友丙", text(rowView(list(main), 0), R.id.fragment_book_club_friends_tv_name));
		clickRow(list(main), 0);
		// The row click may not queue its Intent right away, so the test waits for one before
		// consuming it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		UserPersonalActivity page = Robolectric.buildActivity(UserPersonalActivity.class, from(main)).setup().get();
		TextView name = page.findViewById(R.id.activity_personal_tv_nickname);
		waitFor(() -> "书友丙".equals(name.getText().toString()) && rows(list(page)) == 1);
		// Both of the friend's books are public, which gives the count "2".
		assertEquals("2", ((TextView) page.findViewById(R.id.activity_personal_tv_collection_book)).getText().toString());
		assertEquals("经典", text(rowView(list(page), 0), R.id.pesonal_listview_tv_name));

		clickRow(list(page), 0);
		OthersBookShelfActivity shelf = Robolectric.buildActivity(OthersBookShelfActivity.class, from(page)).setup().get();
		GridView grid = shelf.findViewById(R.id.activity_others_book_shelf_gv_content);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 1);
		shadowOf(grid).performItemClick(0);
		Intent book = from(shelf);
		assertEquals(LibraryBookDetailActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("id"));

		// after the room, 收藏 shows both collected books (the room's and 围城) and 推荐 shows 围城
		int[] buttons = { R.id.activity_personal_lin_collection_book, R.id.activity_personal_lin_recommend };
		// For k = 0 (collected) the test clicks cell 1, the book after the room's book; for k = 1
		// (recommended) it clicks cell 0, the only recommended book. Both open book 6.
		for (int k = 0; k < 2; k++) {
			click(page, buttons[k]);
			OthersBookShelfActivity books = Robolectric.buildActivity(OthersBookShelfActivity.class, from(page)).setup().get();
			GridView grid2 = books.findViewById(R.id.activity_others_book_shelf_gv_content);
			waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() >= 1);
			shadowOf(grid2).performItemClick(1 - k);
			assertEquals("6", from(books).getStringExtra("id"));
		}

		click(page, R.id.activity_personal_lin_book_comment);
		OtherPersonBookCommentActivity reviews = Robolectric.buildActivity(OtherPersonBookCommentActivity.class, from(page)).setup().get();
		waitFor(() -> rows(list(reviews)) == 1);
		assertEquals("史家绝唱", text(rowView(list(reviews), 0), R.id.activity_book_comment_listview_tv_content));
	}

	@Test
	public void job54_followUnfollowAndLikeReaders() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> f = reader("书友丁");
		Map<String, Object> fan = reader("书友戊");
		// The fan both follows (tp 1) and likes (tp 2) the logged-in member, so the fan appears on
		// the fans and likes lists below.
		insert("relation", "memberId", id(fan), "friendId", id(me), "tp", 1);
		insert("relation", "memberId", id(fan), "friendId", id(me), "tp", 2);

		UserPersonalActivity page = Robolectric.buildActivity(UserPersonalActivity.class,
				new Intent().putExtra("memberId", String.valueOf(id(f)))).setup().get();
		TextView focus = page.findViewById(R.id.activity_personal_tv_focus_1);
		// The button reads 关注 once the page has loaded the not-yet-followed state; clicking it
		// should switch the label to 取消关注.
		waitFor(() -> "关注".equals(focus.getText().toString()));
		focus.performClick();
		waitToast("关注成功");
		waitFor(() -> "取消关注".equals(focus.getText().toString()));
		click(page, R.id.activity_personal_lin_like);
		waitToast("点赞成功");
		assertEquals(1, where("relation", "memberId", id(me), "friendId", id(f), "tp", 2).size());

		FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
		waitFor(() -> rows(list(fans)) == 1);
		assertEquals("书友戊", text(rowView(list(fans), 0), R.id.acticity_fans_listview_tv_name));
		// Following the fan back from the fans list adds a tp 1 relation from the logged-in member
		// to the fan.
		rowView(list(fans), 0).findViewById(R.id.acticity_fans_listview_iv_add).performClick();
		waitToast("关注成功");
		assertEquals(1, where("relation", "memberId", id(me), "friendId", id(fan), "tp", 1).size());

		ThumbPersonActivity likes = Robolectric.buildActivity(ThumbPersonActivity.class).setup().get();
		waitFor(() -> rows(list(likes)) == 1);
		rowView(list(likes), 0).findViewById(R.id.acticity_fans_listview_iv_add).performClick();
		waitToast("点赞成功");
		assertEquals(1, where("relation", "memberId", id(me), "friendId", id(fan), "tp", 2).size());

		FocusPersonActivity follows = Robolectric.buildActivity(FocusPersonActivity.class).setup().get();
		// The follows list now holds f, followed above, and the fan, followed back; the fan is
		// expected first.
		waitFor(() -> rows(list(follows)) == 2);
		assertEquals("书友戊", text(rowView(list(follows), 0), R.id.acticity_fans_listview_tv_name));
		rowView(list(follows), 0).findViewById(R.id.acticity_fans_listview_iv_add).performClick();
		// Unfollowing from the list removes both the row and the tp 1 relation.
		waitToast("已取消关注");
		waitFor(() -> rows(list(follows)) == 1);
		assertTrue(where("relation", "memberId", id(me), "friendId", id(fan), "tp", 1).isEmpty());
	}

	@Test
	public void job55_chatWithReader() throws Exception {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> f = reader("书友己");
		// The chat client needs an account and a login for the logged-in member before the chat
		// screen can send anything.
		EMClient.getInstance().createAccount((String) me.get("tel"), "111111");
		assertTrue(EMClient.getInstance().login((String) me.get("tel"), "111111"));
		UserPersonalActivity page = Robolectric.buildActivity(UserPersonalActivity.class,
				new Intent().putExtra("memberId", String.valueOf(id(f)))).setup().get();
		TextView name = page.findViewById(R.id.activity_personal_tv_nickname);
		waitFor(() -> "书友己".equals(name.getText().toString()));
		click(page, R.id.activity_personal_lin_chat);
		Intent toChat = from(page);
		// The chat screen is addressed by the friend's phone number, not by the member id.
		assertEquals(f.get("tel"), toChat.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("书友己", ((TextView) chat.findViewById(R.id.activity_top_tv_title)).getText().toString());
		((EditText) chat.findViewById(R.id.activity_chat_edt_content)).setText("你好，借本书");
		click(chat, R.id.activity_chat_btn_send);
		ListView lv = chat.findViewById(R.id.activity_chat_lv);
		assertEquals(1, lv.getAdapter().getCount());
		// Each sent message becomes one list item whose view is a plain TextView.
		assertEquals("你好，借本书", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
	}

	@Test
	public void job56_myOwnReviews() {
		Map<String, Object> me = loggedInMember();
		insert("comment", "bookId", 7, "memberId", id(me), "content", "平凡而伟大", "createtime", Store.now());
		MyBookCommentActivity a = Robolectric.buildActivity(MyBookCommentActivity.class).setup().get();
		waitFor(() -> rows(list(a)) == 1);
		View r = rowView(list(a), 0);
		// Only the end of the text is checked; the shown content may carry more before the review
		// text.
		assertTrue(text(r, R.id.activity_book_comment_listview_tv_content).endsWith("平凡而伟大"));
		assertEquals("平凡的世界", text(r, R.id.activity_book_comment_listview_tv_book_name));
		clickRow(list(a), 0);
		Intent detail = from(a);
		assertEquals(LibraryBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id extra is read through getExtras() so the check holds whatever type the extra was
		// put as.
		assertEquals("7", String.valueOf(detail.getExtras().get("id")));
	}

	@Test
	public void job57_manageBookcase() {
		Map<String, Object> me = loggedInMember();
		// Three private, unrecommended shelf rows, one for each tp 1, 2 and 3; the grid shows them
		// in cells 0 to 2.
		Map<String, Object> a1 = insert("bookshelf", "memberId", id(me), "bookId", 1, "tp", 1, "brId", 0, "isGk", 2, "isTj", 2);
		Map<String, Object> a2 = insert("bookshelf", "memberId", id(me), "bookId", 6, "tp", 2, "brId", 0, "isGk", 2, "isTj", 2);
		Map<String, Object> a3 = insert("bookshelf", "memberId", id(me), "bookId", 10, "tp", 3, "brId", 0, "isGk", 2, "isTj", 2);
		Map<String, Object> room = insert("bookroom", "memberId", id(me), "brNm", "小说");

		BookCaseAndRoomActivity a = Robolectric.buildActivity(BookCaseAndRoomActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.book_case_fragment_gv_content);
		waitFor(() -> grid.getAdapter() != null && addCell(grid) == 3); // three books, then the "+" cell

		// open the library book: its detail screen makes it public, then recommended
		shadowOf(grid).performItemClick(0);
		Intent open = from(a);
		assertEquals(LibraryBookDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen's type extra matches the tp of the shelf row, 1 for a1.
		assertEquals(1, open.getIntExtra("type", -1));
		LibraryBookDetailActivity detail = Robolectric.buildActivity(LibraryBookDetailActivity.class, open).setup().get();
		click(detail, R.id.book_detail_bar_tv_collection);
		waitFor(() -> lit(detail, R.id.book_detail_bar_tv_collection));
		click(detail, R.id.book_detail_bar_tv_tuijian);
		waitFor(() -> lit(detail, R.id.book_detail_bar_tv_tuijian));
		// a1 is checked again after the screen's requests, and the test expects it to carry the
		// server's updates.
		assertEquals(1, Store.i(a1.get("isGk")));
		assertEquals(1, Store.i(a1.get("isTj")));
		// its Douban tab shows the reviews of the ISBN the detail reply names
		click(detail, R.id.book_detail_bar_comment);
		waitFor(() -> {
			// The reviews live in the fragment tagged "1"; its list is looked up on each pass
			// because the fragment's view may not exist yet.
			ListView reviews = detail.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.fragment_book_detail_comment_lv);
			return reviews.getAdapter() != null && reviews.getAdapter().getCount() == 2;
		});

		// the e-book's detail screen collects it too
		shadowOf(grid).performItemClick(2);
		BookCityEBookDetailActivity ebook = Robolectric.buildActivity(BookCityEBookDetailActivity.class, from(a)).setup().get();
		click(ebook, R.id.book_detail_bar_tv_collection);
		waitFor(() -> lit(ebook, R.id.book_detail_bar_tv_collection));
		assertEquals(1, Store.i(a3.get("isGk")));

		// edit: delete one book, move another into a room
		click(a, R.id.activity_top_lin_right);
		shadowOf(grid).performItemClick(2);
		click(a, R.id.book_case_fragment_btn_delete);
		confirm();
		waitFor(() -> addCell(grid) == 2);
		assertTrue(where("bookshelf", "id", id(a3)).isEmpty());

		click(a, R.id.activity_top_lin_right);
		// Selecting cell 1 (a2) and moving it to room cell 0, the only room, should set a2's brId
		// to that room.
		shadowOf(grid).performItemClick(1);
		click(a, R.id.book_case_fragment_btn_move);
		GridView rooms = popup().findViewById(R.id.pop_book_room_gv_room);
		waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		shadowOf(rooms).performItemClick(0);
		waitToast("已移入小说");
		assertEquals(id(room), Store.i(a2.get("brId")));

		// add: the "+" cell leads to the library tab; a book's detail screen puts it on the shelf
		rowView(grid, 2).findViewById(R.id.item_gridview_book_case_iv_add).performClick();
		// The first option of the "+" popup starts the main screen on tab index 0; the test then
		// opens book 4's detail directly.
		popup().findViewById(R.id.photo_pop_window_tv_1).performClick();
		Intent toLibrary = from(a);
		assertEquals(MainActivity.class.getName(), toLibrary.getComponent().getClassName());
		assertEquals(0, toLibrary.getIntExtra("index", -1));
		LibraryBookDetailActivity book = Robolectric.buildActivity(LibraryBookDetailActivity.class,
				new Intent().putExtra("id", "4")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(book, R.id.book_detail_bar_like);
		waitToast("已加入书架");
		// The shelf button adds a tp 1 row that is not yet public (isGk 2).
		assertEquals(1, where("bookshelf", "memberId", id(me), "bookId", 4, "tp", 1, "isGk", 2).size());
	}

	@Test
	public void job58_manageBookrooms() {
		Map<String, Object> me = loggedInMember();
		BookCaseAndRoomActivity a = Robolectric.buildActivity(BookCaseAndRoomActivity.class).setup().get();
		click(a, R.id.activity_book_case_and_room_tv_room);
		// Idling lets the tab switch finish before the room fragment's grid is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = a.findViewById(R.id.book_room_fragment_gv_content);
		waitFor(() -> grid.getAdapter() != null);
		shadowOf(grid).performItemClick(0); // the "create" cell
		((EditText) popup().findViewById(R.id.pop_create_book_room_et_name)).setText("历史");
		popup().findViewById(R.id.pop_create_book_room_tv_ensure).performClick();
		waitToast("创建成功");
		Map<String, Object> room = find("bookroom", "memberId", id(me), "brNm", "历史");
		assertNotNull(room);
		// Book 3 is put into the new room straight through the store, so only a reload of the
		// screen will show it.
		insert("bookshelf", "memberId", id(me), "bookId", 3, "tp", 1, "brId", id(room), "isGk", 2, "isTj", 2);

		// Leaving and re-entering the room tab reloads the grid, which is expected to show 历史 in
		// cell 0 holding one book.
		click(a, R.id.activity_book_case_and_room_tv_case);
		click(a, R.id.activity_book_case_and_room_tv_room);
		// A count of at least 2 covers the new room plus the "create" cell that is now after it.
		waitFor(() -> grid.getAdapter().getCount() >= 2 && "历史".equals(text(rowView(grid, 0), R.id.item_gridview_book_room_tv_name))
				&& ((BookRoomBean) grid.getAdapter().getItem(0)).getBookList().size() == 1);
		shadowOf(grid).performItemClick(0);
		GridView books = popup().findViewById(R.id.pop_book_room_books_gv_content);
		assertEquals("历史", ((TextView) popup().findViewById(R.id.pop_book_room_books_tv_name)).getText().toString());
		shadowOf(books).performItemClick(0);
		assertEquals("3", from(a).getStringExtra("id"));

		click(a, R.id.activity_top_lin_right);
		// In edit mode cell 0 selects the room; deleting it leaves its book on the shelf with brId
		// back to 0.
		shadowOf(grid).performItemClick(0);
		click(a, R.id.book_room_fragment_btn_delete);
		confirm();
		waitToast("删除成功");
		assertTrue(where("bookroom", "memberId", id(me)).isEmpty());
		assertEquals(0, Store.i(where("bookshelf", "memberId", id(me)).get(0).get("brId")));
	}

	@Test
	public void job59_readMyMessages() throws Exception {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> msg = insert("message", "memberId", id(me), "title", "订单已发货", "content", "您的书已发出",
				"createtime", Store.now());
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// At least two rows are expected: the message inserted here, first, and at least one more.
		waitFor(() -> rows(list(a)) >= 2);
		clickRow(list(a), 0);
		Intent open = from(a);
		assertEquals(String.valueOf(id(msg)), open.getStringExtra("id"));
		MyMessageDetailActivity detail = Robolectric.buildActivity(MyMessageDetailActivity.class, open).setup().get();
		// The detail screen loads a URL into a WebView; the test fetches that URL from the
		// replacement server and checks the page holds the message title and content.
		String page = fetch(shadowOf((WebView) detail.findViewById(R.id.activity_library_card_note_web)).getLastLoadedUrl());
		assertTrue(page.contains("订单已发货") && page.contains("您的书已发出"));
	}

	@Test
	public void job60_subscriptionSearch() {
		loggedInMember();
		MySubscribeActivity a = Robolectric.buildActivity(MySubscribeActivity.class).setup().get();
		click(a, R.id.search_bar_iv_search);
		// Searching with an empty keyword is expected to show a toast instead of a list.
		waitToast("请输入关键字");
		((EditText) a.findViewById(R.id.search_bar_edt_title)).setText("红楼");
		click(a, R.id.search_bar_iv_search);
		waitFor(() -> rows(list(a)) == 1);
		View r = rowView(list(a), 0);
		assertEquals("红楼梦", text(r, R.id.book_listview_tv_name));
		clickRow(list(a), 0);
		Intent detail = from(a);
		assertEquals(LibraryBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("红楼梦", detail.getStringExtra("title"));
		// The row's cancel button starts the catalog search screen, whose order button should
		// bring up a dialog.
		r.findViewById(R.id.book_listview_tv_cancle).performClick();
		Intent record = from(a);
		assertEquals(LibraryCatalogSearchActivity.class.getName(), record.getComponent().getClassName());
		LibraryCatalogSearchActivity c = Robolectric.buildActivity(LibraryCatalogSearchActivity.class, record).setup().get();
		click(c, R.id.activity_library_collection_order);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		OpenClassActivity open = Robolectric.buildActivity(OpenClassActivity.class, new Intent()).setup().get();
		// OpenClassActivity is expected to have rows right after setup, without waiting.
		assertTrue(rows(list(open)) > 0);
		// a pull to refresh ends, so the next one can start
		ChiPullToRefreshListView pull = open.findViewById(R.id.pull_to_fresh);
		pull.setRefreshing();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pull.isRefreshing());
		clickRow(list(open), 0);
		assertEquals(LibraryBookDetailActivity.class.getName(), from(open).getComponent().getClassName());
	}

	@Test
	public void rules_emptyChoicesRepeatLikesAndLoggedOutLists() {
		Map<String, Object> me = loggedInMember();
		Map<String, Object> f = reader("书友庚");
		insert("relation", "memberId", id(me), "friendId", id(f), "tp", 2);
		BookCaseAndRoomActivity a = Robolectric.buildActivity(BookCaseAndRoomActivity.class).setup().get();
		// Edit mode with nothing selected: both delete and move should show the toast 请选择书本.
		click(a, R.id.activity_top_lin_right);
		click(a, R.id.book_case_fragment_btn_delete);
		waitToast("请选择书本");
		// Clearing the toasts means the second wait can only pass on a new toast with the same
		// text.
		ShadowToast.reset();
		click(a, R.id.book_case_fragment_btn_move);
		waitToast("请选择书本");
		// Leaves edit mode before switching to the room tab.
		click(a, R.id.activity_top_lin_right);
		click(a, R.id.activity_book_case_and_room_tv_room);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = a.findViewById(R.id.book_room_fragment_gv_content);
		waitFor(() -> grid.getAdapter() != null);
		shadowOf(grid).performItemClick(0);
		// Confirming with no name entered should give a toast and create no room.
		popup().findViewById(R.id.pop_create_book_room_tv_ensure).performClick();
		waitToast("请输入分类名称");
		assertTrue(where("bookroom", "memberId", id(me)).isEmpty());

		UserPersonalActivity page = Robolectric.buildActivity(UserPersonalActivity.class,
				new Intent().putExtra("memberId", String.valueOf(id(f)))).setup().get();
		waitFor(() -> "书友庚".equals(((TextView) page.findViewById(R.id.activity_personal_tv_nickname)).getText().toString()));
		// The like relation was seeded above, so a repeat like is refused and still only one tp 2
		// relation exists.
		click(page, R.id.activity_personal_lin_like);
		waitToast("您已赞过该书友");
		assertEquals(1, where("relation", "memberId", id(me), "friendId", id(f), "tp", 2).size());

		// With the stored token cleared, the fans screen is expected to show the expired-login
		// toast, start the login screen and keep its list empty.
		SharedPreUtils.putString("share_token", "");
		FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
		waitToast("登录已失效，请重新登录");
		assertEquals("com.velnono.library.activity.LoginActivity", from(fans).getComponent().getClassName());
		assertEquals(0, rows(list(fans)));
	}
}
