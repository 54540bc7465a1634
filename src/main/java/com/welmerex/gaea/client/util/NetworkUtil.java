package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's networks.
 */
public class NetworkUtil {

	/**
	 * Whether the network of that type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1) is
	 * connected (connected true) or not (connected false).
	 */
	public static boolean isConnected(Activity activity, boolean connected, int type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getNetworkInfo(type) : null;
		boolean isConnected = info != null && info.isConnected();
		return isConnected == connected;
	}
}
