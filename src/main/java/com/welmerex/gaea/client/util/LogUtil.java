package com.welmerex.gaea.client.util;

import android.util.Log;

import com.welmerex.gaea.client.base.AppConstants;

/**
 * Every message goes to android.util.Log under the shared AppConstants.LOG_TAG.
 */
public class LogUtil {

	public static final String TAG = AppConstants.LOG_TAG;

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarn(String msg) {
		Log.w(TAG, msg);
	}
	

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}
}
