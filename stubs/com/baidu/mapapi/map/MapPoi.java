/*
 * Stand-in for the Baidu map SDK's place on the map: a known place that a tap on the map hit.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {

	public final String name;
	public final GeoPoint point;

	MapPoi(String name, GeoPoint point) {
		this.name = name;
		this.point = point;
	}
}
