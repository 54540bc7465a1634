package com.welmerex.xpush.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.service.store.PushAppStore;

import java.util.List;
import java.util.UUID;

/**
 * The push library's state: the push server's version and address, whether this client is
 * subscribed, the session cookie its requests carry, the store of channels and pushes and the
 * manager that talks to the server. The server values are kept in the client's preferences (named
 * after its package) under the keys the pages read: pushServerVersion, pushPNSUrl (apnPnsUrl +
 * the APN's name for one network) and pushSubscribed.
 */
public class PushConfig {

	public static PushConfig instance = new PushConfig();

	public static PushAppStore store = new PushAppStore();

	public static PushInfo pushManager = new PushInfo(null);

	/** Whether the push service runs for subscribed channels (it is then left running). */
	public static boolean started;

	/** The push server's version, e.g. "4.0"; "" before it has answered. */
	public static String serverVersion = "";

	/** Where the push server takes requests; "" uses the client's server address. */
	public static String pnsUrl = "";

	public static boolean subscribed;

	/** The session cookie of the client's last login, and when it was received. */
	public String cookie = "";
	public long cookieTime;

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads the server values and the cookie from the preferences, and marks each subscribed channel
	 * "true" in the settings' channelStates, which the push forms check their boxes from.
	 */
	public static void load(Context context) {
		SharedPreferences pfs = getPreferences(context);
		serverVersion = pfs.getString("pushServerVersion", "");
		String apnPnsUrl = "";
		if (AppConfig.apnName != null && AppConfig.apnName.length() > 0) {
			apnPnsUrl = pfs.getString("apnPnsUrl" + AppConfig.apnName, "");
		}
		pnsUrl = apnPnsUrl.length() > 0 ? apnPnsUrl : pfs.getString("pushPNSUrl", "");
		subscribed = pfs.getBoolean("pushSubscribed", false);
		instance.cookie = pfs.getString("pushCookie", "");
		instance.cookieTime = pfs.getLong("pushCookieTime", 0L);
		List apps = PushAppStore.getApps();
		for (int i = 0; i < apps.size(); i++) {
			List channels = store.getChannels((String) apps.get(i));
			for (int j = 0; j < channels.size(); j++) {
				AppConfig.getSettings().channelStates.put(channels.get(j), "true");
			}
		}
	}

	/** Keeps what the push server answered at registration. */
	public static void saveServerInfo(Context context, String version, String url) {
		serverVersion = version;
		pnsUrl = url;
		getPreferences(context).edit().putString("pushServerVersion", version)
				.putString("pushPNSUrl", url).apply();
	}

	public static void setSubscribed(Context context, boolean value) {
		subscribed = value;
		getPreferences(context).edit().putBoolean("pushSubscribed", value).apply();
	}

	/**
	 * The push server's address: pnsUrl once the server has given one, else the gateway when
	 * logged in, else the client's server address (the ip and port of its settings).
	 */
	public static String getPushUrl() {
		if (pnsUrl != null && pnsUrl.length() > 0) {
			return pnsUrl;
		}
		AppConfig config = AppConfig.getInstance();
		if (config.isLoggedIn && config.gatewayUrl.length() > 0) {
			return config.gatewayUrl;
		}
		return config.getServerUrl();
	}

	/** The id this client registers under, made once and kept in the preferences. */
	public static String getClientId(Context context) {
		SharedPreferences pfs = getPreferences(context);
		String id = pfs.getString("pushClientId", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			pfs.edit().putString("pushClientId", id).apply();
		}
		return id;
	}

	/** Keeps the session cookie so that the push requests, the service's too, carry it. */
	public void saveCookie(String cookie, long time) {
		this.cookie = cookie;
		this.cookieTime = time;
		Context context = AppEnvironment.getContext();
		if (context != null) {
			getPreferences(context).edit().putString("pushCookie", cookie)
					.putLong("pushCookieTime", time).apply();
		}
	}
}
