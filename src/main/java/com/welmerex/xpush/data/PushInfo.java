package com.welmerex.xpush.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.model.PushChannel;
import com.welmerex.xpush.service.store.PushAppStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client's side of the push server (PushConfig.getPushUrl()): registers this client, subscribes
 * and unsubscribes the channels of apps (on the server, then in the store and the settings'
 * channelStates), fetches the pushes waiting for the client and keeps the push service running
 * while any channel is subscribed. Subscription changes run one at a time on a worker thread, as
 * forms submit them from the main thread.
 */
public class PushInfo {

	private static final String tag = "PushInfo";

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

	/** What the server answered when the client's background apps were started or stopped. */
	public String startInfo;
	public String stopInfo;

	private Context context;

	public PushInfo(Context context) {
		this.context = context;
	}

	private Context getContext() {
		return context != null ? context.getApplicationContext() : AppEnvironment.getContext();
	}

	/** Subscribes the app to the channels (unsubscribes them when subscribe is false). */
	public void updateSubscription(final ArrayList<PushChannel> channels, final boolean subscribe, final String appId) {
		WORKER.execute(new Runnable() {
			public void run() {
				if (!register()) {
					return;
				}
				for (int i = 0; i < channels.size(); i++) {
					PushChannel channel = channels.get(i);
					String params = toQuery(channel.params);
					if (post(subscribe ? "/subscribe" : "/unsubscribe", "appid=" + encode(appId) + "&channel="
							+ encode(channel.name) + params) == null) {
						continue;
					}
					AppConfig.getSettings().channelStates.put(channel.name, String.valueOf(subscribe));
					if (subscribe) {
						PushConfig.store.addChannel(appId, channel.name, params);
					} else {
						PushConfig.store.removeChannel(appId, channel.name);
					}
				}
				updateService();
			}
		});
	}

	/** Drops every channel of a removed app, here even when the server can't be told. */
	public void unsubscribeApp(final String appId) {
		WORKER.execute(new Runnable() {
			public void run() {
				List channels = PushConfig.store.getChannels(appId);
				for (int i = 0; i < channels.size(); i++) {
					String channel = (String) channels.get(i);
					post("/unsubscribe", "appid=" + encode(appId) + "&channel=" + encode(channel));
					AppConfig.getSettings().channelStates.put(channel, "false");
					PushConfig.store.removeChannel(appId, channel);
				}
				updateService();
			}
		});
	}

	/** Starts the push service when channels are subscribed, stops it when none are left. */
	private void updateService() {
		Context ctx = getContext();
		boolean any = !PushAppStore.getApps().isEmpty();
		PushConfig.setSubscribed(ctx, any);
		Intent intent = new Intent(ctx, BackgroundService.class);
		if (any && !PushConfig.started) {
			PushConfig.started = true;
			ctx.startService(intent);
		} else if (!any && PushConfig.started) {
			PushConfig.started = false;
			ctx.stopService(intent);
		}
	}

	/**
	 * Registers this client unless the push server has answered before (its version is known),
	 * keeping the version and address it gives; false when it can't be reached.
	 */
	public boolean register() {
		if (PushConfig.serverVersion != null && PushConfig.serverVersion.length() > 0) {
			return true;
		}
		String answer = post("/register", "");
		if (answer == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(answer);
			PushConfig.saveServerInfo(getContext(), json.getString("version"), json.optString("pnsurl", ""));
			return true;
		} catch (Exception e) {
			Log.e(tag, "register(): " + e.getMessage());
			return false;
		}
	}

	/** The pushes waiting for this client (JSON objects), or null when the server can't be reached. */
	public JSONArray fetch() {
		if (!register()) {
			return null;
		}
		String answer = post("/fetch", "");
		try {
			return answer != null ? new JSONArray(answer) : null;
		} catch (Exception e) {
			Log.e(tag, "fetch(): " + e.getMessage());
			return null;
		}
	}

	/** Saves what url answers into file; false when it fails. */
	public boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(tag, "download(): " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Posts the form, with this client's id, to the push server; its answer, or null. */
	private String post(String path, String form) {
		HttpURLConnection conn = null;
		try {
			conn = open(PushConfig.getPushUrl() + path);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			String client = "clientid=" + encode(PushConfig.getClientId(getContext()));
			out.write((form.length() > 0 ? client + "&" + form : client).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(tag, path + " answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(tag, "post(" + path + "): " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		String cookie = PushConfig.instance.cookie;
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}

	/** The channel's extra parameters as "&amp;key=value" pairs. */
	private static String toQuery(ArrayList<LinkedHashMap<String, String>> params) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; params != null && i < params.size(); i++) {
			Iterator it = params.get(i).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				sb.append('&').append(encode((String) entry.getKey())).append('=')
						.append(encode((String) entry.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
