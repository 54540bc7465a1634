package com.welmerex.gaea.client;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	/**
	 * A column chart of layout and colour class A (data/sys/biconfig.xml) shows its title above
	 * the bars and its legend under them, and its bars in the colours the page gives, across the
	 * plot.
	 */
	@Test
	public void columnChartShowsTitleBarsAndLegend() throws Exception {
		GaeaAndroid main = Start.launch("chart");
		Bitmap screen = Start.screen(main);
		// the chart is 300 px high at the top of the page
		assertTrue("title", count(screen, 0, 0, 40, Color.BLACK) > 0);
		assertTrue("bars", count(screen, 0, 40, 260, Color.RED) > 0 && count(screen, 0, 40, 260, Color.BLUE) > 0);
		// the bars of the second category stand at the right of the plot: the bars fill it
		assertTrue("across", count(screen, screen.getWidth() * 3 / 4, 40, 260, Color.BLUE) > 0);
		// the bars of a category stand apart, the layout's columnspace between them: no blue right after the red
		int x = 0;
		while (screen.getPixel(x, 245) != Color.RED) {
			x++;
		}
		while (screen.getPixel(x, 245) == Color.RED) {
			x++;
		}
		assertTrue("apart", screen.getPixel(x, 245) != Color.BLUE);
		// the legend's second name lies right of the category labels
		assertTrue("legend", count(screen, screen.getWidth() / 2, 265, 295, Color.BLACK) > 0);
	}

	/** Pixels from left in rows top to bottom of colour's hue: black stands for any dark one (words). */
	private static int count(Bitmap b, int left, int top, int bottom, int colour) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				boolean dark = Color.red(c) < 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80;
				boolean hue = Math.abs(Color.red(c) - Color.red(colour)) < 0x40 && Math.abs(Color.green(c) - Color.green(colour)) < 0x40
						&& Math.abs(Color.blue(c) - Color.blue(colour)) < 0x40;
				if (colour == Color.BLACK ? dark : hue) {
					n++;
				}
			}
		}
		return n;
	}
}
