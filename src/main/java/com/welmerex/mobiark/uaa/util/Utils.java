/*
 * Gathers device, SIM, network and package facts from Android system services, and supplies time
 * strings, MD5 hex digests and whole-file read and write helpers. Several lookups are guarded by a
 * permission check that yields null when the permission is missing. MobArkAgent relies on these
 * when it builds client information and session ids. Failures are mostly caught and reported
 * through printLog, which writes to Logcat only while UaaConstants.debugMode is true.
 */
package com.welmerex.mobiark.uaa.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

	private static final String tag = "Utils";

	/**
	 * judge if having permission
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */

	public static boolean checkPermissions(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		// 0 is PackageManager.PERMISSION_GRANTED; any other result means the package lacks the
		// permission.
		if (pm.checkPermission(permission, context.getPackageName()) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkPhoneState(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The id is the MD5 of appkey plus the time at one-second resolution, so two calls in the same
	 * second with the same key give the same id. A null appkey gives null.
	 */
	public static String generateSeesion(Context context) {
		String appkey = MobArkAgent.appkey;
		if (appkey != null) {

			String timeStr = getTime();

			String ssstr = appkey + timeStr;
			String session_id = md5(ssstr);
			return session_id;
		}
		return null;

	}

	/**
	 * method(can only be runned in the method because of context)
	 * 
	 * @param context
	 * @return
	 */
	public static String getActivityName(Context context) {

		String name = null;

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (checkPermissions(context, "android.permission.GET_TASKS")) {
			// getRunningTasks(1) asks for the single top task, and get(0) assumes that list is not
			// empty.
			List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			name = rti.get(0).topActivity.getShortClassName();
		} else {
			printLog("e", tag, "lost permission android.permission.GET_TASKS");
		}
		return name;
	}

	/**
	 * get current version
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurVersion(Context context) {

		String versionName = "";
		try {

			// Flag 0 requests no extra package data; on any failure the empty string is returned.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			printLog("e", tag, "VersionInfo Exception:" + e);
		}

		return versionName;
	}

	/**
	 * get DeviceID
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context) {
		String deviceid = null;
		if (checkPermissions(context, "android.permission.READ_PHONE_STATE")) {
			// 返回手机IMEI号（国际移动设备身份码） -- 电话管理器
			if (!(Utils.checkPhoneState(context))) {
				deviceid = null;
			} else {
				deviceid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
			if (deviceid != null) {
				printLog("i", tag, "deviceId = " + deviceid);
			} else {
				printLog("e", tag, "deviceId is null");
				deviceid = null;
			}
		} else {
			printLog("e", tag, "lost permission ----->android.permission.READ_PHONE_STATE");
		}
		return deviceid;
	}

	/**
	 * get MCC
	 * 
	 * @param context
	 * @return
	 */
	public static String getMCC(Context context) {
		String mcc = null;
		String Subidentity = checkPhoneState(context)
				? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId() : null;
		// The MCC is the first three characters of the subscriber id: "12345678" gives "123", and
		// a shorter or missing id gives null.
		if (Subidentity != null && Subidentity.length() >= 3) {
			mcc = Subidentity.substring(0, 3);
			printLog("i", tag, "mcc:" + mcc);
		}
		return mcc;
	}

	/**
	 * get MNC
	 * 
	 * @param context
	 * @return
	 */
	public static String getMNC(Context context) {
		String mnc = null;
		String Subidentity = checkPhoneState(context)
				? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId() : null;
		// Needs at least five characters for substring(3, 5): "12345678" gives "45". The
		// subscriber id is queried again here rather than shared with getMCC.
		if (Subidentity != null && Subidentity.length() >= 5) {
			mnc = Subidentity.substring(3, 5);
			printLog("i", tag, "mnc:" + mnc);
		}
		return mnc;
	}

	/**
	 * get network type(Wi-Fi or CDMA or UNKNOWN)
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		String nwkstatus = null;
		// 判断网络状态是否是WiFi
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A connected Wi-Fi network wins over any mobile type, so the telephony type is consulted
		// only without Wi-Fi.
		if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
			nwkstatus = "WIFI";
			return nwkstatus;
		}
		// 判断移动网络类型
		int nwkt = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
		// The checks compare against distinct constants, so at most one matches; any type not
		// listed, such as LTE, stays UNKNOWN.
		nwkstatus = "UNKNOWN";
		if (nwkt == TelephonyManager.NETWORK_TYPE_CDMA) {
			nwkstatus = "CDMA";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_EDGE) {
			nwkstatus = "EDGE";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			nwkstatus = "EVDO_0";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			nwkstatus = "EVDO_A";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_GPRS) {
			nwkstatus = "GPRS";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_HSDPA) {
			nwkstatus = "HSDPA";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_HSPA) {
			nwkstatus = "HSPA";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_HSUPA) {
			nwkstatus = "HSUPA";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_UMTS) {
			nwkstatus = "UMTS";
		}
		if (nwkt == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			nwkstatus = "UNKNOWN";
		}

		return nwkstatus;
	}

	/**
	 * 获取系统版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getOsVersion(Context context) {
		String osversion = null;
		// Build.VERSION.RELEASE is returned only when READ_PHONE_STATE is granted; otherwise the
		// result is null.
		if (!(Utils.checkPhoneState(context))) {
			osversion = null;
			printLog("e", tag, "OsVersion get failed");
		} else {
			osversion = Build.VERSION.RELEASE;
			printLog("i", tag, "OsVersion:" + osversion);
		}
		return osversion;
	}

	/**
	 * 获取调用UAA包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		String p_name = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (checkPermissions(context, "android.permission.GET_TASKS")) {
			List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			p_name = rti.get(0).topActivity.getPackageName();
		} else {
			printLog("e", tag, "lost permission android.permission.GET_TASKS");
		}
		return p_name;

	}

	/**
	 * get ReportPolicyMode from config file
	 * 
	 * @param context
	 * @return
	 */
	public static String getReportPolicyMode(Context context) {
		String value = "";
		// The preferences file name joins "UAA_Setting" with the package name; a missing key
		// yields the empty string.
		SharedPreferences preferences = context.getSharedPreferences(
				"UAA_Setting" + context.getPackageName(), Context.MODE_PRIVATE);
		value = preferences.getString("UAA_Setting_Report_Policy", "");
		return value;
	}

	public static String getSoftwareVersion(Context context) {
		// 1. 获取包管理者对象
		PackageManager pm = context.getPackageManager();
		String softwarePackageName = "com.welmerex.mobiark.uaa";
		String softwareVersion = "";
		try {
			// Looks up the fixed package name given above rather than the calling app, so the
			// result is empty when that package is not installed.
			PackageInfo softwarePckInfo = pm.getPackageInfo(softwarePackageName, PackageManager.GET_CONFIGURATIONS);
			softwareVersion = softwarePckInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return softwareVersion;
	}

	/**
	 * get current time
	 * 
	 * @return
	 */
	public static String getTime() {
		Date date = new Date();
		// A new formatter is made on each call, using the default time zone and locale, at
		// one-second resolution.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sdf.format(date);
		return timeStr;
	}

	/**
	 * get current time in long type
	 * 
	 * @return
	 */
	public static long getTime_Long() {
		return Long.valueOf(System.currentTimeMillis());
	}

	/**
	 * 获取MD5摘要算法
	 * 
	 * @param ssstr
	 * @return
	 */
	public static String md5(String ssstr) {
		try {
			// 获取一个MD5加密算法，生成一个MD5加密算法对象
			MessageDigest mds = MessageDigest.getInstance("MD5");

			// 对传入的字符串进行摘要运算/加密
			byte[] defaultBytes = ssstr.getBytes();
			mds.update(defaultBytes);

			// 获取结果
			byte[] digest = mds.digest();
			// 创建StringBuffer，拼接结果
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// 取摘要的字节数组中的每一个字节，做与运算： ＆ 0xff
				int value = digest[i] & 0xff;
				if (value < 16) {
					hexString.append("0");// 如果是一位的数，补0
				}
				// 转换成16进制的字符
				hexString.append(Integer.toHexString(value));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable.
		return "";
	}

	public static void printLog(String type, String tag, String msg) {
		// create head
		String head = "UAA_SDK" + "/" + tag;
		// type must be one of i, w, d, e or v; any other value logs nothing.
		if (UaaConstants.debugMode) {
			if (type.equals("i")) {
				Log.i(head, msg);
			}
			if (type.equals("w")) {
				Log.w(head, msg);
			}
			if (type.equals("d")) {
				Log.d(head, msg);
			}
			if (type.equals("e")) {
				Log.e(head, msg);
			}
			if (type.equals("v")) {
				Log.v(head, msg);
			}
		}
	}

	// read Text file
	public static String readTxtFile(String filePath, StringBuffer sbData) {
		// The file text is appended to sbData and the return value is always the empty string;
		// null arguments or a missing file leave sbData untouched.
		if (filePath == null || sbData == null) {
			return "";
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return "";
		}

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = 0;

			// All bytes are gathered before one UTF-8 decode, so a multibyte character split
			// across 1024-byte reads still decodes correctly.
			while ((len = fin.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			sbData.append(baos.toString("UTF-8"));

			// The stream is closed again in finally, where the catch ignores any error from that
			// second close.
			fin.close();
			baos.close();
		} catch (Exception e) {
			Utils.printLog("e", "Utils", "readTxtFile(): " + e.getMessage());
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
		return "";
	}

	// write file
	public static boolean writeFile(String fileFullName, byte[] data) {
		// A null or empty file name, or null data, returns false without touching the disk.
		if (fileFullName == null || fileFullName.length() <= 0 || data == null) {
			return false;
		}
		FileOutputStream mfs = null;
		try {
			// Opens in overwrite mode, replacing any existing content; the parent directory must
			// already exist.
			mfs = new FileOutputStream(fileFullName);
			mfs.write(data);
			mfs.flush();
			mfs.close();
		} catch (Exception e) {
			Utils.printLog("e", "Utils", "writeFile(): " + e.getMessage());
			return false;
		} finally {
			if (mfs != null) {
				try {
					mfs.close();
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

}
