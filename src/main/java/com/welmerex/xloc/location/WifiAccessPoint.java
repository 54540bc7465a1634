package com.welmerex.xloc.location;

/** 一个WIFI热点：扫描到的BSSID */
public class WifiAccessPoint
{
    public String macAddress;
}
