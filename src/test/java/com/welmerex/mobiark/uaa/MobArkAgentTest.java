package com.welmerex.mobiark.uaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.mobiark.uaa.util.CrashProcess;
import com.welmerex.mobiark.uaa.util.UaaConstants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class MobArkAgentTest {

	private AnalyticsServer server;
	private Activity activity;
	private File dataFile;

	@Before
	public void setUp() throws Exception {
		server = new AnalyticsServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dataFile = new File(activity.getFilesDir(), UaaConstants.DATA_FILE);
		dataFile.delete();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private int records() {
		try {
			return dataFile.exists() ? Files.readAllLines(dataFile.toPath()).size() : 0;
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void eventsAndRunTimesAreSavedThenPostedOnTheNextStart() throws Exception {
		MobArkAgent.setReportUrl(server.url());
		MobArkAgent.onResume(activity, "HomePage");
		MobArkAgent.onEvent(activity, "buy", "book");
		MobArkAgent.onPause(activity);
		waitFor(() -> records() == 2);

		// a start with another app key sends what was saved
		MobArkAgent.onError(activity, "app-" + System.nanoTime());
		waitFor(() -> !dataFile.exists());

		JSONObject report = new JSONObject(server.received().get(server.received().size() - 1).text());
		assertTrue(report.getJSONObject("clientinfo").getString("appkey").startsWith("app-"));
		JSONArray data = report.getJSONArray("data");
		assertEquals(2, data.length());
		assertEquals("buy", data.getJSONObject(0).getString("eventid"));
		assertEquals("book", data.getJSONObject(0).getString("eventlable"));
		assertTrue(data.getJSONObject(1).getString("activity").contains("HomePage"));
		assertTrue(data.getJSONObject(1).getLong("endmillis") >= data.getJSONObject(1).getLong("startmillis"));
	}

	@Test
	public void withoutReportUrlRecordsAndCrashReportsAreKept() throws Exception {
		UaaConstants.Url = null;
		MobArkAgent.onEvent(activity, "open");
		waitFor(() -> records() == 1);
		CrashProcess.getInstance().init(activity);
		CrashProcess.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		MobArkAgent.onError(activity, "app-" + System.nanoTime());
		Thread.sleep(300);

		assertTrue(server.received().isEmpty());
		assertEquals(2, records());
		assertTrue(new String(Files.readAllBytes(dataFile.toPath())).contains("boom"));
	}
}
