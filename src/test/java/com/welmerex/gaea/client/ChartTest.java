package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {

	/**
	 * Each test has a root folder of its own, while the client copies its bundled data/sys files
	 * (biconfig.xml among them) there once a process: a later test's start copies them again.
	 */
	@Before
	public void installSysFiles() {
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication(), 0, true);
	}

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
		// three categories of three bars fit the 320 px chart: the third category's stand at the right of the plot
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
		// June's North has an empty link cell: its values keep their series, three green bars
		assertEquals("series", 3, bars(screen, 245, 0xff00aa00));
		// the legend's second name lies right of the category labels
		assertTrue("legend", count(screen, screen.getWidth() / 2, 265, 295, Color.BLACK) > 0);
	}

	/**
	 * A tap on the chart opens it whole over the page, which it dims, in the screen's lower 80 %,
	 * with the chart's bars; a tap on a bar whose cell links a page (the link column of the chart's
	 * source) opens that page, and one whose cell holds text shows it in a popup at that bar.
	 */
	@Test
	public void tapOpensTheFullChartWhoseBarLinksItsPage() throws Exception {
		GaeaAndroid main = Start.launch("chart");
		Start.tap(main, 160, 150);
		Bitmap screen = Start.screen(main);
		int top = screen.getHeight() / 5;
		// the page's white is grey above the full view, and white again in it
		assertTrue("dimmed", Color.red(screen.getPixel(5, top - 5)) < 0xc0 && Color.red(screen.getPixel(5, top + 5)) == 0xff);
		assertTrue("bars", count(screen, 0, top, screen.getHeight(), Color.RED) > 0 && count(screen, 0, top, screen.getHeight(), Color.BLUE) > 0
				&& count(screen, 0, top, screen.getHeight(), 0xff00aa00) > 0);
		// the first red bar (May's North, linked to north.xhtml), tapped where it is drawn
		int y = screen.getHeight() - 40;
		int x = 0;
		while (screen.getPixel(x, y) != Color.RED) {
			x++;
		}
		Start.tap(main, x + 5, y);
		assertEquals("North", StringUtil.getCurrentPage().title);
		assertEquals(0xffccffcc, Start.screen(main).getPixel(160, 200));
		// back comes to the full view; a bar whose cell holds text (May's South) shows it in a popup at the bar
		Start.back(main);
		while (screen.getPixel(x, y) != Color.BLUE) {
			x++;
		}
		Start.tap(main, x + 5, y);
		assertTrue("popup", StringUtil.getCurrentPage().screenRect.contains(x + 5, y));
		// back closes the popup, and back again the full view
		Start.back(main);
		Start.back(main);
		Start.back(main);
		assertEquals("Chart", StringUtil.getCurrentPage().title);
		assertEquals(Color.WHITE, Start.screen(main).getPixel(5, top - 5));
	}

	/** Bars of colour crossing row y: runs of that colour. */
	private static int bars(Bitmap b, int y, int colour) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			if (b.getPixel(x, y) == colour && (x == 0 || b.getPixel(x - 1, y) != colour)) {
				n++;
			}
		}
		return n;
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
