package com.welmerex.gaea.client.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * One SQLite database file under root/data/db, as the client and its apps use it: statements
 * run by text, and query results as rows of text.
 */
public class DbHandle {

	private static final String TAG = "DbHandle";

	private SQLiteDatabase db;

	/**
	 * Opens root/data/db/name, creating it when create is set; user and password are not
	 * used by SQLite. False when the file can't be opened.
	 */
	public synchronized boolean open(String name, boolean create, String user, String password, String appId) {
		close();
		File file = new File(AppConfig.getRootPath() + "data/db/" + name);
		if (!file.exists() && !create) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open(): " + e.getMessage());
			return false;
		}
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** Runs one statement that returns no rows; false when it fails. */
	public synchronized boolean execSql(String sql) {
		if (db == null || sql == null) {
			return false;
		}
		try {
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "execSql(): " + e.getMessage());
			return false;
		}
	}

	public boolean execute(String sql) {
		return execSql(sql);
	}

	/**
	 * The rows of a query, each as text (null for SQL NULL), after a first row that holds the
	 * column names; null when the query fails.
	 */
	public synchronized ArrayList<String[]> query(String sql) {
		if (db == null || sql == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			ArrayList<String[]> rows = new ArrayList<String[]>();
			rows.add(cursor.getColumnNames());
			int n = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = cursor.isNull(i) ? null : cursor.getString(i);
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			Log.e(TAG, "query(): " + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
