package com.welmerex.xpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.service.store.PushScheduler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push service. While it runs it asks the push server for the pushes waiting for this client,
 * at once and then every timeoutSeconds of the settings (while push is on), keeps each one with
 * its attachments (under newpushfile/&lt;record id&gt;/) and posts a notification: one for all
 * channel pushes (id R.drawable.exmobi_xpush_logo), one per direct push (id its record id).
 */
public class BackgroundService extends Service {

	private static final String tag = "BackgroundService";

	private static final String CHANNEL_ID = "xpush";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppEnvironment.init(this);
		PushConfig.load(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushScheduler.schedule(new Runnable() {
			public void run() {
				check();
			}
		}, AppConfig.getSetting().timeoutSeconds);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushScheduler.cancel();
		PushConfig.started = false;
		super.onDestroy();
	}

	/** One check: fetches the waiting pushes and keeps them. */
	void check() {
		if (!AppConfig.getSetting().pushEnabled) {
			return;
		}
		try {
			JSONArray pushes = PushConfig.pushManager.fetch();
			for (int i = 0; pushes != null && i < pushes.length(); i++) {
				try {
					receive(pushes.getJSONObject(i));
				} catch (Exception e) {
					Log.e(tag, "receive(): " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(tag, "check(): " + e.getMessage());
		}
	}

	/**
	 * Keeps one push: {"id", "appid", "channel", "title", "content", "extra", "direct": true for
	 * one sent straight to this client, "files": [{"name", "url"}]}.
	 */
	private void receive(JSONObject push) throws Exception {
		boolean direct = push.optBoolean("direct");
		JSONArray files = push.optJSONArray("files");
		int count = files != null ? files.length() : 0;
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < count; i++) {
			names.append(i > 0 ? ";" : "").append(new File(files.getJSONObject(i).getString("name")).getName());
		}
		String title = push.optString("title");
		String content = push.optString("content");
		int id = PushConfig.store.savePush(direct, push.optString("id"), push.optString("appid"),
				push.optString("channel"), title, content, push.optString("extra"), names.toString());
		String dir = AppConfig.getRootPath() + "newpushfile/" + id + "/";
		for (int i = 0; i < count; i++) {
			JSONObject file = files.getJSONObject(i);
			PushConfig.pushManager.download(file.getString("url"), new File(dir + new File(file.getString("name")).getName()));
		}
		notify(direct ? id : R.drawable.exmobi_xpush_logo, title, content);
	}

	/** Posts the notification, which opens the client when touched. */
	private void notify(int id, String title, String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.exmobi_app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.exmobi_xpush_logo)
				.setContentTitle(title.length() > 0 ? title : getString(R.string.exmobi_app_name))
				.setContentText(text).setAutoCancel(true);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, id, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}
}
