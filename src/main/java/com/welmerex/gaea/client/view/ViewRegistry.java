package com.welmerex.gaea.client.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.db.DbHandle;

import java.util.ArrayList;

/**
 * The element values pages save (saveElementValue, saveAllValues) and restore later, by page id,
 * key and element name. They are kept in the client's own database "viewregistry.db".
 */
public class ViewRegistry {

	private static final String TABLE = "viewrecord";

	private static ViewRegistry instance;

	private SQLiteDatabase db;

	private ViewRegistry(Context context) {
		db = context.openOrCreateDatabase("viewregistry.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists " + TABLE
				+ " (pageid text, recordkey text, name text, value text, valuetype text)");
	}

	/**
	 * The registry; the handle is not used, the values live in the registry's own database.
	 */
	public static synchronized ViewRegistry getInstance(DbHandle handle) {
		if (instance == null) {
			instance = new ViewRegistry(GaeaManager.getAppContext());
		}
		return instance;
	}

	/**
	 * Whether a value is saved under the page and key, for that element or (name null) for any.
	 */
	public synchronized boolean exists(String pageId, String key, String elementName) {
		Cursor c = db.query(TABLE, new String[] { "name" }, where(elementName), args(pageId, key, elementName),
				null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public synchronized boolean insert(ViewRecord record) {
		ContentValues values = new ContentValues();
		values.put("pageid", record.pageId);
		values.put("recordkey", record.key);
		values.put("name", record.elementName);
		values.put("value", record.value);
		values.put("valuetype", record.valueType);
		return db.insert(TABLE, null, values) != -1;
	}

	public synchronized boolean update(ViewRecord record) {
		ContentValues values = new ContentValues();
		values.put("value", record.value);
		values.put("valuetype", record.valueType);
		return db.update(TABLE, values, where(record.elementName),
				args(record.pageId, record.key, record.elementName)) > 0;
	}

	/**
	 * Deletes the record's element value, or every value of the page and key when it names no
	 * element.
	 */
	public synchronized boolean delete(ViewRecord record) {
		try {
			return db.delete(TABLE, where(record.elementName), args(record.pageId, record.key, record.elementName)) > 0;
		} catch (RuntimeException e) {
			Log.e("ViewRegistry", "delete(): " + e.getMessage());
			return false;
		}
	}

	/**
	 * The records saved under the page and key, for that element or (name null) for all.
	 */
	public synchronized ArrayList query(String pageId, String key, String elementName) {
		ArrayList result = new ArrayList();
		Cursor c = db.query(TABLE, new String[] { "pageid", "recordkey", "name", "value", "valuetype" },
				where(elementName), args(pageId, key, elementName), null, null, null);
		try {
			while (c.moveToNext()) {
				ViewRecord record = new ViewRecord();
				record.pageId = c.getString(0);
				record.key = c.getString(1);
				record.elementName = c.getString(2);
				record.value = c.getString(3);
				record.valueType = c.getString(4);
				result.add(record);
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static String where(String elementName) {
		return elementName == null ? "pageid=? and recordkey=?" : "pageid=? and recordkey=? and name=?";
	}

	private static String[] args(String pageId, String key, String elementName) {
		return elementName == null ? new String[] { pageId, key } : new String[] { pageId, key, elementName };
	}
}
