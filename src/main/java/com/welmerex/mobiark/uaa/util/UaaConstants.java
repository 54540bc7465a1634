package com.welmerex.mobiark.uaa.util;

/**
 * Shared settings of the usage agent: the report URL, the debug switch and the names of the agent's
 * files.
 */
public class UaaConstants {

	// report URL, "base/uaaup" once MobArkAgent.setReportUrl has been called
	public static String Url = null;

	public static boolean debugMode = false;

	// client information of the current app key, overwritten on each start
	public static final String CLIENT_INFO_FILE = "mobark_uaa_client";

	// events, run times and crash reports, one JSON object a line, until they are sent
	public static final String DATA_FILE = "mobark_uaa_data";

	// guards the agent's files between the writing and reading threads
	public static final Object FILE_LOCK = new Object();

	// the agent's file work runs here, one job at a time in the order it was started
	public static final java.util.concurrent.ExecutorService FILE_WORKER = java.util.concurrent.Executors
			.newSingleThreadExecutor();

	public static final int CONNECT_TIMEOUT = 10000;

}
