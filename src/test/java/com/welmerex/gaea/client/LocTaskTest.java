package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.config.Global;
import com.welmerex.xloc.config.LocationConfig;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.LocationServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocTaskTest {

	/**
	 * The page script binds location task T1 of tenant t1 and user u9 on the task server it names:
	 * the task fetched is kept, started, and the script's callback reports success.
	 */
	@Test
	public void aPageScriptTakesALocationTask() throws Exception {
		LocationServer server = new LocationServer();
		try {
			server.addTask("T1", new JSONObject().put("id", "app1").put("gpstimeout", "30"));
			GaeaAndroid main = Start.launch("track");
			HtmlPage page = StringUtil.getCurrentPage();
			page.findElement("port").setValue(server.url().replaceAll(".*:", ""));
			Start.tap(main, Start.input(page, "Start"));
			for (int i = 0; i < 100 && page.findElement("status").getValue().length() == 0; i++) {
				Thread.sleep(50);
				Start.settle();
			}

			assertEquals("true 0", page.findElement("status").getValue());
			String sign = new JSONObject(server.received().get(0).text()).getString("sign");
			assertTrue(new String(Base64.getMimeDecoder().decode(sign), "UTF-8").endsWith("|t1|u9|T1"));
			LocationConfig stored = LocationConfig.load(main);
			assertEquals("app1", stored.appConfig.appId);
			assertTrue(stored.isStart);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}
}
