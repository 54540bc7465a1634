/*
 * Stand-in for the AMap SDK's map controller: it moves and zooms its MapView.
 */
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6(), true);
	}

	/** Kept within the map's zoom levels; returns the level set. */
	public int setZoom(int zoom) {
		return mapView.zoomTo(zoom);
	}
}
