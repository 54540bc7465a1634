package com.welmerex.gaea.client.apps;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.model.PushChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Function;

/**
 * Starts or stops the push of an app with the push server (request type 21), on a thread of its
 * own: a list of channels starts it, none stops it. The server's answer is kept in startInfo or
 * stopInfo, and the script's callback of that step runs when it is done.
 */
public class HttpTask {
	Function startCallback;
	boolean startShowDialog;
	Function stopCallback;
	boolean stopShowDialog;
	String startInfo = "";
	String stopInfo = "";
	// The step under way: true starting, false stopping.
	private boolean starting;

	/**
	 * Starts (channels given) or stops (channels null) the push of appId; pushInfo receives the
	 * server's answer.
	 */
	public void start(List channels, Function callback, boolean showDialog, String appId, Context context,
			PushInfo pushInfo) {
		// Only the callback of this step may run when it ends.
		this.startCallback = null;
		this.stopCallback = null;
		new BackgroundStartThread(this, channels, callback, showDialog, appId, context, null, pushInfo).start();
	}

	/**
	 * The body of a start or stop request: the channels to start, each with its parameters; an
	 * empty list of channels stops.
	 */
	String buildRequestBody(List channels) {
		this.starting = channels != null;
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<push action=\"").append(channels != null ? "start" : "stop").append("\">");
		for (int i = 0; channels != null && i < channels.size(); i++) {
			PushChannel channel = (PushChannel) channels.get(i);
			sb.append("<channel name=\"").append(StringUtil.escapeXml(channel.name)).append("\">");
			for (int j = 0; channel.params != null && j < channel.params.size(); j++) {
				Iterator it = ((Map) channel.params.get(j)).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					sb.append("<param name=\"").append(StringUtil.escapeXml((String) e.getKey())).append("\">")
							.append(StringUtil.escapeXml((String) e.getValue())).append("</param>");
				}
			}
			sb.append("</channel>");
		}
		sb.append("</push>");
		return sb.toString();
	}

	/**
	 * Posts the request's body and waits for the answer, which is kept as the answer of the step
	 * under way. url null means the push server, headers add to the client's own, timeout -1 the
	 * default; contentType null is XML. False when the server could not be reached or refused.
	 */
	boolean sendRequest(HttpReqInfo request, Context context, String url, HashMap headers, String contentType,
			long timeout, byte[] body, Function callback) {
		String answer = "";
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			if (url == null) {
				url = PushConfig.pnsUrl != null && PushConfig.pnsUrl.length() > 0 ? PushConfig.pnsUrl
						: AppConfig.getInstance().getServerUrl();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			int ms = timeout > 0 ? (int) timeout : 15000;
			conn.setConnectTimeout(ms);
			conn.setReadTimeout(ms);
			conn.setRequestProperty("Content-Type", contentType != null ? contentType : "text/xml; charset=UTF-8");
			conn.setRequestProperty("appid", request.appId);
			conn.setRequestProperty("requesttype", String.valueOf(request.requestType));
			Iterator it = HttpHeaders.getHeaders().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
			}
			if (headers != null) {
				it = headers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next();
					conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body != null ? body : request.requestData);
			out.close();
			ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
				answer = buf.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.e("HttpTask", "sendRequest(): " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (this.starting) {
			this.startInfo = answer;
		} else {
			this.stopInfo = answer;
		}
		return ok;
	}

	/**
	 * The client no longer counts as subscribed to push.
	 */
	void unregister(Context context) {
		PushConfig.subscribed = false;
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		prefs.edit().putBoolean("pushSubscribed", false).commit();
	}

	/**
	 * With no push running any more, its notifications go too.
	 */
	void clearPush(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}
}
