/*
 * Stand-in for the Baidu location SDK's request options: what LocationClient reads when it picks
 * Android's location providers and how often it reports.
 */
package com.baidu.location;

public class LocationClientOption {

	/** Ask the network provider first, then GPS. */
	public static final int NetWorkFirst = 2;
	/** Ask GPS first, then the network provider. */
	public static final int GpsFirst = 1;

	boolean openGps = false;
	String addrType = "";
	String coorType = "gcj02";
	int scanSpan = 0;
	int priority = NetWorkFirst;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for an address with each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client reports once per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
