/*
 * Stand-in for the AMap SDK's place kinds: the kind a PoiSearch.Query asks for.
 */
package com.amap.mapapi.poisearch;

public class PoiTypeDef {

	/** Every kind of place. */
	public static final String All = "";
}
