package com.welmerex.gaea.client.base;

import android.app.Application;
import android.content.Context;

/**
 * The client's Application. Keeps the application context for code that runs without an
 * activity, such as the download manager opening a finished file.
 */
public class ClientApplication extends Application {
	public static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
