/*
 * Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi.model): a latitude/longitude pair
 * naming a map position (nothing here reads the numbers, as no map is drawn).
 */
package com.baidu.mapapi.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
