/*
 * Stand-in for the Baidu location SDK's fix: LocationClient builds one from an Android Location.
 */
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 1;
	/** A fix from the network provider. */
	public static final int TypeNetWorkLocation = 2;
	/** A fix handed out again, unchanged since the last report. */
	public static final int TypeCacheLocation = 3;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;
	private final float direction;
	private final int satellites;
	private final long time;
	private final int locType;
	private final String address;

	BDLocation(Location location, int locType, String address) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.radius = location.getAccuracy();
		this.speed = location.getSpeed();
		this.direction = location.getBearing();
		this.satellites = location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
		this.time = location.getTime();
		this.locType = locType;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in meters. */
	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	/** Heading in degrees. */
	public float getDerect() {
		return direction;
	}

	public int getSatelliteNumber() {
		return satellites;
	}

	/** The fix's time as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public int getLocType() {
		return locType;
	}

	/** The address of the nearest known place, or null when none is near or none was asked. */
	public String getAddrStr() {
		return address;
	}
}
