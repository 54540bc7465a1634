package com.welmerex.gaea.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * The client as an installed app: its id and name, its cache to drop on leaving, and the
 * device's access points (APNs) it may pick from.
 */
public class AppCleaner {

	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/** Empties the client's cache folder. */
	public static void clean(Context context) {
		if (context == null) {
			return;
		}
		File[] list = context.getCacheDir().listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				FileUtil.deleteDir(list[i]);
			}
		}
	}

	/** The client's id: its package name. */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/** The client's name as the launcher shows it. */
	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = info.loadLabel(context.getPackageManager());
		return label != null ? label.toString() : context.getPackageName();
	}

	/**
	 * The access points of the current SIM. Reading them needs the system's APN permission;
	 * without it the list is empty.
	 */
	public static ArrayList<ApnInfo> getApnList(Context context) {
		ArrayList<ApnInfo> list = new ArrayList<ApnInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(APN_URI, new String[] { "_id", "name", "type" },
					"current = ?", new String[] { "1" }, null);
			while (cursor != null && cursor.moveToNext()) {
				ApnInfo apn = new ApnInfo();
				apn.id = cursor.getString(0);
				apn.name = cursor.getString(1) != null ? cursor.getString(1) : "";
				apn.type = cursor.getString(2) != null ? cursor.getString(2) : "";
				list.add(apn);
			}
		} catch (SecurityException e) {
			// Without the permission the device's list stays hidden.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The types of the access point in use, e.g. "default,supl"; "" when none is known. */
	public static String getApnTypes(Context context) {
		long id = getSelectedApnId(context);
		ArrayList<ApnInfo> list = getApnList(context);
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(id).equals(list.get(i).id)) {
				return list.get(i).type;
			}
		}
		return "";
	}

	/** The row id of the preferred access point, or -1. */
	public static long getSelectedApnId(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(PREFERRED_APN_URI, new String[] { "_id" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (SecurityException e) {
			// Without the permission no access point is known.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/** Makes the access point with that row id the preferred one; false when not allowed. */
	public static boolean setSelectedApn(int id, Context context) {
		try {
			ContentValues values = new ContentValues();
			values.put("apn_id", id);
			return context.getContentResolver().update(PREFERRED_APN_URI, values, null, null) > 0;
		} catch (SecurityException e) {
			return false;
		}
	}
}
