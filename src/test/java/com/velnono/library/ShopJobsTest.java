package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.bookcity.BookCityMoreActivity;
import com.velnono.library.activity.detail.BookCityBookDetailActivity;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Issue 10: the book city and shopping jobs (35-45). */
public class ShopJobsTest extends AppTestBase {

	@Test
	public void browseBookCityOpenMoreAndDetail() {
		Map<String, Object> me = loggedInMember();
		SharedPreUtils.putString("library_id", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttom_bar_news).performClick();
		waitFor(() -> main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell) != null
				&& ((GridView) main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell)).getAdapter() != null);
		GridView best = main.findViewById(R.id.fragment_book_city_layout_paper_gv_best_sell);
		assertEquals(2, best.getAdapter().getCount());
		View cell = best.getAdapter().getView(0, null, best);
		assertEquals("围城", ((TextView) cell.findViewById(R.id.my_gridview_listview_tv)).getText().toString());
		cell.findViewById(R.id.my_gridview_listview_iv).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookCityBookDetailActivity.class.getName(), detail.getComponent().getClassName());

		main.findViewById(R.id.fragment_book_city_layout_paper_tv_view_best_sell).performClick();
		BookCityMoreActivity more = Robolectric.buildActivity(BookCityMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((ChiPullToRefreshListView) more.findViewById(R.id.pull_to_fresh)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("重磅推荐", ((TextView) more.findViewById(R.id.activity_top_tv_title)).getText().toString());

		BookCityBookDetailActivity book = Robolectric.buildActivity(BookCityBookDetailActivity.class, detail).setup().get();
		TextView name = book.findViewById(R.id.activity_book_detail_bookcity_tv_name);
		waitFor(() -> "围城".equals(name.getText().toString()));
		assertEquals("￥32.0", ((TextView) book.findViewById(R.id.activity_book_detail_bookcity_tv_price)).getText().toString());
		assertEquals("鹭岛书店", ((TextView) book.findViewById(R.id.activity_book_detail_bookcity_tv_seller)).getText().toString());
		TextView zan = book.findViewById(R.id.book_detail_bar_zan);
		zan.performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", zan.getText().toString());
		assertNotNull(store.find("bookPraise", "bookId", 6, "memberId", me.get("id")));
	}
}
