package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerErrorTest {

	/**
	 * A link to a page the server lacks puts the server's fault on screen as an alert dialog; its
	 * OK takes the alert away and taps reach the page again.
	 */
	@Test
	public void serverFaultIsShownInAnAlert() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		try {
			GaeaAndroid main = Start.launch("sample");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			PageView link = (PageView) page.getElementsByTag("a").get(1);
			link.attributes.set(216, "http://apps.invalid/sample/missing.xhtml");
			Start.tap(main, link);
			for (int i = 0; i < 100 && !(StringUtil.getCurrentPage() instanceof ChildPage); i++) {
				Thread.sleep(50);
				Start.settle();
			}

			ChildPage alert = (ChildPage) StringUtil.getCurrentPage();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog == alert.dialog && dialog.isShowing());
			assertTrue(alert.content, alert.content.contains("missing.xhtml"));

			// OK is the strip along the dialog's bottom
			View box = dialog.findViewById(StringUtil.getResourceId(main, "R.id.exmobi_alert_customlinear"));
			int x = box.getWidth() / 2;
			int y = box.getHeight() - 10;
			long t = SystemClock.uptimeMillis();
			dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
			Start.settle();
			assertFalse(dialog.isShowing());
			assertSame(page, StringUtil.getCurrentPage());
			Start.tap(main, (PageView) page.getElementsByTag("a").get(0));
			assertEquals("Second page", StringUtil.getCurrentPage().title);
		} finally {
			server.stop();
		}
	}

	/** A form posted with the app server gone shows the network error in words. */
	@Test
	public void unreachableServerIsShownInWords() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		server.stop();
		GaeaAndroid main = Start.launch("sample");
		AppConfig.getInstance().port = server.port();
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Send"));
		for (int i = 0; i < 100 && !(StringUtil.getCurrentPage() instanceof ChildPage); i++) {
			Thread.sleep(50);
			Start.settle();
		}
		assertEquals(main.getString(StringUtil.getResourceId(main, "R.string.exmobi_error_socket_except")),
				((ChildPage) StringUtil.getCurrentPage()).content);
	}
}
