/*
 * Builds analytics records as JSON objects (client info, run timing, custom events, log entries)
 * and starts a WriteFile thread for each one. Most calls post their work to one background
 * HandlerThread. That keeps timestamps and the shared static fields, such as start_millis,
 * end_millis and the comma-joined activities list, updated in posting order. onStart, reached from
 * onError and onResume, writes client info and starts a ReadFile thread. setReportUrl and
 * getReportUrl share the report address through UaaConstants.Url.
 */
package com.welmerex.mobiark.uaa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;

import com.welmerex.mobiark.uaa.util.CrashProcess;
import com.welmerex.mobiark.uaa.util.ReadAllFile;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.UaaConstants;
import com.welmerex.mobiark.uaa.util.Utils;
import com.welmerex.mobiark.uaa.util.WriteFile;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobArkAgent {

	/**
	 * Set true by the first onStart; together with the appkey comparison it decides whether client
	 * info is written again.
	 */
	private static boolean done = false;
	private static String ecid = "examplecorp";
	static Handler handler;
	/**
	 * Creating the instance here runs the constructor during class initialization, which creates
	 * handler. handler has no initializer of its own, so that value is kept and is ready before
	 * any static method posts to it.
	 */
	private static MobArkAgent instance = new MobArkAgent();
	static long start_millis;
	static long end_millis;
	static String session_id = null;

	// get the activities
	static String activities = null;

	// appkey
	public static String appkey = "";

	// DeviceID
	private static String deviceID = null;

	// current app version
	private static String curVersion = null;

	private static String reportPolicy = null;
	
	private static String sdkVersion = null;
	
	private static String duration = null;

	/**
	 * constructor for MobArkAgent
	 */
	private MobArkAgent() {
		HandlerThread ht = new HandlerThread("MobArkAgent");
		ht.start();
		// init handler with looper
		handler = new Handler(ht.getLooper());
	}

	/**
	 * Besides building the object, this stores deviceID, sdkVersion and curVersion in static
	 * fields that getLogInfoJObj reads later.
	 */
	private static JSONObject getClientInfoJO(Context context) {
		deviceID = Utils.getDeviceID(context);

		sdkVersion = Utils.getOsVersion(context);

		String mcc = Utils.getMCC(context);
		String mnc = Utils.getMNC(context);
		String network = Utils.getNetworkType(context);
		curVersion = Utils.getCurVersion(context);
		JSONObject clientInfo = new JSONObject();
		try {

			clientInfo.put("ecid", ecid);
			clientInfo.put("sdkversion", sdkVersion);

			clientInfo.put("mcc", mcc);
			clientInfo.put("mnc", mnc);

			clientInfo.put("appkey", appkey);
			clientInfo.put("network", network);

			clientInfo.put("appversion", curVersion);
			clientInfo.put("deviceid", deviceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientInfo;

	}

	private static JSONObject getLogInfoJObj(String level, String errorinfo) {

		JSONObject logInfo = new JSONObject();
		try {
			logInfo.put("appkey", appkey);
			// The level argument is stored under the logTime key.
			logInfo.put("logTime", level);
			logInfo.put("activity", activities);
			logInfo.put("logmsg", errorinfo);
			logInfo.put("appversion", curVersion);
			logInfo.put("deviceid", deviceID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return logInfo;

	}

	public static String getReportUrl() {

		// Both a null and an empty URL give null.
		if (UaaConstants.Url != null && !UaaConstants.Url.equals("")) {
			return UaaConstants.Url;
		}
		return null;
	}

	static JSONObject getRunInfoJObj(Context context) {

		JSONObject runInfo = new JSONObject();
		try {

			// start_millis comes from the latest onResume and end_millis from the onPause that
			// called this; both are written on the handler thread.
			runInfo.put("startmillis", start_millis);
			runInfo.put("endmillis", end_millis);
			runInfo.put("activity", activities);
			runInfo.put("sessionid", session_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return runInfo;
	}

	static JSONObject getSelfDefineJObj(String event_id, String len, long time) {
		JSONObject selfDefine = new JSONObject();
		try {
			selfDefine.put("eventtime", time);
			selfDefine.put("eventid", event_id);
			selfDefine.put("activity", activities);
			selfDefine.put("eventlable", len);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return selfDefine;

	}

	public static void onError(Context context, String key) {

		CrashProcess crashHandler = CrashProcess.getInstance();
		crashHandler.init(context);
		// Replaces the default uncaught-exception handler for every thread in the process before
		// starting the session with key.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		onStart(context, key);
	}

	/**
	 * user self define eventID
	 * 
	 * @param context
	 * @param event_id
	 */
	public static void onEvent(final Context context, final String event_id) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				long len = Utils.getTime_Long();
				// This overload passes the formatted yyyy-MM-dd HH:mm:ss time string as the label
				// argument, so it lands in eventlable.
				String time = Utils.getTime();
				JSONObject selfDefine = MobArkAgent.getSelfDefineJObj(event_id, time, len);
				new WriteFile(context, selfDefine).start();
			}
		});
	}

	/**
	 * user self define eventID and label
	 * 
	 * @param context
	 * @param event_id
	 * @param label
	 */
	public static void onEvent(final Context context, final String event_id, final String label) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				long len = Utils.getTime_Long();
				JSONObject selfDefine = MobArkAgent.getSelfDefineJObj(event_id, label, len);
				new WriteFile(context, selfDefine).start();
			}
		});

	}

	/**
	 * Writes the same record as the three-argument onEvent.
	 */
	public static void onEvent(final Context context, final String event_id, final String label, String name) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				long len = Utils.getTime_Long();
				JSONObject selfDefine = MobArkAgent.getSelfDefineJObj(event_id, label, len);
				new WriteFile(context, selfDefine).start();
			}
		});
	}

	/**
	 * @param context
	 * @param event_id
	 * @param label
	 */
	public static void onEventEx(final Context context, final String event_id, final String label) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				long len = Utils.getTime_Long();
				JSONObject selfDefine = MobArkAgent.getSelfDefineJObj(event_id, label, len);
				new WriteFile(context, selfDefine).start();
			}
		});
	}

	/**
	 * @param context
	 */
	public static void onPause(final Context context) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				end_millis = Utils.getTime_Long();// 毫秒
				JSONObject runInfo = MobArkAgent.getRunInfoJObj(context);
				new WriteFile(context, runInfo).start();

			}
		});
	}

	public static void onPause(final Context context, String activity_name) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				end_millis = Utils.getTime_Long();
				JSONObject runInfo = MobArkAgent.getRunInfoJObj(context);
				new WriteFile(context, runInfo).start();

			}
		});
	}

	public static void onResume(final Context context) {
		// onStart runs synchronously on the caller's thread; only the timestamp is taken on the
		// handler thread.
		onStart(context, appkey);
		handler.post(new Runnable() {

			@Override
			public void run() {
				start_millis = Utils.getTime_Long();// 毫秒

			}
		});

	}

	public static void onResume(final Context context, final String activity_name) {
		onStart(context, appkey);
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The list grows on every resume: null plus "Main" gives "Main", then "Detail"
				// gives "Main,Detail"; nothing in this class clears it.
				MobArkAgent.activities = (activities == null) ? activity_name : (activities + "," + activity_name);
				start_millis = Utils.getTime_Long();// 毫秒

			}
		});

	}

	private static void onStart(Context context, String app_key) {
		// Runs on the first call or when the key differs. onResume passes appkey itself, so it
		// triggers only the first time. onError with a new key, say "k1" after "", writes client
		// info again.
		if (!done || !MobArkAgent.appkey.equals(app_key)) {
			MobArkAgent.appkey = app_key;
			JSONObject jsonObj = new JSONObject();
			JSONObject clientInfo = getClientInfoJO(context);
			try {
				jsonObj.put("clientinfo", clientInfo);
			} catch (Exception e) {
				Utils.printLog("e", "MobArkAgent", "client information exception");
			}

			// save client information
			new WriteFile(context, jsonObj).start();
			new ReadFile(context).start();

			done = true;
		}

	}

	public static void setDebugMode(Boolean debugMode) {
		UaaConstants.debugMode = debugMode;
	}

	public static void setEcid(String ecidInfo) {

		ecid = ecidInfo;

	}

	// 硬件加速
	@SuppressLint("NewApi")
	public static void setHardwareAccelerated(Activity a) {
		// The flag is applied only on API levels above GINGERBREAD_MR1; older devices are left
		// unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	public static void setReportPolicy(String policy) {

	}

	public static void setReportUrl(String Url) {
		if (Url != null && !Url.equals("")) {
			// A base of "base" becomes "base/uaaup"; a null or empty argument keeps the previous
			// URL.
			UaaConstants.Url = Url + "/uaaup";
		}
	}

	public static void uploadAllData(Context context, ArrayList fileArray) {
		new ReadAllFile(context, fileArray).start();
	}

}
