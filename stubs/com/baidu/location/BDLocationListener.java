/*
 * Stand-in for the Baidu location SDK's listener: LocationClient hands each fix to it.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** A location fix; null when a request gave none. */
	void onReceiveLocation(BDLocation location);

	/** A fix that comes with nearby places. */
	void onReceivePoi(BDLocation location);
}
