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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

	/** A script saves the port typed into the page as the server's; the next link goes to that server, and the settings file keeps it. */
	@Test
	public void savedPortTakesTheNextRequestToThatServer() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("data");
			HtmlPage page = StringUtil.getCurrentPage();
			page.findElement("port").setValue(String.valueOf(server.port()));
			Start.tap(main, Start.input(page, "Save"));
			Start.tap(main, (PageView) page.getElementsByTag("a").get(0));
			for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
				Thread.sleep(50);
			}

			assertEquals("URLREQ", server.received().get(0).header("cmd"));
			assertTrue(new String(java.nio.file.Files.readAllBytes(new File(AppConfig.getRootPath() + "data/sys/setting.xml").toPath())).contains("<normalport>" + server.port() + "</normalport>"));
		} finally {
			server.stop();
		}
	}
}
