package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ControlItem;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {

	/**
	 * A signature over an image of the app, below words of the page: a tap shows the preview's
	 * bar, whose last button starts signing; the pen tool is chosen and a colour picked on the
	 * colour panel, a stroke drawn by touch shows on the image in that colour, with the words above
	 * still on screen; submit sends the signed picture with a form to the app server, which keeps
	 * it, and its answer page opens.
	 */
	@Test
	public void signOverAnImageAndSubmit() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		try {
			GaeaAndroid main = Start.launch("signature");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			SignatureView sign = (SignatureView) page.findElement("sign");
			Start.tap(main, sign);
			tap(main, sign, (ControlItem) sign.controlItems.get(5));
			List<?> tools = ReflectionHelpers.getField(sign, "toolButtons");
			tap(main, sign, (ControlItem) tools.get(0));
			tap(main, sign, (ControlItem) tools.get(2));
			// the colour panel lies above the tool bar, in the page's space: red, the button closes it
			ControlItem red = (ControlItem) ((List<?>) ReflectionHelpers.getField(sign, "colorItems")).get(1);
			Start.tap(main, red.bounds.x + red.bounds.width / 2, red.bounds.y + red.bounds.height / 2);
			tap(main, sign, (ControlItem) tools.get(2));

			// a stroke from (20,20) to (120,70) of the view, through (70,45)
			int x = sign.bounds.x + 20;
			int y = sign.bounds.y + 20;
			long t = android.os.SystemClock.uptimeMillis();
			View window = main.getWindow().getDecorView();
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 10, y + i * 5, 0));
			}
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 100, y + 50, 0));
			Start.settle();
			Bitmap screen = Start.screen(main);
			assertTrue("stroke", red(screen.getPixel(sign.bounds.x + 70, sign.bounds.y + 45)));
			PageView above = (PageView) page.getElementsByTag("div").get(0);
			boolean words = false;
			for (int i = above.bounds.x; i < above.bounds.right() && !words; i++) {
				words = dark(screen.getPixel(i, above.bounds.y + above.bounds.height / 2));
			}
			assertTrue("words above", words);

			tap(main, sign, (ControlItem) tools.get(4));
			for (int i = 0; i < 100 && StringUtil.getCurrentPage() == page; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			byte[] png = server.uploads.get("signature.png");
			Bitmap signed = BitmapFactory.decodeByteArray(png, 0, png.length);
			assertTrue(red(signed.getPixel(70, 45)) && Color.alpha(signed.getPixel(70, 45)) == 0xFF);
			assertEquals("Form received", StringUtil.getCurrentPage().title);
		} finally {
			server.stop();
		}
	}

	private static boolean dark(int c) {
		return Color.red(c) < 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80;
	}

	private static boolean red(int c) {
		return Color.red(c) > 0xC0 && Color.green(c) < 0x40 && Color.blue(c) < 0x40;
	}

	/** A tap on a button of the view, whose rect lies from the view's corner. */
	private static void tap(Activity main, SignatureView sign, ControlItem item) throws InterruptedException {
		Start.tap(main, sign.bounds.x + item.bounds.x + item.bounds.width / 2, sign.bounds.y + item.bounds.y + item.bounds.height / 2);
	}
}
