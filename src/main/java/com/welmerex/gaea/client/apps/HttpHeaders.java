/*
 * Builds one shared map of HTTP request headers, once, in the static initializer on first use of
 * the class, from AppConfig's device data and client version. getHeaders returns that same map
 * rather than a copy, so a change made by one caller is seen by every caller. Later changes to the
 * device data are not picked up.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.HashMap;

public class HttpHeaders {
	private static HashMap headers = null;
	
	public static HashMap getHeaders() {
		return headers;
	}
	
	static {
		headers = new HashMap(16);
		
		String esn = AppConfig.getDevice().esn;
		// A null or empty ESN is replaced by a fixed default, so the esn header is never empty.
		if(null == esn || esn.length() == 0) {
			esn = "s00000000000004";
		}
		
		String osv = AppConfig.getDevice().osVersion;
		String clientid = StringUtil.getClientId();
		String clientversion = AppConfig.clientVersion;
		String platformid = AppConfig.getDevice().getPlatformId();
		String strwidth = String.valueOf(AppConfig.getDevice().screenWidth);
		String strheight = String.valueOf(AppConfig.getDevice().screenHeight);
		String dpi = AppConfig.getDevice().getDpi();
		
		headers.put("User-Agent", "GAEA-Client");
		headers.put("Connection", "keep-alive");
		headers.put("esn", esn);
		headers.put("dpi", dpi);
		headers.put("devicetype", "phone");
		headers.put("osversion", osv);
		headers.put("platformid", platformid);
		headers.put("clientid", clientid);
		headers.put("clientversion", clientversion);
		headers.put("screenwidth", strwidth);
		headers.put("screenheight", strheight);
	}
}
