package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.view.ImageElement;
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
public class ImageTest {

	/** An image whose src is an http address is asked of the app server (URLREQ) and drawn from its answer. */
	@Test
	public void serverImageIsFetchedAndDrawn() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
			AppConfig.getInstance().port = server.port();
			Start.launch("img");
			ImageElement pic = (ImageElement) StringUtil.getCurrentPage().findElement("pic");
			for (int i = 0; i < 100 && pic.imageDrawable == null; i++) {
				Start.settle();
			}

			LoopbackServer.Received asked = server.received().get(0);
			assertEquals("URLREQ", asked.header("cmd"));
			assertTrue(asked.text().contains("url:http://apps.invalid/img/red.png\0"));
			assertNotNull(pic.imageDrawable);
			// the server's picture, twice as wide as high
			assertEquals(2 * pic.imageDrawable.getIntrinsicHeight(), pic.imageDrawable.getIntrinsicWidth());
			// drawn at its own size where it stands, not over the rest of the page
			Start.settle();
			assertEquals(pic.imageDrawable.getIntrinsicWidth(), pic.bounds.width);
			assertEquals(pic.imageDrawable.getIntrinsicHeight(), pic.bounds.height);
		} finally {
			server.stop();
		}
	}

	/** An image the server has not is drawn as broken (its error frame), not left loading. */
	@Test
	public void missingServerImageIsMarkedBroken() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
			AppConfig.getInstance().port = server.port();
			Start.launch("img");
			ImageElement gone = (ImageElement) StringUtil.getCurrentPage().findElement("gone");
			java.lang.reflect.Field failed = ImageElement.class.getDeclaredField("loadFailed");
			failed.setAccessible(true);
			for (int i = 0; i < 100 && !failed.getBoolean(gone); i++) {
				Start.settle();
			}
			assertTrue(failed.getBoolean(gone));
		} finally {
			server.stop();
		}
	}
}
