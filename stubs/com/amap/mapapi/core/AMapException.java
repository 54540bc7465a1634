/*
 * Stand-in for the AMap SDK's exception: a search or geocoding request that cannot be answered.
 */
package com.amap.mapapi.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
