package com.welmerex.gaea.client.apps;

import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.model.PushChannel;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Starts or stops the background push of an app (request type 21) on a thread of its own: a list
 * of channels starts it, none stops it. The push server is told through PushInfo; its answer is
 * kept in startInfo or stopInfo, and the script's callback of that step runs when it is done.
 */
public class HttpTask {
	Function startCallback;
	boolean startShowDialog;
	Function stopCallback;
	boolean stopShowDialog;
	String startInfo = "";
	String stopInfo = "";
	// The step under way: the channels to start, null to stop.
	private ArrayList channels;

	/**
	 * Starts (channels given) or stops (channels null) the background push of appId; pushInfo
	 * receives the server's answer.
	 */
	public void start(List channels, Function callback, boolean showDialog, String appId, Context context,
			PushInfo pushInfo) {
		// Only the callback of this step may run when it ends.
		this.startCallback = null;
		this.stopCallback = null;
		new BackgroundStartThread(this, channels, callback, showDialog, appId, context, null, pushInfo).start();
	}

	/**
	 * The names of the channels of the step, as the request's body: "a,b"; empty to stop.
	 */
	String buildRequestBody(List channels) {
		this.channels = channels != null ? new ArrayList(channels) : null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; channels != null && i < channels.size(); i++) {
			sb.append(i > 0 ? "," : "").append(((PushChannel) channels.get(i)).name);
		}
		return sb.toString();
	}

	/**
	 * Tells the push server about the step: the client registers, then the channels are
	 * subscribed, or all the app's channels dropped. The answer kept is the server's version, ""
	 * when it could not be reached. The other parameters may be null (-1 for the timeout): the
	 * push server's own address and settings are used.
	 */
	boolean sendRequest(HttpReqInfo request, Context context, String url, Object headers, Object body,
			long timeout, Object contentType, Function callback) {
		PushInfo push = new PushInfo(context);
		boolean ok = push.register();
		String answer = ok ? PushConfig.serverVersion : "";
		if (this.channels != null) {
			if (ok) {
				push.updateSubscription(this.channels, true, request.appId);
			}
			this.startInfo = answer;
		} else {
			if (ok) {
				push.unsubscribeApp(request.appId);
			}
			this.stopInfo = answer;
		}
		return ok;
	}

	/**
	 * The client no longer counts as subscribed to push.
	 */
	void unregister(Context context) {
		PushConfig.setSubscribed(context, false);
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
