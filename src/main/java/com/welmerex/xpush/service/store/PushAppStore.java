package com.welmerex.xpush.service.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.model.DirectPushRecord;
import com.welmerex.xpush.model.PushRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The push library's database (xpush.db in the client's context): the channels each app is
 * subscribed to, the pushes received for them (pushinfo) and those sent straight to this client
 * (directpushinfo, one notification each). The push queries take the callers' own
 * "where ..." clauses ("" for all).
 */
public class PushAppStore {

	/** A push row as getPushRecord gives it: content is [1], title [3], id [4], app [7], extra [9]. */
	private static final String PUSH_COLUMNS = "msgid, content, channel, title, recordid, isreaded, receivetime, appid, files, extra";

	private DatabaseHelper helper;

	private Context helperContext;

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "xpush.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS pushchannel (appid TEXT, channel TEXT, params TEXT);");
			String columns = " (recordid INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, appid TEXT, channel TEXT, title TEXT, content TEXT, extra TEXT, files TEXT, receivetime TEXT, isreaded INTEGER DEFAULT 0);";
			db.execSQL("CREATE TABLE IF NOT EXISTS pushinfo" + columns);
			db.execSQL("CREATE TABLE IF NOT EXISTS directpushinfo" + columns);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		}
	}

	/** Opens the database in the client's current context (again when that context changed). */
	private synchronized SQLiteDatabase db() {
		Context context = AppEnvironment.getContext();
		if (helper == null || helperContext != context) {
			if (helper != null) {
				helper.close();
			}
			helper = new DatabaseHelper(context);
			helperContext = context;
		}
		return helper.getWritableDatabase();
	}

	/** The ids of the apps subscribed to at least one channel. */
	public static List getApps() {
		return PushConfig.store.column("SELECT DISTINCT appid FROM pushchannel", null);
	}

	public List getChannels(String appId) {
		return column("SELECT channel FROM pushchannel WHERE appid=?", new String[] { appId });
	}

	private synchronized List column(String sql, String[] args) {
		ArrayList list = new ArrayList();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Subscribes the app to the channel; params are the subscription's extra parameters. */
	public synchronized void addChannel(String appId, String channel, String params) {
		removeChannel(appId, channel);
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("channel", channel);
		values.put("params", params);
		db().insert("pushchannel", null, values);
	}

	public synchronized void removeChannel(String appId, String channel) {
		db().delete("pushchannel", "appid=? AND channel=?", new String[] { appId, channel });
	}

	/**
	 * Keeps a received push, unread, and gives its record id. files names its attachments
	 * (';'-separated), which go to newpushfile/&lt;record id&gt;/.
	 */
	public synchronized int savePush(boolean direct, String msgId, String appId, String channel,
			String title, String content, String extra, String files) {
		ContentValues values = new ContentValues();
		values.put("msgid", msgId);
		values.put("appid", appId);
		values.put("channel", channel);
		values.put("title", title);
		values.put("content", content);
		values.put("extra", extra);
		values.put("files", files);
		values.put("receivetime", String.valueOf(System.currentTimeMillis()));
		values.put("isreaded", 0);
		return (int) db().insert(direct ? "directpushinfo" : "pushinfo", null, values);
	}

	public synchronized int countPushInfos(String where) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM pushinfo " + where, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The pushes the where clause picks, newest first. */
	public ArrayList queryPushInfos(String where) {
		return query("pushinfo", where, false);
	}

	public ArrayList queryDirectPushInfos(String where) {
		return query("directpushinfo", where, true);
	}

	private synchronized ArrayList query(String table, String where, boolean direct) {
		ArrayList list = new ArrayList();
		Cursor c = db().rawQuery("SELECT recordid, appid, channel, content, isreaded FROM " + table + " "
				+ where + " ORDER BY recordid DESC", null);
		try {
			while (c.moveToNext()) {
				PushRecord record = direct ? new DirectPushRecord() : new PushRecord();
				record.recordId = c.getInt(0);
				record.appId = c.getString(1);
				record.channel = c.getString(2);
				record.content = c.getString(3);
				record.isReaded = c.getInt(4);
				list.add(record);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The push's row (see PUSH_COLUMNS), or null when there is none with that id. */
	public synchronized String[] getPushRecord(int recordId) {
		Cursor c = db().rawQuery("SELECT " + PUSH_COLUMNS + " FROM pushinfo WHERE recordid=?",
				new String[] { String.valueOf(recordId) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
			return row;
		} finally {
			c.close();
		}
	}

	public synchronized void markAsRead(String recordId) {
		ContentValues values = new ContentValues();
		values.put("isreaded", 1);
		db().update("pushinfo", values, "recordid=?", new String[] { recordId });
	}

	/** Deletes the push and its attachments; false when there was none with that id. */
	public synchronized boolean deletePushInfo(String recordId) {
		FileUtil.deleteFolder(new File(AppConfig.getRootPath() + "newpushfile/" + recordId));
		return db().delete("pushinfo", "recordid=?", new String[] { recordId }) > 0;
	}

	/** Deletes every push and its attachments; gives the number of pushes left (0 when all went). */
	public synchronized int deleteAllPushInfos() {
		List ids = column("SELECT recordid FROM pushinfo", null);
		for (int i = 0; i < ids.size(); i++) {
			deletePushInfo((String) ids.get(i));
		}
		return countPushInfos("");
	}

	/** Drops the direct push whose notification was cleared. */
	public synchronized void removeNotification(int notifyId) {
		db().delete("directpushinfo", "recordid=?", new String[] { String.valueOf(notifyId) });
	}

	/** Drops every direct push, when all notifications are cleared. */
	public synchronized void clearNotifications() {
		db().delete("directpushinfo", null, null);
	}
}
