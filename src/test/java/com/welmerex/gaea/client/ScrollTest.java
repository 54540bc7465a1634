package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DomTree;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.RefreshState;
import com.welmerex.gaea.client.html.view.ScrollContainer;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollTest {

	/** A scroll container shows the top of content longer than itself; a finger's drag up scrolls the rest in. */
	@Test
	public void dragScrollsTheContainersContent() throws Exception {
		GaeaAndroid main = Start.launch("scroll");
		ScrollContainer scroll = (ScrollContainer) StringUtil.getCurrentPage().getElementsByTag("scroll").get(0);
		PageView first = scroll.getChild(0);
		PageView thirteenth = scroll.getChild(12);
		assertTrue(first.inView);
		assertFalse(thirteenth.inView);

		int x = scroll.bounds.x + 100;
		int y = scroll.bounds.bottom() - 20;
		long t = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 15 * i, 0));
			Start.settle();
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 150, 0));
		Start.settle();
		assertFalse(first.inView);
		assertTrue(thirteenth.inView);
	}

	/**
	 * A page's script scrolls it to and by a number of pixels: window.scrollTo('40') takes the top
	 * band off the screen, and window.scrollBy('-40'), tapped where it is drawn now, brings it back.
	 */
	@Test
	public void scriptScrollsThePageByPixels() throws Exception {
		GaeaAndroid main = Start.launch("scrollby");
		HtmlPage page = StringUtil.getCurrentPage();
		PageView band = (PageView) page.getElementsByTag("div").get(0);
		int x = band.bounds.right() - 4, y = band.bounds.y + 10;
		assertEquals(0xFFC03030, Start.screen(main).getPixel(x, y));
		Start.tap(main, Start.input(page, "To"));
		assertFalse(Start.screen(main).getPixel(x, y) == 0xFFC03030);
		// Back where it is drawn now
		Start.tap(main, Start.input(page, "Back"));
		assertEquals(0xFFC03030, Start.screen(main).getPixel(x, y));
	}

	/**
	 * Refreshers in a scroll container: a pull down past the top one's height shows its pull words,
	 * then its release words, and the release (the finger lifted below the container) opens its
	 * url, a page of the app with fresh rows; on
	 * that page a pull up past the end does the same with the bottom refresher, whose url the app
	 * server answers. The bottom refresher of that page opens nothing: when its timeout runs out it
	 * hides and the rows' end stays in view.
	 */
	@Test
	public void pullsPastTheEndsOpenTheRefreshersUrls() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("pull");
			AppConfig.getInstance().port = server.port();
			pull(main, 20, "Fresh");
			pull(main, -20, "More");
			// More's bottom refresher opens nothing: its timeout hides it and leaves the rows' end in view
			ScrollContainer more = (ScrollContainer) StringUtil.getCurrentPage().getElementsByTag("scroll").get(0);
			pull(main, -20, null);
			for (int i = 0; i < 60 && more.bottomRefresher.state != RefreshState.State_None; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			Start.screen(main);
			assertTrue(more.getChild(11).inView);
			assertFalse(more.getChild(0).inView);
		} finally {
			server.stop();
		}
	}

	/** Drags the page's scroll container by step px a move, reading its refresher's words, lets go and waits for page next (null: none). */
	private static void pull(GaeaAndroid main, int step, String next) throws Exception {
		ScrollContainer scroll = (ScrollContainer) StringUtil.getCurrentPage().getElementsByTag("scroll").get(0);
		DomTree refresher = step > 0 ? scroll.topRefresher : scroll.bottomRefresher;
		int x = scroll.bounds.x + 100;
		int y = step > 0 ? scroll.bounds.y + 20 : scroll.bounds.bottom() - 20;
		long t = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		boolean dragWords = false;
		for (int i = 1; i <= 7; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			Start.settle();
			// the gap the pull opens above the rows or below their end
			int gap = step > 0 ? scroll.scrollY : scroll.viewSize.height - scroll.contentSize.height - scroll.scrollY;
			if (i == 7 || (gap > 30 && !dragWords)) {
				dragWords = true;
				Bitmap shot = Start.screen(main);
				assertEquals(i == 7 ? RefreshState.State_Release : RefreshState.State_Drag, refresher.state);
				assertTrue(dark(shot, step > 0 ? scroll.bounds.y : scroll.bounds.bottom() - gap, step > 0 ? scroll.bounds.y + gap : scroll.bounds.bottom()));
			}
		}
		// a pull down ends below the container
		int end = step > 0 ? scroll.bounds.bottom() + 20 : y + step * 7;
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_MOVE, x, end, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, end, 0));
		if (next == null) {
			return;
		}
		for (int i = 0; i < 100 && !next.equals(StringUtil.getCurrentPage().title); i++) {
			Thread.sleep(50);
			Start.settle();
		}
		assertEquals(next, StringUtil.getCurrentPage().title);
		// the new page's container shows its own rows
		Start.settle();
		Start.screen(main);
		assertTrue(((ScrollContainer) StringUtil.getCurrentPage().getElementsByTag("scroll").get(0)).getChild(0).inView);
	}

	/** Whether rows top to bottom of the shot hold dark pixels: words. */
	private static boolean dark(Bitmap shot, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				int c = shot.getPixel(x, y);
				if (Color.red(c) + Color.green(c) + Color.blue(c) < 300) {
					return true;
				}
			}
		}
		return false;
	}
}
