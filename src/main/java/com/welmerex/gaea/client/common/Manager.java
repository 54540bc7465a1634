package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

/**
 * The apps the client knows: those installed here (read from their folders when first asked,
 * again after clearCache) and those the app server offers.
 */
public class Manager {

	private static Manager instance;

	private ArrayList localApps;

	private ArrayList serverApps = new ArrayList();

	public static synchronized Manager getInstance() {
		if (instance == null) {
			instance = new Manager();
		}
		return instance;
	}

	/** The installed app with that id, or null. */
	public synchronized ConnParams findApp(String appId) {
		if (localApps == null) {
			localApps = new ArrayList();
			StringUtil.loadLocalApps(localApps);
		}
		for (int i = 0; i < localApps.size(); i++) {
			ConnParams app = (ConnParams) localApps.get(i);
			if (app.appId.equalsIgnoreCase(appId)) {
				return app;
			}
		}
		return null;
	}

	public synchronized void setServerApps(ArrayList apps) {
		serverApps = apps != null ? apps : new ArrayList();
	}

	/** Installed apps are read again on the next look-up. */
	public synchronized void clearCache() {
		localApps = null;
	}

	/** Forgets both lists, after apps were installed or updated. */
	public synchronized void reset() {
		localApps = null;
		serverApps = new ArrayList();
	}
}
