package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AjaxTest {

	/** A browser view set to go through the app server asks it for its page (AJAXREQ) and shows the answer. */
	@Test
	public void proxiedBrowserShowsTheServersAnswer() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			// the page asks as it loads: the settings are read, then pointed at the server, first
			AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
			AppConfig.getInstance().port = server.port();
			Start.launch("ajax");
			BrowserPageView news = (BrowserPageView) StringUtil.getCurrentPage().findElement("news");
			for (int i = 0; i < 100 && shadowOf(news.webView).getLastLoadDataWithBaseURL() == null; i++) {
				Start.settle();
			}

			LoopbackServer.Received ajax = server.received().get(0);
			assertEquals("AJAXREQ", ajax.header("cmd"));
			assertTrue(ajax.text().contains("url:http://apps.invalid/ajax/news.html\0"));
			assertTrue(shadowOf(news.webView).getLastLoadDataWithBaseURL().data.contains("Fresh news from the server"));
		} finally {
			server.stop();
		}
	}
}
