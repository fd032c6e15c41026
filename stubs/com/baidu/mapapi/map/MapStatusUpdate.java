/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of map status (a new status, or a
 * zoom step) that BaiduMap.setMapStatus applies, within the map's zoom range.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final float zoomStep;

	MapStatusUpdate(MapStatus status, float zoomStep) {
		this.status = status;
		this.zoomStep = zoomStep;
	}

	MapStatus applyTo(MapStatus current) {
		float zoom = status != null ? status.zoom : current.zoom + zoomStep;
		return new MapStatus(Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom)));
	}
}
