package com.welmerex.gaea.client.util;

import android.util.Log;

import com.welmerex.gaea.client.base.AppConstants;
import com.welmerex.gaea.client.core.AppEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every message goes to android.util.Log under the shared AppConstants.LOG_TAG.
 */
public class LogUtil {

	public static final String TAG = AppConstants.LOG_TAG;

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarn(String msg) {
		Log.w(TAG, msg);
	}
	

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		logError(msg);
	}

	public static void writeOpenPageLog(String msg) {
		Log.d(TAG, msg);
	}

	/** Largest size of xlocLog.txt before it is kept as xlocLog.txt.1 and started anew. */
	private static final long MAX_LOG_SIZE = 512 * 1024;

	/**
	 * Logs msg and appends it, with its time, to the location log xlocLog.txt in the xloc
	 * folder (root/&lt;app dir&gt;/xloc/), the file the location task zips for upload.
	 */
	public static synchronized void writeLog(String msg) {
		Log.i(TAG, msg);
		String root = AppEnvironment.getRootPath();
		if (root.length() == 0) {
			return;
		}
		File dir = new File(root + "/" + AppEnvironment.getAppDirName(null) + "/xloc/");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(dir, "xlocLog.txt");
		if (file.length() > MAX_LOG_SIZE) {
			File old = new File(dir, "xlocLog.txt.1");
			old.delete();
			file.renameTo(old);
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\r\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(line.getBytes("UTF-8"));
		} catch (Exception ex) {
			Log.e(TAG, "writeLog(): " + ex.getMessage());
		} finally {
			FileUtil.close(out);
		}
	}
}
