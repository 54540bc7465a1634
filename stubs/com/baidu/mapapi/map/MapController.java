/*
 * Stand-in for the Baidu map SDK's map controller: it moves and zooms its MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point, reporting the move as an animation. */
	public void animateTo(GeoPoint point) {
		mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6(), true);
	}

	/** Kept within the map's zoom levels; returns the level set. */
	public int setZoom(int zoom) {
		return mapView.zoomTo(zoom);
	}
}
