/*
 * Stand-in for the Baidu map SDK's InfoWindow: a view to show above a map position, y offset in
 * pixels. BaiduMap keeps the one shown; nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	/** Test-facing: the view the app shows in it. */
	public View getView() {
		return view;
	}
}
