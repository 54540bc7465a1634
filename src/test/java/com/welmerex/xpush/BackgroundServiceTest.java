package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.data.PushInfo;
import com.welmerex.xpush.model.PushChannel;
import com.welmerex.xpush.model.PushRecord;
import com.welmerex.xpush.service.store.PushAppStore;
import com.welmerex.xpush.service.store.PushScheduler;
import com.welmerex.xpush.util.file.PushFileReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	private PushServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new PushServer();
		app = RuntimeEnvironment.getApplication();
		AppEnvironment.init(app);
		// the client's server setting points at the stand-in; it gives the push address itself
		AppConfig.getInstance().ip = "127.0.0.1";
		AppConfig.getInstance().port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
		PushConfig.load(app);
		PushConfig.started = false;
	}

	@After
	public void tearDown() {
		PushScheduler.cancel();
		server.stop();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private void subscribe(String appId, String name) throws InterruptedException {
		PushChannel channel = new PushChannel();
		channel.name = name;
		channel.params.add(new LinkedHashMap<String, String>());
		channel.params.get(0).put("city", "x");
		new PushInfo(app).updateSubscription(new ArrayList<PushChannel>(Arrays.asList(channel)), true, appId);
		waitFor(() -> PushAppStore.getApps().contains(appId));
	}

	@Test
	public void aSubscribedChannelsPushIsFetchedStoredAndMarkedRead() throws Exception {
		subscribe("demo", "news");
		assertTrue(server.isSubscribed("demo", "news"));
		assertEquals(server.url(), PushConfig.pnsUrl);
		assertEquals("true", AppConfig.getSettings().channelStates.get("news"));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		server.putFile("page.xhtml", "<html>hi</html>");
		server.queue("demo", "news", "Hello", "open:push:page.xhtml", "page.xhtml");
		server.queue("demo", "sport", "Not subscribed", "x");
		Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);

		String where = "where appid='demo' AND channel='news'";
		assertEquals(1, PushConfig.store.countPushInfos(where + " AND isreaded='0'"));
		assertEquals(1, PushConfig.store.countPushInfos(""));
		PushRecord record = (PushRecord) PushConfig.store.queryPushInfos(where).get(0);
		String[] row = PushConfig.store.getPushRecord(record.recordId);
		assertEquals("Hello", row[3]);
		assertEquals("<html>hi</html>", PushFileReader.read(AppConfig.getRootPath() + "newpushfile/" + row[4]
				+ "/" + row[1].substring(row[1].lastIndexOf(':') + 1)));

		PushConfig.store.markAsRead(row[4]);
		assertEquals(0, PushConfig.store.countPushInfos(where + " AND isreaded='0'"));
		assertEquals(1, PushConfig.store.countPushInfos(where + " AND isreaded='1'"));
	}

	@Test
	public void aRemovedAppsChannelsAreUnsubscribed() throws Exception {
		subscribe("demo", "news");
		subscribe("other", "sport");

		PushConfig.pushManager.unsubscribeApp("demo");
		waitFor(() -> PushAppStore.getApps().equals(Arrays.asList("other")));
		assertTrue(!server.isSubscribed("demo", "news"));
		assertTrue(server.isSubscribed("other", "sport"));
		assertEquals("false", AppConfig.getSettings().channelStates.get("news"));
	}
}
