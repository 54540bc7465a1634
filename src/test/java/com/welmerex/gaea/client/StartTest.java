package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** The start opens the sample app's start page, runs its onload script and paints the page. */
	@Test
	public void startShowsTheSampleStartPage() throws Exception {
		GaeaAndroid main = Start.launch("sample");
		HtmlPage page = StringUtil.getCurrentPage();
		assertEquals("sample/index.xhtml", page.appId + "/" + page.startUrl);
		assertEquals("Sample", page.title);
		PageView status = page.findElement("status");
		assertEquals("Set by the page script", status.getValue());
		Bitmap screen = Start.screen(main);
		// the div's text, the image and the status input are each painted where they were laid out
		assertPainted(screen, (PageView) ((ArrayList) page.elementsByTag.get("#text")).get(0));
		assertPainted(screen, (PageView) ((ArrayList) page.elementsByTag.get("img")).get(0));
		assertPainted(screen, status);
	}

	private static void assertPainted(Bitmap screen, PageView view) {
		int painted = 0;
		for (int x = view.bounds.x; x < view.bounds.x + view.bounds.width; x++) {
			for (int y = view.bounds.y; y < view.bounds.y + view.bounds.height; y++) {
				painted += screen.getPixel(x, y) != Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(view.getTagName() + " is painted", painted > 0);
	}
}
