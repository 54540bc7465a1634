/*
 * Stand-in for the Baidu map SDK's graphic: a geometry drawn with a symbol. GraphicsOverlay gives
 * it its id.
 */
package com.baidu.mapapi.map;

public class Graphic {

	final Geometry geometry;
	final Symbol symbol;
	long id = -1;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}

	/** The id GraphicsOverlay.setData gave it; -1 before. */
	public long getID() {
		return id;
	}
}
