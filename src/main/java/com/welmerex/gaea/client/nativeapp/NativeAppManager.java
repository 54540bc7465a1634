package com.welmerex.gaea.client.nativeapp;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The native apps the client holds: Android packages downloaded from the app server, each in
 * root/nativeapps/appId with its config.xml and its .apk file.
 */
public class NativeAppManager {
	private static NativeAppManager instance;
	private final ArrayList apps = new ArrayList();

	public static synchronized NativeAppManager getInstance() {
		if (instance == null) {
			instance = new NativeAppManager();
			instance.reload();
		}
		return instance;
	}

	/**
	 * Reads the native apps folder again.
	 */
	public synchronized void reload() {
		apps.clear();
		File[] folders = new File(AppConfig.getRootPath() + "nativeapps").listFiles();
		if (folders == null) {
			return;
		}
		for (int i = 0; i < folders.length; i++) {
			File config = new File(folders[i], "config.xml");
			if (config.isFile()) {
				ConnParams app = GaeaManager.loadConfig(config.getPath(), GaeaManager.getAppContext());
				if (app != null && app.appId.length() > 0) {
					apps.add(app);
				}
			}
		}
	}

	public synchronized ArrayList getApps() {
		return new ArrayList(apps);
	}

	public synchronized ConnParams findApp(String appId) {
		for (int i = 0; i < apps.size(); i++) {
			ConnParams app = (ConnParams) apps.get(i);
			if (app.appId.equalsIgnoreCase(appId)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * The package file of the app, or null when it has not been downloaded.
	 */
	public String findApk(String appId) {
		File[] files = new File(AppConfig.getRootPath() + "nativeapps/" + appId).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().toLowerCase().endsWith(".apk")) {
				return files[i].getPath();
			}
		}
		return null;
	}

	/**
	 * Deletes the app's folder; the list is read again.
	 */
	public boolean remove(String appId) {
		boolean removed = FileUtil.deleteDir(new File(AppConfig.getRootPath() + "nativeapps/" + appId));
		reload();
		return removed;
	}
}
