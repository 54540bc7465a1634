/*
 * Creates and maintains the SQLite file with two tables: one holds location report rows and the
 * other holds cell positions keyed by a single text column. Both tables are created on first open.
 * An upgrade drops both tables and creates them again. The two public helpers add the cell table
 * or the extra location columns on demand and ignore any SQL error.
 */
package com.welmerex.xloc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "xdoc.db";
	static final int DATABASE_VERSION = 1;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order fixes the indexes 0 to 11 that readLocation reads from cursors.
		db.execSQL("CREATE TABLE  IF NOT EXISTS locationinfotab (applicationid TEXT ,type TEXT ,reporttype INTEGER ,reportid TEXT ,cellid TEXT ,radiotype TEXT ,bssid TEXT ,longitude TEXT ,latitude TEXT ,address TEXT ,updatetime TEXT ,accuracy TEXT);");
		db.execSQL("CREATE TABLE  IF NOT EXISTS cellidinfotab (cellid TEXT ,longitude TEXT ,latitude TEXT ,address TEXT ,updatetime TEXT ,accuracy TEXT);");
	}

	public void createCellTable(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.execSQL("CREATE TABLE  IF NOT EXISTS cellidinfotab (cellid TEXT ,longitude TEXT ,latitude TEXT ,address TEXT ,updatetime TEXT ,accuracy TEXT);");
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		String sql = "DROP TABLE IF EXISTS ";
		db.execSQL(sql + "locationinfotab");
		db.execSQL(sql + "cellidinfotab");
		// Every stored row is lost on upgrade, since both tables are recreated empty.
		onCreate(db);
	}

	public void addLocationColumns(SQLiteDatabase db) {
		if (db != null) {
			// stops at the first column that already exists
			try {
				db.execSQL("alter TABLE locationinfotab add netopen TEXT");
				db.execSQL("alter TABLE locationinfotab add gpsopen TEXT");
				db.execSQL("alter TABLE locationinfotab add ltype TEXT");
			} catch (Exception e) {
			}
		}
	}
}
