package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Saves one record of the agent (in order with the other file jobs): the client information replaces the client file, any other record
 * (event, run time, crash report) is appended to the data file as one line.
 */
public class WriteFile implements Runnable {

	private static final String tag = "WriteFile";

	private Context context;

	private JSONObject record;

	public WriteFile(Context context, JSONObject record) {
		this.context = context;
		this.record = record;
	}

	/** Queues this job after the agent's earlier file jobs. */
	public void start() {
		UaaConstants.FILE_WORKER.execute(this);
	}

	@Override
	public void run() {
		save(context, record);
	}

	public static boolean save(Context context, JSONObject record) {
		if (context == null || record == null) {
			return false;
		}
		synchronized (UaaConstants.FILE_LOCK) {
			try {
				if (record.has("clientinfo")) {
					String path = new File(context.getFilesDir(), UaaConstants.CLIENT_INFO_FILE).getAbsolutePath();
					return Utils.writeFile(path, record.toString().getBytes("UTF-8"));
				}
				FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), UaaConstants.DATA_FILE), true);
				try {
					out.write((record.toString() + "\n").getBytes("UTF-8"));
				} finally {
					out.close();
				}
				return true;
			} catch (Exception e) {
				Utils.printLog("e", tag, "save(): " + e.getMessage());
				return false;
			}
		}
	}

}
