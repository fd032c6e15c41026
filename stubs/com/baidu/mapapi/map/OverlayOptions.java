/*
 * Stand-in for the Baidu map SDK's OverlayOptions: what the app hands to BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Builds the overlay that BaiduMap keeps for these options. */
	abstract Overlay newOverlay();
}
