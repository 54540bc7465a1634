package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the agent's files and posts their records to the report URL: the client information with
 * the events, run times and crash reports saved since the last report. The data file is removed once
 * the server has taken it; without a report URL, or when the post fails, the records stay.
 */
public class ReadFile implements Runnable {

	private static final String tag = "ReadFile";

	private Context context;

	public ReadFile(Context context) {
		this.context = context;
	}

	/** Queues this job after the agent's earlier file jobs. */
	public void start() {
		UaaConstants.FILE_WORKER.execute(this);
	}

	@Override
	public void run() {
		upload(context);
	}

	public static boolean upload(Context context) {
		String url = MobArkAgent.getReportUrl();
		if (url == null) {
			Utils.printLog("e", tag, "no report url");
			return false;
		}
		synchronized (UaaConstants.FILE_LOCK) {
			File dataFile = new File(context.getFilesDir(), UaaConstants.DATA_FILE);
			try {
				JSONObject report = new JSONObject();
				StringBuffer client = new StringBuffer();
				Utils.readTxtFile(new File(context.getFilesDir(), UaaConstants.CLIENT_INFO_FILE).getAbsolutePath(), client);
				if (client.length() > 0) {
					report.put("clientinfo", new JSONObject(client.toString()).opt("clientinfo"));
				}
				JSONArray records = readRecords(dataFile.getAbsolutePath());
				report.put("data", records);
				if (post(url, report.toString())) {
					dataFile.delete();
					return true;
				}
			} catch (Exception e) {
				Utils.printLog("e", tag, "upload(): " + e.getMessage());
			}
			return false;
		}
	}

	static JSONArray readRecords(String path) throws Exception {
		StringBuffer sb = new StringBuffer();
		Utils.readTxtFile(path, sb);
		JSONArray records = new JSONArray();
		for (String line : sb.toString().split("\n")) {
			if (line.trim().length() > 0) {
				try {
					records.put(new JSONObject(line));
				} catch (Exception e) {
					Utils.printLog("e", tag, "readRecords(): skipped unreadable line: " + e.getMessage());
				}
			}
		}
		return records;
	}

	static boolean post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UaaConstants.CONNECT_TIMEOUT);
			conn.setReadTimeout(UaaConstants.CONNECT_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			Utils.printLog("i", tag, "report answered " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Utils.printLog("e", tag, "post(): " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
