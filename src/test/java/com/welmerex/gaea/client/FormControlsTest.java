package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.MenuItem2;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormControlsTest {

	/**
	 * A page of form controls, used by taps: its toast shows, boxes tick and untick (drawn so), a
	 * tap beside a box (on the form, on no control) leaves the page as it is, a press slid off a
	 * box and a later one lifted over it tick nothing, the radio ticked unticks the other of its
	 * name, the list select and the plain one open
	 * their panels (the list's cancel row has its word) and the option tapped becomes the value
	 * (the option's script reads it and the switch's value back), a tap flips a switch and runs
	 * its onclick, and the field after a maxlength field takes longer text; Send posts exactly
	 * those values.
	 */
	@Test
	public void tappedValuesReachTheServer() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("controls");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			assertEquals(1, ShadowToast.shownToastCount());

			PageView news = page.findElement("news");
			PageView sport = page.findElement("sport");
			Start.tap(main, sport);
			Start.tap(main, page.findElement("extra"));
			Start.tap(main, page.findElement("small"));
			Start.tap(main, page.findElement("large"));
			tap(main, news.bounds.right() + 40, box(news).y);
			slide(main, box(news), new Point(news.bounds.right() + 40, box(news).y));
			slide(main, box(sport), box(news));
			Bitmap screen = Start.screen(main);
			assertTrue(screen.getPixel(box(news).x, box(news).y) != screen.getPixel(box(sport).x, box(sport).y));

			SelectView city = (SelectView) page.findElement("city");
			Start.tap(main, city);
			// the cancel row, below the last option: a grey bar with its word in white
			Rect2 last = ((MenuItem2) city.options.get(1)).bounds;
			Rect2 below = new Rect2(last.x, last.bottom(), last.width, AppConfig.getScreen().screenHeight - last.bottom());
			screen = Start.screen(main);
			assertTrue(count(screen, below, 0xFF787878) > 0 && count(screen, below, Color.WHITE) > 0);
			MenuItem2 paris = (MenuItem2) city.options.get(0);
			tap(main, paris.bounds.x + paris.bounds.width / 2, paris.bounds.y + paris.bounds.height / 2);
			assertNull(page.overlayView);
			assertEquals("paris bright", page.findElement("status").getValue());

			SelectView colour = (SelectView) page.findElement("colour");
			Start.tap(main, colour);
			MenuItem2 blue = (MenuItem2) colour.options.get(2);
			assertTrue(count(Start.screen(main), blue.textRect, Color.BLACK) > 0);
			tap(main, blue.bounds.x + blue.bounds.width / 2, blue.bounds.y + blue.bounds.height / 2);
			assertEquals("blue", colour.getValue());

			Start.tap(main, page.findElement("fan"));
			assertEquals("fan true", page.findElement("status").getValue());

			Start.tap(main, page.findElement("code"));
			FieldTest.type(main, "abcdef");
			Start.tap(main, page.findElement("pin"));
			FieldTest.type(main, "pw42x");

			Start.tap(main, Start.input(page, "Send"));
			for (int i = 0; i < 100 && StringUtil.getCurrentPage() == page; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			LoopbackServer.Received form = server.received().get(0);
			assertEquals("FORMSUBMIT", form.header("cmd"));
			assertTrue(form.text(), form.text().contains("channel:news\0extra:yes\0size:large\0city:paris\0colour:blue\0light:bright\0fan:fast\0note:Ring twice\0code:abcd\0pin:pw42x\0"));
		} finally {
			server.stop();
		}
	}

	/** The middle of a box's square, at the left of its view. */
	private static Point box(PageView view) {
		return new Point(view.bounds.x + view.bounds.height / 2, view.bounds.y + view.bounds.height / 2);
	}

	/** How many pixels of r have that colour. */
	private static int count(Bitmap screen, Rect2 r, int colour) {
		int count = 0;
		for (int x = r.x; x < r.x + r.width; x++) {
			for (int y = r.y; y < r.y + r.height; y++) {
				if (screen.getPixel(x, y) == colour) {
					count++;
				}
			}
		}
		return count;
	}

	/** A finger pressed at from, slid to and lifted at to. */
	private static void slide(GaeaAndroid main, Point from, Point to) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to.x, to.y, 0));
		Start.settle();
	}

	/** A finger's tap at x, y of the window. */
	private static void tap(GaeaAndroid main, int x, int y) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		Start.settle();
	}
}
