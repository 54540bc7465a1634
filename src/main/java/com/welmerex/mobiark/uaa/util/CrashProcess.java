package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Keeps a report of each uncaught exception in the agent's data file, where the next report to the
 * server picks it up, then hands the exception on to the handler that was there before.
 */
public class CrashProcess implements Thread.UncaughtExceptionHandler {

	private static CrashProcess instance = new CrashProcess();

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashProcess() {
	}

	public static CrashProcess getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (context != null) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			JSONObject report = new JSONObject();
			try {
				report.put("errortime", Utils.getTime());
				report.put("thread", thread.getName());
				report.put("errorinfo", trace.toString());
			} catch (Exception e) {
				Utils.printLog("e", "CrashProcess", e.getMessage());
			}
			// written on this thread: the process may end as soon as this returns
			WriteFile.save(context, report);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
