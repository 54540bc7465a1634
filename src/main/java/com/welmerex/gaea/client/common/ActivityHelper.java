package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;

/**
 * What every activity of the client does when it starts, and starting other apps' activities.
 */
public class ActivityHelper {

	/**
	 * Sets an activity up the way the client runs: its context known to the client, the
	 * orientation the settings ask for (1 portrait, 2 landscape, else as the device turns) and
	 * full screen when set.
	 */
	public static void init(Activity activity) {
		AppEnvironment.init(activity);
		AppConfig config = AppConfig.getInstance();
		if (config.orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (config.orientation == 2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (config.fullScreen) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void initActivity(Activity activity) {
		init(activity);
	}

	public static void setupBase(Activity activity) {
		init(activity);
	}

	/** Drops the title bar; call before setContentView. */
	public static void setupWindow(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Makes activity the one the client's pages and dialogs go to. */
	public static void update(Activity activity, boolean asTop) {
		if (activity != null && asTop) {
			AppEnvironment.init(activity);
		}
	}

	/** The memory the device has free, in MB. */
	public static int getAvailableMemory(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return (int) (info.availMem / (1024 * 1024));
	}

	/**
	 * Opens the Android activity that shows a native page (targetClass), telling it the event that
	 * opened it and the page's place in its window.
	 */
	public static void startPageActivity(Context context, int eventType, int index, Class targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.putExtra("eventtype", eventType);
		intent.putExtra("index", index);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Frees what can be freed after running out of memory. */
	public static void trimMemory(Context context, boolean runFinalization) {
		System.gc();
		if (runFinalization) {
			System.runFinalization();
		}
	}

	/**
	 * Starts another app's activity: args are its package, its class, extras as "a=1&b=2" and
	 * (unused here) the mode; newTask starts it in a task of its own. 0 when it started, -1 when
	 * there is no such activity.
	 */
	public static int launch(Context context, String[] args, boolean newTask) {
		if (args == null || args.length < 2 || args[0] == null || args[1] == null) {
			return -1;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(args[0], args[1]));
		if (args.length > 2 && args[2] != null && !"undefined".equals(args[2])) {
			String[] pairs = args[2].split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					intent.putExtra(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
				}
			}
		}
		if (newTask || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
