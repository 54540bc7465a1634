package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.service.store.PushScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	/**
	 * The page's push form subscribes its channel and starts the push service; a push queued for
	 * the channel is fetched, the page script counts and reads it and opens its page, which counts
	 * it read and deletes it; that page's push form shows the subscribed channel ticked.
	 */
	@Test
	public void aSubscribedPagesScriptReadsTheQueuedPush() throws Exception {
		PushServer server = new PushServer();
		try {
			GaeaAndroid main = Start.launch("news");
			AppConfig.getInstance().ip = "127.0.0.1";
			AppConfig.getInstance().port = Integer.parseInt(server.url().replaceAll(".*:", ""));
			HtmlPage page = StringUtil.getCurrentPage();
			Start.tap(main, Start.input(page, "Subscribe"));
			Intent started = null;
			for (int i = 0; i < 100 && started == null; i++) {
				Thread.sleep(50);
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			assertTrue(server.isSubscribed("news", "news"));
			assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

			server.putFile("today.xhtml", "<html><head><title>Today</title></head><body onload=\"document.getElementById('n').value"
					+ " = util.getReadPushNumberByApp('news') + ' ' + util.deletePushInfo(util.getPushidentifier()) + ' '"
					+ " + util.getAllPushNumberByApp('news')\"><input type=\"text\" id=\"n\" value=\"\"/>"
					+ "<push><input type=\"checkbox\" name=\"push_channel\" value=\"news\"/></push></body></html>");
			server.queue("news", "news", "Hello", "open:push:today.xhtml", "today.xhtml");
			Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
			// the service posts its notification once the push and its page are kept
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
				Thread.sleep(50);
			}
			Start.tap(main, Start.input(page, "Show"));
			assertEquals("1 1 open:push:today.xhtml", page.findElement("status").getValue());
			// the push's page opened, marked read; its script deletes the push it shows
			HtmlPage today = StringUtil.getCurrentPage();
			assertEquals("Today", today.title);
			assertEquals("1 true 0", today.findElement("n").getValue());
			// its push form ticks the channel the client is subscribed to
			assertTrue(((CheckBoxView) today.findElement("push_channel")).isChecked());
		} finally {
			PushScheduler.cancel();
			server.stop();
		}
	}
}
