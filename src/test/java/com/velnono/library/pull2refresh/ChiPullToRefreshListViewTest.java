package com.velnono.library.pull2refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnono.library.view.sortlistview.CharacterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** The pull-to-refresh list: refresh/load-more calls, header offset, completion. */
@RunWith(RobolectricTestRunner.class)
public class ChiPullToRefreshListViewTest {

	@Test
	public void setRefreshingCallsPullDownOnceAndItemPositionsStartAtOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ChiPullToRefreshListView lv = new ChiPullToRefreshListView(activity, null);
		activity.setContentView(lv);
		final int[] calls = new int[2];
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[0]++;
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("now");
				lv.setRefreshing(); // as the screens' loadData does: no second call
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[1]++;
			}
		});
		lv.setRefreshing();
		assertTrue(lv.isRefreshing());
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[0]);
		lv.onRefreshComplete();
		assertFalse(lv.isRefreshing());

		final ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, list));
		final String[] clicked = new String[1];
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = list.get(position - 1);
			}
		});
		ListView inner = lv.getRefreshableView();
		assertEquals(5, inner.getCount()); // header + 3 + footer
		inner.performItemClick(null, 1, 1);
		assertEquals("a", clicked[0]);

		// load more only when the mode allows it
		lv.loadMoreIfAllowed();
		ShadowLooper.idleMainLooper();
		assertEquals(0, calls[1]);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.loadMoreIfAllowed();
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[1]);
		lv.setRefreshing(); // while loading more: no pull-down
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls[0]);
		lv.onRefreshComplete();
	}

	@Test
	public void characterParserGivesPinyin() {
		assertEquals("xiamen", CharacterParser.getInstance().getSelling("厦门"));
		assertEquals("beijing", CharacterParser.getInstance().getSelling("北京"));
	}
}
