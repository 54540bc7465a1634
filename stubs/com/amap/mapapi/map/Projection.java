/*
 * Stand-in for the AMap SDK's projection: between map points and the pixels of a MapView.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		return mapView.pixelOf(point.getLatitudeE6(), point.getLongitudeE6(), out);
	}
}
