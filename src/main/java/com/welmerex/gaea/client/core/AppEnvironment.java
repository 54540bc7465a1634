package com.welmerex.gaea.client.core;

import android.content.Context;

import java.io.File;

/**
 * Where the client lives on the device: its application context, its root folder (apps/, data/,
 * nativeapps/ ... under it) and the id of the app it is showing. One instance per process.
 */
public class AppEnvironment {

	private static AppEnvironment instance = new AppEnvironment();

	/** The app whose pages are shown now; "" before the first one opens. */
	public String appId = "";

	private Context context;

	private String rootPath;

	public static AppEnvironment getInstance() {
		return instance;
	}

	/**
	 * Keeps the application context and finds the root folder: the app's external files folder
	 * when there is one, its internal files folder otherwise.
	 */
	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		instance.context = app != null ? app : context;
		File dir = instance.context.getExternalFilesDir(null);
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			dir = instance.context.getFilesDir();
		}
		instance.rootPath = dir.getAbsolutePath() + "/";
	}

	/** The folder name the client's own files go under: its package name. */
	public static String getAppDirName(Context context) {
		if (context == null) {
			context = instance.context;
		}
		return context != null ? context.getPackageName() : "";
	}

	public static Context getContext() {
		return instance.context;
	}

	/** The root folder, ending with "/"; "" until init has run. */
	public static String getRootPath() {
		return instance.rootPath != null ? instance.rootPath : "";
	}
}
