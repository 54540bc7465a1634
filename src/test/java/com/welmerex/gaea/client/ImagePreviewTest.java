package com.welmerex.gaea.client;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

	/** An image preview paints its background in its own place: the words above it stay on screen. */
	@Test
	public void previewLeavesTheViewsAboveItShown() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		PageView above = (PageView) StringUtil.getCurrentPage().getElementsByTag("div").get(0);
		Bitmap screen = Start.screen(main);
		boolean words = false;
		for (int y = above.bounds.y; y < above.bounds.bottom() && !words; y++) {
			for (int x = above.bounds.x; x < above.bounds.right() && !words; x++) {
				int c = screen.getPixel(x, y);
				words = Color.red(c) < 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80;
			}
		}
		assertTrue(words);
	}
}
