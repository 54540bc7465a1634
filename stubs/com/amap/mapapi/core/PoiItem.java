/*
 * Stand-in for the AMap SDK's place of a search result: an overlay item (point, name, address)
 * with the kind of place.
 */
package com.amap.mapapi.core;

public class PoiItem extends OverlayItem {

	private final String typeDes;

	public PoiItem(GeoPoint point, String title, String snippet, String typeDes) {
		super(point, title, snippet);
		this.typeDes = typeDes;
	}

	/** The kind of place, e.g. "交通设施;火车站". */
	public String getTypeDes() {
		return typeDes;
	}
}
