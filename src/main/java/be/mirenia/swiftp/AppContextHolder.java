package be.mirenia.swiftp;

import android.content.Context;

/**
 * The application context of the FTP screens, kept for the service's static members (settings,
 * Wi-Fi state), which have no context of their own.
 */
public class AppContextHolder {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AppContextHolder.context = context;
	}
}
