package com.welmerex.gaea.client.data;

/**
 * Where an app stands on this device against the app server's list.
 */
public class AppStatus {
	/** On the server, not installed here. */
	public static final int NOTSETUP = 0;
	/** Installed at the server's version. */
	public static final int SETUPED = 1;
	/** Installed here and not offered by the server. */
	public static final int LOCALSETUPED = 2;
	/** The server has a newer version. */
	public static final int NEEDUPDATE = 3;
	/** Installed at a version above the server's. */
	public static final int HIGHVERSION = 4;
}
