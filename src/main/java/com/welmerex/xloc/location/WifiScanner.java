/*
 * Reports the access point the device is connected to, as a single WifiAccessPoint holding its
 * BSSID, rather than a scan of nearby networks.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/** 用于扫描WIFI信息*/
public class WifiScanner
{
    public static ArrayList scanWifi(Context context)
    {   
        /** 将WIFI信息保存到列表中返回*/
        ArrayList wifiList = new ArrayList();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiAccessPoint wapItem = new WifiAccessPoint();
        WifiInfo wfi = wifiManager.getConnectionInfo();
        // Returns null, not an empty list, when there is no connection info or no BSSID, so
        // callers must check for null.
        if(wfi==null || wfi.getBSSID()==null)
        {
        	wifiList = null;
        }
        else
        {
        	wapItem.macAddress = wfi.getBSSID();
        	wifiList.add(wapItem);
        }
        return wifiList;
    }
}
