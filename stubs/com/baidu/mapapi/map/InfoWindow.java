/*
 * Stand-in for the Baidu map SDK's InfoWindow: a view shown above a map position, y offset in
 * pixels; BaiduMap.showInfoWindow keeps the one shown.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View view;
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	/** Test-facing: the view the window shows. */
	public View getView() {
		return view;
	}

	/** Test-facing: the map position the window is shown at. */
	public LatLng getPosition() {
		return position;
	}
}
