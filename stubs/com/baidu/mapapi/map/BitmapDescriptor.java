/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon (nothing is drawn here).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}

	public void recycle() {
	}
}
