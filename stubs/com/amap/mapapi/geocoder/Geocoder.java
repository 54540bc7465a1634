/*
 * Stand-in for the AMap SDK's geocoder: addresses to places and points to nearby places, answered
 * from the stand-in place table (standin.PlaceTable) as Android Address objects. No network is
 * used.
 */
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.mapapi.core.AMapException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.PlaceTable;

public class Geocoder {

	/** How far a place may be from the point for getFromLocation, in meters. */
	static final double NEAR = 2000;

	public Geocoder(Context context) {
	}

	/** Places for an address text that may start with the city; an empty text is refused. */
	public List<Address> getFromLocationName(String name, int max) throws AMapException {
		if (name == null || name.trim().length() == 0) {
			throw new AMapException("empty address");
		}
		return toAddresses(PlaceTable.geocode(name, null, max));
	}

	/** Places within 2 km of the point, nearest first; a point off the globe is refused. */
	public List<Address> getFromLocation(double latitude, double longitude, int max) throws AMapException {
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
			throw new AMapException("bad point");
		}
		return toAddresses(PlaceTable.near(latitude, longitude, NEAR, max));
	}

	private static List<Address> toAddresses(List<PlaceTable.Place> places) {
		List<Address> addresses = new ArrayList<Address>();
		for (PlaceTable.Place place : places) {
			Address address = new Address(Locale.CHINA);
			address.setFeatureName(place.name);
			address.setAddressLine(0, place.address);
			address.setLocality(place.city);
			address.setLatitude(place.latitude);
			address.setLongitude(place.longitude);
			addresses.add(address);
		}
		return addresses;
	}
}
