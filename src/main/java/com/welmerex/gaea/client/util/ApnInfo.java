package com.welmerex.gaea.client.util;

/**
 * One access point of the device's list: its row id, name and types.
 */
public class ApnInfo {
	public String id = "";
	public String name = "";
	public String type = "";
}
