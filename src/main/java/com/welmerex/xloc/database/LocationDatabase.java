/*
 * Stores location reports for batched upload and caches cell positions, through one shared
 * instance over a DatabaseHelper connection. All instance methods are synchronized, and most first
 * call ensureOpen, which reopens the database after close and adds the extra location columns.
 * insertLocation groups location rows into numbered batches by reporttype, and getOldestLocation
 * and deleteOldestLocation read and remove those batches oldest first. Cell rows are keyed by
 * cellid joined to a suffix with an underscore; insertCell skips existing keys and trimCells cuts
 * the table back when it grows too large.
 */
package com.welmerex.xloc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xloc.config.LocationInfo;
import com.welmerex.gaea.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDatabase {
	/**
	 * Null after close or when both open attempts failed; ensureOpen opens it again.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper helper;
	private static LocationDatabase instance;
	private String locationTable = "locationinfotab";
	private String cellTable = "cellidinfotab";

	/**
	 * Maps a location row by column index, so the order must match the table created in
	 * DatabaseHelper, followed by the three columns addLocationColumns appends at 12 to 14. The
	 * cell suffix is the third $-separated part of bssid, so "x$y$z" gives "z", and it is empty
	 * when there are fewer than three parts.
	 */
	private LocationInfo readLocation(Cursor c) {
		LocationInfo l = null;
		if (c != null) {
			l = new LocationInfo();
			l.applicationId = c.getString(0);
			l.type = c.getString(1);
			l.reportType = c.getInt(2);
			l.reportId = c.getString(3);
			l.cellId = c.getString(4);
			l.radioType = c.getString(5);
			l.bssid = c.getString(6);
			l.longitude = c.getString(7);
			l.latitude = c.getString(8);
			l.address = c.getString(9);
			l.time = c.getString(10);
			String[] bss = l.bssid.split("\\$");
			if (bss != null && bss.length > 2) {
				l.cellSuffix = bss[2];
			} else {
				l.cellSuffix = "";
			}
			try {
				l.accuracy = c.getString(11);
			} catch (Exception e) {
				l.accuracy = "";
				LogUtil.writeLog("" + "数据库读取位置信息失败，原因是： " + e.getMessage());
			}
			l.netOpen = c.getString(12);
			l.gpsOpen = c.getString(13);
			l.locationType = c.getString(14);
		}
		return l;
	}

	/**
	 * Returns every location row newest first, an empty list when the table is empty, and null
	 * only when no database could be opened.
	 */
	public synchronized ArrayList getAllLocations(LocationInfo location) {
		ArrayList result = null;
		ensureOpen();
		if (db != null) {
			Cursor c = db.query(locationTable, null, null, null, null, null,
					"updatetime DESC");
			result = new ArrayList(1);
			if (c != null) {
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					c.moveToPosition(i);
					LocationInfo l = readLocation(c);
					if (l != null) {
						result.add(l);
					}
				}
				c.close();
			}
		}
		return result;
	}

	/**
	 * The oldest batch waiting for upload: the rows that share the oldest row's reporttype, oldest
	 * first, at most max of them (the batch deleteOldestLocation removes once it is sent). Returns
	 * null only when no database could be opened.
	 */
	public synchronized List<LocationInfo> getOldestLocation(int max) {
		ensureOpen();
		if (db == null) {
			return null;
		}
		List<LocationInfo> result = new ArrayList<LocationInfo>();
		Cursor c = db.query(locationTable, null, null, null, null, null,
				"updatetime ASC", "1");
		if (c == null) {
			return result;
		}
		// The reporttype of the single oldest row becomes the string argument for the batch query
		// below; an empty table gives null here and an empty list is returned.
		String type = c.moveToFirst() ? String.valueOf(c.getInt(2)) : null;
		c.close();
		if (type == null) {
			return result;
		}
		c = db.query(locationTable, null, "reporttype=?", new String[] { type },
				null, null, "updatetime ASC", String.valueOf(max));
		if (c != null) {
			while (c.moveToNext()) {
				result.add(readLocation(c));
			}
			c.close();
		}
		return result;
	}

	/**
	 * Lazily creates the one shared instance; the context is only used on the first call.
	 */
	public static LocationDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new LocationDatabase(context);
		}
		return instance;
	}

	/**
	 * Tries a writable database and falls back to a readable one; if both fail, db stays null and
	 * later ensureOpen calls try again.
	 */
	private LocationDatabase(Context context) {
		helper = new DatabaseHelper(context);
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e1) {
			try {
				db = helper.getReadableDatabase();
			} catch (Exception e2) {
			}
		}
		try {
			// Makes sure the cell table exists in whatever file was opened.
			helper.createCellTable(db);
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing db lets the next ensureOpen open a fresh connection.
	 */
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public synchronized void ensureOpen() {
		if (db == null) {
			try {
				db = helper.getWritableDatabase();
			} catch (Exception e) {
				db = helper.getReadableDatabase();
			}
		}
		// Runs on every call so that netopen, gpsopen and ltype exist before readLocation reads
		// columns 12 to 14 or insertLocation writes them.
		helper.addLocationColumns(db);
	}

	public synchronized boolean deleteOldestLocation(LocationInfo location) {
		ensureOpen();
		if (db != null) {
			// Stays 0 when the table is empty, so the delete below removes nothing and false is
			// returned.
			int type = 0;
			Cursor c = db.query(locationTable, null, null, null, null, null,
					"updatetime DESC");
			if (c == null) {
				return false;
			}
			int count = c.getCount();
			if (count > 0) {
				// Rows are sorted newest first, so the last position holds the oldest row.
				c.moveToPosition(count - 1);
				type = readLocation(c).reportType;
			}
			c.close();
			// removes the whole batch that shares the oldest row's reporttype
			String where = "reporttype='" + type + "'";
			try {
				// Reports success when at least one row was removed.
				if (db.delete(locationTable, where, null) < 1) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes by the same "<cellId>_<cellSuffix>" key that insertCell writes, and reports true
	 * only when exactly one row was removed.
	 */
	public synchronized boolean deleteCell(LocationInfo l) {
		ensureOpen();
		try {
			if (db != null) {
				String where = "cellid=?";
				String[] args = new String[] { l.cellId + "_" + l.cellSuffix };
				try {
					if (db.delete(cellTable, where, args) == 1) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e1) {
			try {
				// A failure may mean the cell table is missing, so it is recreated before the
				// error is logged; the same pattern follows in the other cell methods.
				helper.createCellTable(db);
			} catch (Exception e) {
			}
			LogUtil.writeLog("执行删除cellid数据库单条异常:" + e1.getMessage());
		}
		return false;
	}

	/**
	 * Loads all cells newest first and, past 1000 rows, deletes from the oldest end down to index
	 * 800, keeping the 800 newest. With 1005 rows, indexes 1004 to 800 are removed, which takes
	 * 205 deleteCell calls.
	 */
	public synchronized void trimCells() {
		try {
			Cursor c = db.query(cellTable, null, null, null, null, null,
					"updatetime DESC");
			ArrayList all = new ArrayList(1);
			if (c != null) {
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					c.moveToPosition(i);
					LocationInfo l = readCell(c);
					if (l != null) {
						all.add(l);
					}
				}
				c.close();
			}
			int total = all != null ? all.size() : 0;
			if (total > 1000) {
				for (int i = total - 1; i >= 800; i--) {
					deleteCell((LocationInfo) all.get(i));
				}
			}
		} catch (Exception e1) {
			try {
				helper.createCellTable(db);
			} catch (Exception e) {
			}
			LogUtil.writeLog("执行删除cellid数据库超过指定条数异常:" + e1.getMessage());
		}
	}

	/**
	 * Returns the newest location row whose type is cellid and whose cellid is not empty, or null
	 * when nothing matches or the query fails.
	 */
	public synchronized LocationInfo getLatestCellLocation() {
		ensureOpen();
		LocationInfo l = null;
		try {
			if (db != null) {
				String where = "type='cellid' and cellid!=''";
				Cursor c = db.query(locationTable, null, where, null, null,
						null, "updatetime DESC");
				if (c != null && c.getCount() > 0) {
					c.moveToPosition(0);
					l = readLocation(c);
				}
				if (c != null) {
					c.close();
				}
				return l;
			}
		} catch (Exception e1) {
			try {
				helper.createCellTable(db);
			} catch (Exception e) {
			}
			LogUtil.writeLog("执行查询cellid数据库任务异常:" + e1.getMessage());
			return null;
		}
		return l;
	}

	/**
	 * Inserts only when no row has the same "<cellId>_<cellSuffix>" key, so a duplicate returns
	 * false and the stored row is left unchanged.
	 */
	public synchronized boolean insertCell(LocationInfo l) {
		ContentValues values = new ContentValues();
		values.put("cellid", l.cellId + "_" + l.cellSuffix);
		values.put("longitude", l.longitude);
		values.put("latitude", l.latitude);
		values.put("address", l.address);
		values.put("updatetime", l.time);
		values.put("accuracy", l.accuracy);
		ensureOpen();
		try {
			if (db != null) {
				String where = "cellid=?";
				Cursor cursor = db.query(cellTable, null, where,
						new String[] { l.cellId + "_" + l.cellSuffix }, null,
						null, null);
				int origincount = cursor != null ? cursor.getCount() : 0;
				if (cursor != null) {
					cursor.close();
				}
				if (origincount == 0 && db.insert(cellTable, null, values) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			try {
				helper.createCellTable(db);
			} catch (Exception e1) {
			}
			LogUtil.writeLog("执行插入cellid数据库任务异常:" + e.getMessage());
		}

		return false;
	}

	/**
	 * Counts cell rows with count(*); returns 0 when no database is open or the query fails.
	 */
	public synchronized int getCellCount() {
		int res = 0;
		ensureOpen();
		try {
			if (db != null) {
				String where = "select count(*) from " + cellTable;
				Cursor cursor = db.rawQuery(where, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						res = cursor.getInt(0);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			try {
				helper.createCellTable(db);
			} catch (Exception ex) {

			}
			LogUtil.writeLog("执行查询cellid数据库总条数异常:" + e.getMessage());
		}
		return res;
	}

	/**
	 * Looks up the key built from cellid and sort joined by an underscore, as insertCell builds
	 * it, and returns the newest match or null.
	 */
	public synchronized LocationInfo findCell(String cellid, String sort) {
		ensureOpen();
		try {
			if (db != null) {
				String where = "cellid=?";
				Cursor c = db.query(cellTable, null, where,
						new String[] { cellid + "_" + sort }, null, null,
						"updatetime DESC");
				LocationInfo l = null;
				if (c != null && c.getCount() > 0) {
					c.moveToPosition(0);
					l = readCell(c);
				}
				if (c != null) {
					c.close();
				}
				return l;
			}
		} catch (Exception e) {
			try {
				helper.createCellTable(db);
			} catch (Exception ex) {

			}
			LogUtil.writeLog("执行查询cellid数据库任务异常:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Maps a cell row by index in the column order of cellidinfotab.
	 */
	private LocationInfo readCell(Cursor c) {
		LocationInfo l = null;
		if (c != null) {
			l = new LocationInfo();
			l.cellId = c.getString(0);
			// stored key has the form "<cellid>_<suffix>"
			if (l.cellId != null) {
				// Splits "123_4" into cellId "123" and suffix "4"; a key without an underscore
				// keeps cellId whole and leaves cellSuffix unset.
				String[] strs = l.cellId.split("_");
				if (strs != null && strs.length > 1) {
					l.cellId = strs[0];
					l.cellSuffix = strs[1];
				}
			}
			l.longitude = c.getString(1);
			l.latitude = c.getString(2);
			l.address = c.getString(3);
			l.time = c.getString(4);
			l.accuracy = c.getString(5);
		}
		return l;
	}

	/**
	 * Counts location rows by loading them all and reading the cursor size; returns 0 when no
	 * database is open or the query fails.
	 */
	public synchronized int getLocationCount() {
		int count;
		ensureOpen();
		try {
			if (db != null) {
				Cursor c = db.query(locationTable, null, null, null, null, null,
						"updatetime DESC");
				count = c != null ? c.getCount() : 0;
				c.close();
			} else {
				count = 0;
			}
		} catch (Exception e) {
			try {
				helper.createCellTable(db);
			} catch (Exception e2) {
			}
			count = 0;
		}
		return count;
	}

	/**
	 * The type argument only labels the failure log, where a CellID type also gets the cell id
	 * appended.
	 */
	public synchronized boolean insertLocation(LocationInfo l, String type) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("applicationid", l.applicationId);
		values.put("type", l.type);
		values.put("reporttype", l.reportType);
		values.put("reportid", l.reportId);
		values.put("cellid", l.cellId);
		values.put("radiotype", l.radioType);
		values.put("bssid", l.bssid);
		values.put("longitude", l.longitude);
		values.put("latitude", l.latitude);
		values.put("address", l.address);
		values.put("updatetime", l.time);
		values.put("accuracy", l.accuracy);
		values.put("netopen", l.netOpen);
		values.put("gpsopen", l.gpsOpen);
		values.put("ltype", l.locationType);

		String value = type;
		if ("CellID".equalsIgnoreCase(type)) {
			value = value + ":" + l.cellId;
		}

		ensureOpen();
		// Rows are grouped into batches of 20. The new row joins the highest reporttype while it
		// holds fewer than 20 rows, otherwise it starts the next reporttype.
		int max = 20;
		if (db != null) {
			Cursor c = db.rawQuery("select reporttype, count(*) from " + locationTable
					+ " group by reporttype order by reporttype desc limit 1", null);
			int tag = 0;
			if (c != null) {
				if (c.moveToFirst()) {
					// Example: if the highest reporttype is 3 and it holds 20 rows, tag becomes 4;
					// if it holds 7 rows, tag stays 3. An empty table leaves tag at 0.
					tag = c.getInt(1) < max ? c.getInt(0) : c.getInt(0) + 1;
				}
				c.close();
			}
			// Replaces the reportType taken from l, so the stored batch number always comes from
			// the table.
			values.put("reporttype", tag);

			result = db.insert(locationTable, null, values) != -1;

			if (!result) {
				LogUtil.writeLog(value + "  插入本地数据库失败!!!  ");
			}
		}
		return result;
	}
}
