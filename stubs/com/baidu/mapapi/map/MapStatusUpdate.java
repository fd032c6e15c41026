/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of map status (a new status, or a
 * zoom step) that BaiduMap.setMapStatus applies.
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
		MapStatus next = status != null ? status : new MapStatus(current.zoom + zoomStep, current.target);
		float zoom = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, next.zoom));
		return new MapStatus(zoom, next.target);
	}
}
