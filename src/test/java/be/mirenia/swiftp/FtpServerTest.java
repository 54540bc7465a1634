package be.mirenia.swiftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

	private Application app;
	private WifiManager wifi;
	private MainActivity main;
	private ServiceController<FTPServerService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(null); // each test has an application of its own
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wi-Fi is on, and its address is this machine's loopback
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	private MainActivity startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return socket.getLocalPort();
		}
	}

	/** Clicks the start/stop control and runs the service it starts. */
	private void clickStart() {
		main.findViewById(id("exmobi_start_stop_button")).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickStop() {
		main.findViewById(id("exmobi_start_stop_button")).performClick();
		assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int viewId) {
		return ((TextView) main.findViewById(viewId)).getText().toString();
	}

	private static FTPClient connect(int port) throws Exception {
		FTPClient client = new FTPClient();
		client.setConnectTimeout(5000);
		client.setDefaultTimeout(5000);
		client.connect("127.0.0.1", port);
		client.enterLocalPassiveMode();
		return client;
	}

	private static boolean logsIn(int port, String user, String password) throws Exception {
		FTPClient client = connect(port);
		try {
			return client.login(user, password);
		} finally {
			client.disconnect();
		}
	}

	@Test
	public void theStartedServerTakesAnUploadListsItAndReadsItBack() throws Exception {
		int port = freePort();
		main = startMain();
		FTPServerService.getSettings().edit().putInt("portNum", port).commit();
		clickStart();
		assertTrue(FTPServerService.isRunning());
		assertEquals("ftp://127.0.0.1:" + port, text(id("exmobi_ip_address")));
		assertEquals(app.getString(app.getResources().getIdentifier("exmobi_stop_server", "string", app.getPackageName())),
				text(id("exmobi_start_stop_button_text")));

		FTPClient client = connect(port);
		assertTrue(client.login("anonymous", "guest@example.org"));
		client.setFileType(FTP.BINARY_FILE_TYPE);
		assertTrue(client.storeFile("hello.txt", new ByteArrayInputStream("hello ftp".getBytes("UTF-8"))));
		assertTrue(Arrays.asList(client.listNames()).contains("hello.txt"));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile("hello.txt", back));
		assertEquals("hello ftp", back.toString("UTF-8"));
		client.disconnect();
		// it is served from external storage
		assertEquals("hello ftp", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "hello.txt").toPath()), "UTF-8"));

		clickStop();
		assertFalse(FTPServerService.isRunning());
		assertEquals(app.getString(app.getResources().getIdentifier("exmobi_start_server", "string", app.getPackageName())),
				text(id("exmobi_start_stop_button_text")));
	}

	@Test
	public void savedSettingsAreWhatTheServerUses() throws Exception {
		int port = freePort();
		main = startMain();
		main.findViewById(id("exmobi_header_right")).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		CheckBox anonymous = (CheckBox) setting.findViewById(id("exmobi_checkbox_anonymous"));
		assertTrue(anonymous.isChecked());
		assertFalse(setting.findViewById(id("exmobi_input_account")).isEnabled());
		anonymous.setChecked(false);
		((TextView) setting.findViewById(id("exmobi_input_port"))).setText(String.valueOf(port));
		((TextView) setting.findViewById(id("exmobi_input_account"))).setText("alice");
		((TextView) setting.findViewById(id("exmobi_input_password"))).setText("secret");
		setting.findViewById(id("exmobi_header_right")).performClick();
		assertTrue(setting.isFinishing());

		clickStart();
		assertEquals("ftp://127.0.0.1:" + port, text(id("exmobi_ip_address")));
		assertFalse(logsIn(port, "anonymous", "guest@example.org"));
		assertFalse(logsIn(port, "alice", "wrong"));
		assertTrue(logsIn(port, "alice", "secret"));
		clickStop();
	}

	@Test
	public void withWifiOffTheServerDoesNotStart() throws Exception {
		wifi.setWifiEnabled(false);
		main = startMain();
		assertFalse(main.findViewById(id("exmobi_start_stop_button")).isEnabled());
		assertEquals(app.getString(app.getResources().getIdentifier("exmobi_no_wifi", "string", app.getPackageName())),
				text(id("exmobi_start_stop_button_text")));
		// started all the same, the service refuses and says so
		FTPServerService.getSettings().edit().putInt("portNum", freePort()).commit();
		clickStart();
		assertFalse(FTPServerService.isRunning());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> FTPServerService.ACTION_FAILEDTOSTART.equals(i.getAction())));
	}
}
