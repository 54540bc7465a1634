/*
 * Plain data record for one location fix. It holds the application and report ids, the radio, cell
 * or Wi-Fi context of the fix, coordinates, address, accuracy and time as strings, and the network
 * and GPS flags. toString produces a one-line log form whose fields depend on the fix type.
 */
package com.welmerex.xloc.config;

public class LocationInfo
{
	public String applicationId;
	
	/** 上报批次：insertLocation 按已存条数每20条一批 */
	public int reportType;
	
	public String reportId;
	
	public String radioType;
	
	/** 基站缓存的键后缀：cellidinfotab 的 cellid 为 cellId + "_" + cellSuffix */
	public String cellSuffix;
	
	public String source;
	
	public String type;
	
	public String network;
	
	public String cellId;
	
	public String wifi;
	
	public String bssid;
	
	public int signal;
	
	public String longitude;
	
	public String latitude;
	
	public String address;
	
	public String time;
	
	public String accuracy;
	
	public String lac;
	
	public String netOpen;
	
	public String gpsOpen;
	
	public String locationType;
	
	/**
	 * Every String field starts as "" and signal as -1; reportType keeps Java's default of 0.
	 */
	public LocationInfo()
	{
		source = "";
		type = "";
		signal = -1;
		
		network = "";
		cellId = "";
		wifi = "";
		bssid = "";

		longitude = "";
		latitude = "";
		address = "";
		time = "";
		
		accuracy = "";
		lac = "";
		
		netOpen = "";
		gpsOpen = "";
		
		locationType = "";
		
		applicationId = "";
		reportId = "";
		radioType = "";
		cellSuffix = "";
	}
	
	/**
	 * When type equals "cellid" in any case, the output adds cellid, bssid and lac. Any other
	 * type, for example "gps", gives "type=gps  longitude=…" without them.
	 */
	@Override
	public String toString()
    {
        if ("cellid".equalsIgnoreCase(type))
        {
            return "type=" + type + " cellid=" + cellId + " bssid=" + bssid + "  longitude="
                    + longitude + "  latitude=" + latitude + "  address=" + address
                    + "  accuracy=" + accuracy + "  time=" + time + " lac=" + lac + " netopen="
                    + netOpen + " gpsopen="+gpsOpen+" ltype="+locationType;
        }
        else
        {
            return "type=" + type + "  longitude=" + longitude + "  latitude=" + latitude
                    + "  address=" + address + "  accuracy=" + accuracy + "  time=" + time
                    + " netopen=" + netOpen+" gpsopen="+gpsOpen+" ltype="+locationType;
        }
    }
}
