/*
 * Stand-in for the AMap SDK's overlay: something a MapView draws over its background and offers
 * taps to.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;

import com.amap.mapapi.core.GeoPoint;

public abstract class Overlay {

	/** Draws this overlay; shadow is true for a first pass that draws shadows only. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at this point; true when taken. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
