package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.velnono.library.activity.GuidActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.SplashActivity;
import com.velnono.library.activity.guide.CityLocationActivity;
import com.velnono.library.activity.guide.LibraryGuide;
import com.velnono.library.activity.guide.LibraryGuideSearchDeatil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch, the first-run guide, choosing the city and the library (jobs 1-3). */
public class StartJobsTest extends AppTestBase {

	@Test
	public void launchShowsGuideOnFirstRunThenMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> !SharedPreUtils.getString("versions").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(GuidActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// the version check stored the start image; the next launch shows it and opens Main
		assertEquals("book/upload/start/start.png", SharedPreUtils.getString("StartImage"));
		SharedPreUtils.putBoolean("has_opened", true);
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideStartOpensMainThenLibraryThenCityPicker() {
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.vp_guid);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		withText(pager, "立即体验").performClick();
		// three screens started (Main, LibraryGuide, then CityLocation on top); the code reuses one
		// Intent object, so the recorded intents all name the last class
		assertEquals(CityLocationActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(shadowOf(guide).getNextStartedActivity());
		assertNotNull(shadowOf(guide).getNextStartedActivity());
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(SharedPreUtils.getBoolean("has_opened", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void chooseCityAreaAndLibrary() {
		// city picker: hot cities and the A-Z list come from the server; tapping one saves it
		CityLocationActivity city = Robolectric.buildActivity(CityLocationActivity.class).setup().get();
		MyListView hot = city.findViewById(R.id.activity_city_location_lv_hotcity);
		MyListView all = city.findViewById(R.id.activity_city_location_lv_content);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2 && all.getAdapter() != null
				&& all.getAdapter().getCount() == 3);
		// A-Z: 福州, 泉州, then 厦门 under its letter X
		View xiamen = rowView(all, 2);
		assertEquals("厦门", text(xiamen, R.id.activity_city_location_listview_tv_name));
		assertEquals("X", text(xiamen, R.id.activity_city_location_listview_tv_letter));
		hot.performItemClick(null, 1, 1);
		assertEquals("福州", SharedPreUtils.getString("local_city"));
		assertTrue(city.isFinishing());

		// library list of that city: the first library becomes current at once
		ActivityController<LibraryGuide> c = Robolectric.buildActivity(LibraryGuide.class).setup();
		LibraryGuide guide = c.get();
		assertEquals("福州", text(guide, R.id.activity_guide_library_tv_left));
		waitFor(() -> "4".equals(SharedPreUtils.getString("library_id")));
		assertEquals("福州市图书馆", SharedPreUtils.getString("library_name"));

		// an area of 福州, then back in Xiamen: the new city lists all its libraries
		chooseArea(guide, R.id.activity_guide_library_tv_right, "鼓楼区");
		SharedPreUtils.putString("local_city", "厦门");
		c.pause().resume();
		waitFor(() -> rows(list(guide)) == 3);
		// the area 集美区 leaves one library; tapping it chooses it
		chooseArea(guide, R.id.activity_guide_library_tv_right, "集美区");
		waitFor(() -> "2".equals(SharedPreUtils.getString("library_id")));
		SharedPreUtils.putString("readId", "20240001");
		clickRow(list(guide), 0);
		assertEquals("厦门市图书馆集美分馆", SharedPreUtils.getString("library_name"));
		assertEquals("", SharedPreUtils.getString("readId"));
		assertTrue(guide.isFinishing());

		// the home tab shows the city and the chosen library
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("厦门", text(main, R.id.activity_top_tv_left));
		assertEquals("厦门市图书馆集美分馆", text(main, R.id.activity_top_tv_title));
	}

	private static void chooseArea(Activity a, int opener, String area) {
		click(a, opener);
		ListView areas = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_area_lv);
		waitFor(() -> areas.getAdapter().getCount() > 0);
		for (int k = 0; k < areas.getAdapter().getCount(); k++) {
			if (area.equals(areas.getAdapter().getItem(k))) {
				rowView(areas, k).findViewById(R.id.dialog_area_listview_rb).performClick();
			}
		}
	}

	@Test
	public void mainShowsOneTabAfterRecreate() {
		SharedPreUtils.putString("library_id", "1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.buttom_bar_mine);
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// the restored tabs are reused: one view per opened tab, only the home tab shown
		ViewGroup container = c.get().findViewById(R.id.container);
		int shown = 0;
		for (int k = 0; k < container.getChildCount(); k++) {
			shown += container.getChildAt(k).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, container.getChildCount());
		assertEquals(1, shown);
	}

	@Test
	public void searchLibraryByKeyword() {
		LibraryGuide guide = Robolectric.buildActivity(LibraryGuide.class).setup().get();
		click(guide, R.id.search_bar_iv_search);
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertNull(from(guide));

		((EditText) guide.findViewById(R.id.search_bar_edt_title)).setText("湖里");
		click(guide, R.id.search_bar_iv_search);
		Intent sent = from(guide);
		assertEquals("湖里", sent.getStringExtra("keyword"));
		assertEquals("厦门", sent.getStringExtra("city"));

		LibraryGuideSearchDeatil search = Robolectric.buildActivity(LibraryGuideSearchDeatil.class, sent).setup().get();
		waitFor(() -> rows(list(search)) > 0);
		// the area picked in the search narrows it; 全部 widens it again
		chooseArea(search, R.id.activity_top_lin_right, "集美区");
		waitFor(() -> rows(list(search)) == 0);
		chooseArea(search, R.id.activity_top_lin_right, "全部");
		waitFor(() -> rows(list(search)) > 0);
		clickRow(list(search), 0);
		assertEquals("3", SharedPreUtils.getString("library_id"));
		assertEquals("厦门市图书馆湖里分馆", SharedPreUtils.getString("library_name"));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("3", shadowOf(search).getResultIntent().getStringExtra("id"));
	}
}
