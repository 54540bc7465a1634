/*
 * Stand-in for the Baidu map SDK's geocoding result: the place an address was found at.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

	public String name;
	public String strAddr;
	public String city;
	public GeoPoint geoPt;
}
