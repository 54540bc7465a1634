package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posts the records of the given files (paths of files in the agent's one-record-a-line format) to
 * the report URL, removing each file that the server has taken.
 */
public class ReadAllFile implements Runnable {

	private static final String tag = "ReadAllFile";

	private Context context;

	private ArrayList fileArray;

	public ReadAllFile(Context context, ArrayList fileArray) {
		this.context = context;
		this.fileArray = fileArray;
	}

	/** Queues this job after the agent's earlier file jobs. */
	public void start() {
		UaaConstants.FILE_WORKER.execute(this);
	}

	@Override
	public void run() {
		String url = MobArkAgent.getReportUrl();
		if (url == null || fileArray == null) {
			Utils.printLog("e", tag, "nothing to upload");
			return;
		}
		synchronized (UaaConstants.FILE_LOCK) {
			for (Object name : fileArray) {
				File file = new File(String.valueOf(name));
				try {
					JSONObject report = new JSONObject();
					report.put("data", ReadFile.readRecords(file.getAbsolutePath()));
					if (ReadFile.post(url, report.toString())) {
						file.delete();
					}
				} catch (Exception e) {
					Utils.printLog("e", tag, file + ": " + e.getMessage());
				}
			}
		}
	}

}
