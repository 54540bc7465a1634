/*
 * Keeps a table of handwriting files, one row per folder and file name with a type and an update
 * time, in step with the files under the data/handwriting directory. Every statement is built as a
 * string, with single quotes doubled by escapeSql, and run through the shared DbHandle.
 * createTable issues the create statement and then prunes rows older than three days and rows
 * whose file is gone; the pruning runs whatever execSql returns. deleteFile and clearAll remove
 * both the files and the rows.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.core.action.HandWritingInfo;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库操作帮助类
 * 
 */
public class HandWritingDbHelper {

	public static HandWritingDbHelper instance = null;
	public DbHandle db = null;

	/**
	 * 构造方法
	 */
	private HandWritingDbHelper(DbHandle dbhandle) {
		if (dbhandle != null) {
			this.db = dbhandle;
		}
	}

	/**
	 * 获取实例
	 */
	public static HandWritingDbHelper getInstance(DbHandle dbhandle) {
		// Only the first call's DbHandle is used. Later calls return the same instance whatever
		// handle they pass, and a null first handle leaves db null.
		if (instance == null) {
			instance = new HandWritingDbHelper(dbhandle);
		}
		return instance;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a value such as it's inside its quoted SQL literal as
		// it''s. null passes through unchanged, and StringBuffer appends it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 构建删除的语句
	 */
	public String buildDeleteSql(String foldername, String filename) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ");
		sql.append("HandWritingInfoTab").append(" where ");
		// Each condition is added only for a non-empty value, and the filename condition is joined
		// with and.
		if (foldername != null && foldername.length() > 0) {
			sql.append("foldername = '").append(escapeSql(foldername)).append("' ");
		}
		if (filename != null && filename.length() > 0) {
			sql.append("and filename = '").append(escapeSql(filename)).append("' ");
		}
		sql.append(";");
		return sql.toString();
	}

	public boolean createTable() {
		StringBuffer createInfoSql = new StringBuffer();
		createInfoSql.append("create table ");
		createInfoSql.append("HandWritingInfoTab").append(
				"(");
		createInfoSql.append("uid INTEGER primary key autoincrement").append(
				',');
		createInfoSql.append("foldername nvarchar(256)").append(',');
		createInfoSql.append("filename nvarchar(100)").append(',');
		createInfoSql.append("type nvarchar(4)").append(',');
		createInfoSql.append("updatetime nvarchar(30)").append(")");
		boolean flag = db.execSql(createInfoSql.toString());

		// 删除三天前的图片
		int now = StringUtil.getCurrentSeconds();
		ArrayList<String[]> records = db.query(
				"select * from HandWritingInfoTab;");
		// The loop starts at index 1, skipping the first entry of the query result; exists2
		// likewise discounts that entry by requiring more than one.
		for (int m = 1; m < records.size(); m++) {
			String[] data = records.get(m);
			HandWritingInfo info = new HandWritingInfo();
			// The indexes follow the column order of the create statement: 0 uid, 1 foldername, 2
			// filename, 3 type, 4 updatetime.
			info.folderName = data[1];
			info.fileName = data[2];
			info.updateTime = data[4];
			// The age in seconds is now minus the stored time's milliseconds / 1000, and anything
			// over 259200 seconds (three days) is deleted. For example, a record updated four days
			// ago is 345600 seconds old.
			if (now - StringUtil.parseDate(info.updateTime).getTime() / 1000 > 60 * 60 * 24 * 3) {
				deleteFile(info);
			}
			StringBuffer sb = new StringBuffer();
			String filepath = StringUtil.getFullPath("data/handwriting");
			sb.append(filepath).append('/').append(info.folderName).append('/')
					.append(info.fileName);
			String realFilename = sb.toString();
			// 如果数据库中存在，文件却不存在，删除该记录
			if (!new File(realFilename).exists()) {
				deleteFile(info);
			}
		}
		return flag;
	}

	/**
	 * 删除记录和文件
	 */
	public boolean deleteFile(HandWritingInfo hinfo) {
		String sql = buildDeleteSql(hinfo.folderName, hinfo.fileName);
		String filepath = StringUtil.getFullPath("data/handwriting");
		StringBuffer sb = new StringBuffer();
		sb.append(filepath).append('/').append(hinfo.folderName).append('/')
				.append(hinfo.fileName);
		String realFilename = sb.toString();
		File file = new File(realFilename);
		// The file is deleted if it is present, but the row is removed either way, so a missing
		// file does not block removing its record.
		if (file != null && file.exists()) {
			file.delete();
		}
		boolean ret = db.execSql(sql);
		return ret;
	}

	/**
	 * 清空列表
	 */
	public boolean clearAll() {
		String filepath = StringUtil.getFullPath("data/handwriting");
		File f = new File(filepath);
		// The whole directory is deleted and then recreated empty, so the directory still exists
		// afterwards.
		FileUtil.deleteAll(f);
		f.mkdirs();
		String sql = "delete from " + "HandWritingInfoTab"
				+ ";";
		boolean ret = db.execSql(sql);
		return ret;
	}
	
	/**
	 * 更新记录
	 */
	public boolean updateRecord(HandWritingInfo hinfo) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append("HandWritingInfoTab");
		sql.append(" ").append("SET updatetime='")
				.append(StringUtil.getCurrentTime()).append("' ");
		// updatetime is always set to the current time, and type is written as given.
		sql.append(" ,type='").append(escapeSql(hinfo.type)).append("' ");
		sql.append("where ");
		if (hinfo.folderName != null && hinfo.folderName.length() > 0) {
			sql.append("foldername = '").append(escapeSql(hinfo.folderName)).append("' ");
		}
		if (hinfo.fileName != null && hinfo.fileName.length() > 0) {
			sql.append("and filename = '").append(escapeSql(hinfo.fileName)).append("' ");
		}
		sql.append(";");
		
		return db.execSql(sql.toString());
	}

	/**
	 * 查询记录是否存在
	 * 
	 * @return 肯定存在返回true
	 */
	public boolean exists2(String foldername, String filename) {
		boolean ret = false;
		String sql = buildSelectSql(foldername, filename);
		ArrayList<String[]> records = db.query(sql);
		// A match needs more than one entry, because the first entry of the result is not counted,
		// as in createTable.
		if (records != null && records.size() > 1) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;

	}

	/**
	 * 构建查询语句
	 */
	public String buildSelectSql(String foldername, String filename) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append("HandWritingInfoTab").append(" where ");
		if (foldername != null && foldername.length() > 0) {
			sql.append("foldername = '").append(escapeSql(foldername)).append("' ");
		}
		if (filename != null && filename.length() > 0) {
			sql.append("and filename = '").append(escapeSql(filename)).append("' ");
		}
		sql.append(';');
		return sql.toString();
	}

	/**
	 * 插入记录
	 */
	public boolean insertRecord(HandWritingInfo data) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append("HandWritingInfoTab");
		sql.append("(foldername,filename,type,updatetime) values(");
		// Each value is quoted and escaped. updatetime comes from StringUtil.getCurrentTime, the
		// same source updateRecord uses, and uid is left to autoincrement.
		sql.append('\'').append(escapeSql(data.folderName)).append('\'');
		sql.append(",").append('\'').append(escapeSql(data.fileName)).append('\'');
		sql.append(",").append('\'').append(escapeSql(data.type)).append('\'');
		sql.append(",").append('\'').append(StringUtil.getCurrentTime())
				.append('\'').append(");");
		return db.execSql(sql.toString());
	}
}
