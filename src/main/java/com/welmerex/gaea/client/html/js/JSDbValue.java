package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.db.DbHandle;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

/**
 * An app's database as script uses it: exec runs a statement, query returns the rows of a select
 * as arrays of text, the first row holding the column names.
 */
public class JSDbValue extends JSBaseObject {

	private static final long serialVersionUID = -1543981532390167120L;

	protected DbHandle db_;

	public JSDbValue() {
	}

	public JSDbValue(JSWindowValue glob, DbHandle db) {
		this.glob_ = glob;
		this.db_ = db;
	}

	@Override
	public String getClassName() {
		return "DB";
	}

	/**
	 * After close the object no longer reaches the database.
	 */
	public void jsFunction_close() {
		db_ = null;
	}

	public boolean jsFunction_exec(Object[] args) {
		String sql = JSUtil.getParamString(args, 0);
		if (db_ == null || sql == null) {
			return false;
		}
		return db_.execSql(sql);
	}

	public Object jsFunction_query(Object[] args) {
		String sql = JSUtil.getParamString(args, 0);
		if (db_ == null || sql == null) {
			return null;
		}
		ArrayList<String[]> records = db_.query(sql);
		if (records == null) {
			return null;
		}
		Object[] rows = new Object[records.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new NativeArray((Object[]) records.get(i));
		}
		return new NativeArray(rows);
	}

	public String jsGet_objName() {
		return "db";
	}
}
