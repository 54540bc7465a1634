/*
 * Stand-in for the Baidu map SDK's geometry: the points of a line that a Graphic draws.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint[] points = new GeoPoint[0];

	/** A line through the points in order. */
	public void setPolyLine(GeoPoint[] points) {
		this.points = points == null ? new GeoPoint[0] : points.clone();
	}
}
