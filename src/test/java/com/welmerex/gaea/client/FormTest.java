package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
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
public class FormTest {

	/** Send posts the form's fields to the app server, and the page it answers is shown. */
	@Test
	public void submitReachesTheServerAndShowsItsAnswer() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		try {
			GaeaAndroid main = Start.launch("sample");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			PageView send = null;
			for (Object input : page.getElementsByTag("input")) {
				if ("Send".equals(((PageView) input).getValue())) {
					send = (PageView) input;
				}
			}
			Start.tap(main, send);
			for (int i = 0; i < 100 && StringUtil.getCurrentPage() == page; i++) {
				Thread.sleep(50);
				Start.settle();
			}

			LoopbackServer.Received form = server.received().get(0);
			assertEquals("FORMSUBMIT", form.header("cmd"));
			assertTrue(form.text().contains("name:Ann\0message:Hello, server\0"));
			HtmlPage answer = StringUtil.getCurrentPage();
			assertEquals("Form received", answer.title);
			assertTrue(answer.document.getSource().contains("message: Hello, server"));
		} finally {
			server.stop();
		}
	}
}
