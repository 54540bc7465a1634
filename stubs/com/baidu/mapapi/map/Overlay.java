/*
 * Stand-in for the Baidu map SDK's overlay: something a MapView draws over its background and
 * offers taps to.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	/** Draws this overlay on the map's canvas. */
	protected abstract void draw(Canvas canvas, MapView mapView);

	/** A tap at this point; true when taken. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
