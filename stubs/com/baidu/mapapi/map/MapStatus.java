/*
 * Stand-in for the Baidu map SDK's MapStatus: the map's zoom level (the centre is not kept, as
 * no map is drawn here).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final float zoom;

	MapStatus(float zoom) {
		this.zoom = zoom;
	}

	public static final class Builder {

		private float zoom = BaiduMap.DEFAULT_ZOOM;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder target(LatLng target) {
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom);
		}
	}
}
