package com.welmerex.gaea.client.util.location;

/**
 * One cell tower as the cell collectors read it: its id, area, country and network codes and the
 * radio ("gsm", "cdma"). A CDMA tower also gives its own position, raw (in units of 1/14400
 * degree, as the phone reports it) and in degrees.
 */
public class CellInfo {
	public int cellId;
	public int locationAreaCode;
	public String mobileCountryCode = "";
	public String mobileNetworkCode = "";
	public String radioType = "";
	public double latitude;
	public double longitude;
	public int rawLatitude;
	public int rawLongitude;

	public void setRawLocation(int latitude, int longitude) {
		this.rawLatitude = latitude;
		this.rawLongitude = longitude;
	}

	@Override
	public String toString() {
		return "cellid=" + cellId + " lac=" + locationAreaCode + " mcc=" + mobileCountryCode + " mnc="
				+ mobileNetworkCode + " radio=" + radioType;
	}
}
