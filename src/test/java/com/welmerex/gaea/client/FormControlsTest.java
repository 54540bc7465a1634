package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.MenuItem2;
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
	 * A page of form controls: its toast shows, a tap opens the select and the option tapped
	 * becomes its value (the option's script reads it and the switch's value back), and Send
	 * posts both ticked boxes of one name, the radio, the select, the switch that is on and the
	 * textarea's text.
	 */
	@Test
	public void chosenValuesReachTheServer() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("controls");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			assertEquals(1, ShadowToast.shownToastCount());

			SelectView city = (SelectView) page.findElement("city");
			Start.tap(main, city);
			MenuItem2 paris = (MenuItem2) city.options.get(0);
			tap(main, paris.bounds.x + paris.bounds.width / 2, paris.bounds.y + paris.bounds.height / 2);
			assertNull(page.overlayView);
			assertEquals("paris bright", page.findElement("status").getValue());

			Start.tap(main, Start.input(page, "Send"));
			for (int i = 0; i < 100 && StringUtil.getCurrentPage() == page; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			LoopbackServer.Received form = server.received().get(0);
			assertEquals("FORMSUBMIT", form.header("cmd"));
			assertTrue(form.text(), form.text().contains("channel:news\0channel:sport\0size:large\0city:paris\0light:bright\0note:Ring twice\0"));
		} finally {
			server.stop();
		}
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
