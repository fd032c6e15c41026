/*
 * Stand-in for the Baidu map SDK's InfoWindow: a view to show above a map position, y offset in
 * pixels (no map is drawn here, so it is never shown).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
