package com.welmerex.gaea.client.base;

/**
 * Constants shared by the whole client.
 */
public class AppConstants {

	/** The tag of every message the client logs. */
	public static final String LOG_TAG = "GaeaClient";
}
