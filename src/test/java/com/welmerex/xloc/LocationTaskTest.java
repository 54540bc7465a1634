package com.welmerex.xloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.xloc.broadcast.LocTaskReceiver;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.config.Global;
import com.welmerex.xloc.config.LocationConfig;
import com.welmerex.xloc.database.LocationDatabase;
import com.welmerex.xloc.request.RequestThread;
import com.welmerex.xloc.request.model.QueryRequest;
import com.welmerex.xloc.request.model.TaskInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.LoopbackServer;
import standin.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

	private LocationServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new LocationServer();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		Global.getInstance(app);
		LocationConfig config = Global.getLocationConfig();
		config.ip = "127.0.0.1";
		config.port = server.url().substring(server.url().lastIndexOf(':') + 1);
		config.taskId = "T1";
		config.tenantId = "t1";
		config.userId = "u9";
		config.gpsTime = 0;
		config.uploadTime = 0;
		AppConfig.getSettings().locationUrl = server.url() + "/loc/json";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Fetches task T1 from the server as a page's setTask does, and starts it. */
	private void takeTask(int locationType, String gpsTimeout) throws Exception {
		server.addTask("T1", new JSONObject().put("id", "app1").put("gpstimeout", gpsTimeout));
		final List<Message> answers = new ArrayList<Message>();
		new RequestThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(Message.obtain(msg));
			}
		}, new QueryRequest()).start();
		waitFor(() -> !answers.isEmpty());
		assertEquals(RequestThread.SUCCESS, answers.get(0).arg1);
		TaskInfoResponse info = (TaskInfoResponse) answers.get(0).obj;
		assertTrue(info.isValid());
		LocationConfig config = Global.getLocationConfig();
		config.copyAppConfig(info.getTaskConfig());
		config.locationType = locationType;
		config.isStart = true;
		assertTrue(config.save());
	}

	/** The alarm's broadcast reaches LocTaskReceiver, which starts LocalService. */
	private ServiceController<LocalService> runTask() {
		new LocTaskReceiver().onReceive(app, new Intent(app.getPackageName() + "com.welmerex.xloc.calling"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
	}

	private List<JSONObject> uploads() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (LoopbackServer.Received r : server.received()) {
			if ("action=upload".equals(r.query)) {
				list.add(new JSONObject(r.text()));
			}
		}
		return list;
	}

	@Test
	public void gpsFixIsStoredThenUploaded() throws Exception {
		takeTask(0, "30");
		ServiceController<LocalService> service = runTask();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5446);
		fix.setLongitude(114.3025);
		fix.setAccuracy(8);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		JSONObject upload = uploads().get(0);
		assertEquals("app1", upload.getString("appid"));
		assertEquals("t1u9", upload.getString("userid"));
		JSONObject sent = upload.getJSONArray("locations").getJSONObject(0);
		assertEquals("gps", sent.getString("type"));
		assertEquals("30.5446", sent.getString("latitude"));
		assertEquals("0", sent.getString("ltype"));
		assertEquals(0, LocationDatabase.getInstance(app).getLocationCount());
	}

	@Test
	public void withoutFixTheRunEndsAtTheTimeoutAndSendsNothing() throws Exception {
		takeTask(0, "1");
		ServiceController<LocalService> service = runTask();

		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(uploads().isEmpty());
		assertEquals(0, LocationDatabase.getInstance(app).getLocationCount());
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void cellIsResolvedThroughTheLocationService() throws Exception {
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(1517, 439841, 1645236, 13824, 3);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		takeTask(1, "30");
		ServiceController<LocalService> service = runTask();

		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		JSONObject sent = uploads().get(0).getJSONArray("locations").getJSONObject(0);
		assertEquals("cellid", sent.getString("type"));
		assertEquals("1517", sent.getString("cellid"));
		assertEquals("30.544681", sent.getString("latitude"));
		assertTrue(sent.getString("address").contains("蛇山"));
		assertEquals("30.544681", LocationDatabase.getInstance(app).findCell("1517", "3").latitude);
	}
}
