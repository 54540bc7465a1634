package be.mirenia.swiftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.welmerex.gaea.client.R;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP server: serves external storage on the Wi-Fi address, at the port and with the account
 * (or anonymous access) saved by SettingActivity. It says STARTED, STOPPED or FAILEDTOSTART to the
 * screens by broadcast and shows a notification while it runs.
 */
public class FTPServerService extends Service {
	static String TAG = "ftp";

	public static final String ACTION_STARTED = "be.mirenia.swiftp.FTPServerService.STARTED";
	public static final String ACTION_STOPPED = "be.mirenia.swiftp.FTPServerService.STOPPED";
	public static final String ACTION_FAILEDTOSTART = "be.mirenia.swiftp.FTPServerService.FAILEDTOSTART";

	static final String ANONYMOUS = "anonymous";
	private static final String CHANNEL_ID = "ftp";
	private static final int NOTIFICATION_ID = 1;

	/** The running server, null while stopped. */
	private static FtpServer server;
	/** The port the running server listens on. */
	private static int port;

	public static boolean isRunning() {
		return server != null && !server.isStopped();
	}

	public static int getPort() {
		return port;
	}

	/** The settings SettingActivity saves: isAnonymous, username, password, portNum. */
	public static SharedPreferences getSettings() {
		return AppContextHolder.getContext().getSharedPreferences("ftp_settings", Context.MODE_PRIVATE);
	}

	public static boolean isWifiEnabled() {
		WifiManager mgr = (WifiManager) AppContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
		return mgr != null && mgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/** The device's address on the Wi-Fi network; null when it has none. */
	public static InetAddress getWifiIp() {
		WifiManager mgr = (WifiManager) AppContextHolder.getContext().getSystemService(Context.WIFI_SERVICE);
		if (mgr == null || mgr.getConnectionInfo() == null) {
			return null;
		}
		int ip = mgr.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		// WifiInfo gives the address with its first byte lowest
		byte[] bytes = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppContextHolder.getContext() == null) {
			AppContextHolder.setContext(getApplicationContext());
		}
		if (!isRunning()) {
			startServer();
		}
		return START_NOT_STICKY;
	}

	private void startServer() {
		InetAddress address = isWifiEnabled() ? getWifiIp() : null;
		if (address == null) {
			Log.w(TAG, "No Wi-Fi address, the server does not start");
			failedToStart();
			return;
		}
		SharedPreferences settings = getSettings();
		boolean anonymous = settings.getBoolean("isAnonymous", true);
		int portNum = settings.getInt("portNum", 2121);
		try {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(address.getHostAddress());
			listener.setPort(portNum);
			factory.addListener("default", listener.createListener());
			ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
			connectionConfig.setAnonymousLoginEnabled(anonymous);
			factory.setConnectionConfig(connectionConfig.createConnectionConfig());
			factory.setUserManager(createUserManager(settings, anonymous));
			FtpServer ftpServer = factory.createServer();
			ftpServer.start();
			server = ftpServer;
			port = portNum;
		} catch (FtpException e) {
			Log.e(TAG, "The server failed to start", e);
			failedToStart();
			return;
		} catch (RuntimeException e) {
			Log.e(TAG, "The server failed to start", e);
			failedToStart();
			return;
		}
		Log.i(TAG, "The server listens on " + address.getHostAddress() + ":" + portNum);
		showNotification(address);
		sendBroadcast(new Intent(ACTION_STARTED).setPackage(getPackageName()));
	}

	/**
	 * The one account that may log in, with its home in external storage: "anonymous" when
	 * anonymous access is on, else the saved account and password.
	 */
	private static UserManager createUserManager(SharedPreferences settings, boolean anonymous)
			throws FtpException {
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		if (anonymous) {
			user.setName(ANONYMOUS);
		} else {
			user.setName(settings.getString("username", ""));
			user.setPassword(settings.getString("password", ""));
		}
		File root = Environment.getExternalStorageDirectory();
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		userManager.save(user);
		return userManager;
	}

	private void failedToStart() {
		sendBroadcast(new Intent(ACTION_FAILEDTOSTART).setPackage(getPackageName()));
		stopSelf();
	}

	private void showNotification(InetAddress address) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.exmobi_ftp_manager),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.exmobi_connect)
				.setContentTitle(getString(R.string.exmobi_notif_server_starting))
				.setContentText("ftp://" + address.getHostAddress() + ":" + port)
				.setOngoing(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_ID);
			Log.i(TAG, "The server has stopped");
			sendBroadcast(new Intent(ACTION_STOPPED).setPackage(getPackageName()));
		}
		super.onDestroy();
	}
}
