package com.welmerex.gaea.client.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.welmerex.gaea.client.core.AppEnvironment;

import java.util.ArrayList;

/**
 * Reading the phone's call log.
 */
public class CallLogUtil {

	/**
	 * The calls of the log, newest first: all of them for type 0, else those of the
	 * CallLog.Calls type (1 incoming, 2 outgoing, 3 missed).
	 */
	public static ArrayList<CallRecord> getCallRecords(int type) {
		ArrayList<CallRecord> list = new ArrayList<CallRecord>();
		Context context = AppEnvironment.getContext();
		if (context == null) {
			return list;
		}
		String selection = type > 0 ? CallLog.Calls.TYPE + " = ?" : null;
		String[] args = type > 0 ? new String[] { String.valueOf(type) } : null;
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
						CallLog.Calls.DURATION, CallLog.Calls.TYPE },
				selection, args, CallLog.Calls.DATE + " DESC");
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				CallRecord record = new CallRecord();
				record.phoneNumber = cursor.getString(0) != null ? cursor.getString(0) : "";
				record.name = cursor.getString(1) != null ? cursor.getString(1) : "";
				record.startTime = cursor.getLong(2);
				record.endTime = record.startTime + cursor.getLong(3) * 1000;
				record.callType = cursor.getInt(4);
				list.add(record);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
