package com.welmerex.gaea.client.core.factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.config.AppConfig;

import java.io.File;
import java.util.HashMap;

/**
 * The storage of the client and its apps: each app's own database, made when the app is
 * installed or first opened and dropped when it is removed, and the client's database (the
 * records of the cached images), data/client.db3 under the client's root.
 */
public class CoreFactory {
	private static CoreFactory instance;

	private HashMap<String, DbHandle> appDbs = new HashMap<String, DbHandle>();
	private SQLiteDatabase database;

	private CoreFactory() {
	}

	public static synchronized CoreFactory getInstance(Context context) {
		if (instance == null) {
			instance = new CoreFactory();
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance(context).getDatabase();
		// The download manager keeps its task table in a database of its own, handed over on its
		// first use.
		DbHandle downloads = new DbHandle();
		if (downloads.open("download.db3", true, null, null, null)) {
			DownloadManager.getInstance(downloads).createTable(context);
		}
	}

	/**
	 * The client's database, opened on first use.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			File dir = new File(AppConfig.getRootPath() + "data");
			dir.mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(new File(dir, "client.db3"), null);
			database.execSQL("create table if not exists ImgInfoCacheTab (url text primary key, path text, time integer)");
		}
		return database;
	}

	/**
	 * The database of this app, or null before createDb.
	 */
	public synchronized DbHandle getDb(String appId) {
		return appDbs.get(appId);
	}

	public synchronized void createDb(String appId) {
		if (!appDbs.containsKey(appId)) {
			DbHandle db = new DbHandle();
			if (db.open(appId + ".db3", true, null, null, null)) {
				appDbs.put(appId, db);
			}
		}
	}

	public synchronized void deleteDb(String appId) {
		appDbs.remove(appId);
	}

	public void appInstalled(String appId) {
		createDb(appId);
	}

	public void appRemoved(String appId) {
		deleteDb(appId);
	}

	public void removeApp(String appId) {
		deleteDb(appId);
	}

	/**
	 * Forgets the apps' databases and closes the client's.
	 */
	public synchronized void stop() {
		appDbs.clear();
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
