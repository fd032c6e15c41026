/*
 * Stand-in for the Baidu map SDK's Marker: a marker overlay with the position, title and extra
 * Bundle of the MarkerOptions it was added with.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final LatLng position;
	private final String title;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		extraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
