/*
 * Walks the app's first-run path under Robolectric against the replacement server that AppTestBase
 * starts, and prints the visible text of each screen instead of asserting anything. Each screen is
 * built from the Intent the screen before it started, so the steps must run in order: splash,
 * guide, city choice, library choice, then the four tabs of the main screen. waitFor pumps the
 * main looper until server replies have been handled. show idles the looper and then prints the
 * window through the recursive texts walk.
 */
package com.velnono.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.library.activity.GuidActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.SplashActivity;
import com.velnono.library.activity.guide.CityLocationActivity;
import com.velnono.library.activity.guide.LibraryGuide;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.util.SharedPreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Not a test: the README's start command (mvn -B test -Dtest=AppStart, left out of the normal
 * run). Starts the backend replacement, launches the app from its launcher activity under
 * Robolectric and goes the first-run way a user goes, printing what each screen shows.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		System.out.println("backend replacement: " + server.url());
		Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// The splash screen is treated as answered once the "versions" preference is non-empty,
		// and only then is the looper clock moved on.
		waitFor(() -> !SharedPreUtils.getString("versions").isEmpty());
		// Advances the main looper's clock by 1.6 seconds so that messages the splash posted for
		// later run; the guide Intent read below is expected to be queued by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

		GuidActivity guide = (GuidActivity) show(Robolectric.buildActivity(GuidActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get());
		ViewPager pager = guide.findViewById(R.id.vp_guid);
		// Jumps straight to the last page, so with 3 pages the pager shows item 2.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  " + pager.getAdapter().getCount() + " guide pages; the last shows: " + texts(pager));
		// Clicks the first view whose text equals this label exactly; a missing label gives null
		// and the click throws.
		StartJobsTest.withText(pager, "立即体验").performClick();
		// The three screens below are built from these three Intents taken off the guide in turn.
		Intent city = shadowOf(guide).getNextStartedActivity();
		Intent library = shadowOf(guide).getNextStartedActivity();
		Intent main = shadowOf(guide).getNextStartedActivity();

		Activity cities = Robolectric.buildActivity(CityLocationActivity.class, city).setup().get();
		ListView hot = cities.findViewById(R.id.activity_city_location_lv_hotcity);
		// The city screen is built first and shown only after its hot-city list has rows, so the
		// printout includes them.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		show(cities);
		hot.performItemClick(null, 0, 0);
		System.out.println("  chose city " + SharedPreUtils.getString("local_city"));

		Activity libraries = Robolectric.buildActivity(LibraryGuide.class, library).setup().get();
		ListView rows = ((ChiPullToRefreshListView) libraries.findViewById(R.id.pull_to_fresh)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()
				+ rows.getFooterViewsCount());
		show(libraries);
		// Position 0 is the list's header row, so position 1 is the first library.
		rows.performItemClick(null, 1, 1);
		System.out.println("  chose library " + SharedPreUtils.getString("library_name"));

		Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		int[] tabs = { R.id.buttom_bar_home, R.id.buttom_bar_news, R.id.buttom_bar_lib, R.id.buttom_bar_mine };
		for (int tab : tabs) {
			home.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The condition is always true, so this only pumps the main looper once more before
			// the tab is printed.
			waitFor(() -> true);
			show(home);
		}
	}

	private static Activity show(Activity activity) {
		// Idling first lets pending layout and posted work run, so the printed text is current.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts(activity.getWindow().getDecorView()));
		return activity;
	}

	/** The texts a user sees on a view, in screen order; lists give their row count. */
	private static String texts(View v) {
		// A null or non-visible view adds nothing and ends the recursion, so the children of a
		// hidden group are skipped as well.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		// Only non-empty texts are added, each followed by " | "; a title "A" over a button "B"
		// gives "A | B | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(" | ");
		}
		// Adapter views add their item count. Because they are also ViewGroups, the rows already
		// laid out are then walked like any other children.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			out.append("(list of ").append(((AdapterView<?>) v).getAdapter().getCount()).append(") ");
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				out.append(texts(((ViewGroup) v).getChildAt(k)));
			}
		}
		return out.toString();
	}
}
