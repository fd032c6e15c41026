/*
 * Stand-in for the Baidu map SDK's MapView (no map tiles are drawn here): a plain ViewGroup the
 * layouts can hold, owning one BaiduMap. Like the SDK's view it carries a built-in ZoomControls
 * child, which the app looks up and hides.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ZoomControls;

public class MapView extends android.view.ViewGroup {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
