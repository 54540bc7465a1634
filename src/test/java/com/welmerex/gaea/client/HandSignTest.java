package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandSignTest {

	/**
	 * A tap on a handsign opens its popup; the popup's field opens the handwriting screen, where a
	 * stroke is drawn; OK saves it in the folder and under the name the handsign gives, the
	 * handsign shows it, its oncomplete script gets its path and the popup closes.
	 */
	@Test
	public void signInPopup() throws Exception {
		GaeaAndroid main = Start.launch("sign");
		HtmlPage page = StringUtil.getCurrentPage();
		HandSignView sign = (HandSignView) page.findElement("sign");
		write(main, sign);

		String file = AppConfig.getRootPath() + "apps/sign/signs/mine.png";
		assertEquals(0xFF0000FF, BitmapFactory.decodeFile(file).getPixel(120, 70));
		assertEquals(file, sign.filePath);
		assertEquals(file, page.findElement("status").getValue());
		assertEquals(page, StringUtil.getCurrentPage());
	}

	/**
	 * A handsign with no pen colour, folder or name: the pen is black and the picture is kept in
	 * the client's tmp folder under a name of its own; no script runs.
	 */
	@Test
	public void plainHandsignWritesBlackIntoTmp() throws Exception {
		GaeaAndroid main = Start.launch("sign");
		HtmlPage page = StringUtil.getCurrentPage();
		HandSignView plain = (HandSignView) page.findElement("plain");
		write(main, plain);

		File file = new File(plain.filePath);
		assertEquals(new File(StringUtil.getSubDirectory("tmp")), file.getParentFile());
		assertEquals(0xFF000000, BitmapFactory.decodeFile(file.getPath()).getPixel(120, 70));
		assertEquals("", page.findElement("status").getValue());
		assertEquals(page, StringUtil.getCurrentPage());
	}

	/**
	 * On the handwriting screen the second pen button switches the pen to drawing lines: the
	 * slider, at its right end, then makes the line 20 dp wide, and the pen draws that wide.
	 */
	@Test
	public void secondPenButtonDrawsLinesAsWideAsTheSliderSets() throws Exception {
		GaeaAndroid main = Start.launch("sign");
		IntentForResult screen = open(main, (HandSignView) StringUtil.getCurrentPage().findElement("plain"));
		HandwritingActivity writing = Robolectric.buildActivity(HandwritingActivity.class, screen.intent).setup().get();
		writing.handWriteButtonAlt.performClick();
		writing.findViewById(StringUtil.getResourceId(writing, "R.id.exmobi_handlewrit_footer_write")).performClick();
		Start.settle();
		View slider = writing.findViewById(StringUtil.getResourceId(writing, "R.id.exmobi_handwriting_paintslider"));
		long t = android.os.SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth(), 10, 0));
		stroke(writing.handImage);

		Bitmap drawn = Bitmap.createBitmap(writing.handImage.getWidth(), writing.handImage.getHeight(), Bitmap.Config.ARGB_8888);
		writing.handImage.draw(new Canvas(drawn));
		// 5 px beside the middle of the stroke from (20,20) to (220,120)
		assertEquals(0xFF000000, drawn.getPixel(120, 76));
	}

	/**
	 * Taps the handsign, then its popup's field, draws a stroke on the handwriting screen and taps
	 * OK; the screen's result goes back to the main activity.
	 */
	static void write(GaeaAndroid main, HandSignView handsign) throws Exception {
		IntentForResult screen = open(main, handsign);
		HandwritingActivity writing = Robolectric.buildActivity(HandwritingActivity.class, screen.intent).setup().get();
		stroke(writing.handImage);
		writing.findViewById(StringUtil.getResourceId(writing, "R.id.exmobi_handwriting_taskbar_ok")).performClick();
		shadowOf(main).receiveResult(screen.intent, shadowOf(writing).getResultCode(), shadowOf(writing).getResultIntent());
		Start.settle();
	}

	/** Taps the handsign, then its popup's field: the handwriting screen it asks for. */
	static IntentForResult open(GaeaAndroid main, HandSignView handsign) throws Exception {
		Start.tap(main, handsign);
		HtmlPage popup = StringUtil.getCurrentPage();
		PageView field = (PageView) popup.getElementsByTag("myhandsignview").get(0);
		// the popup's views are placed from its corner on the screen, its touches made relative to it
		tap(main, popup.screenRect.x + field.bounds.x + field.bounds.width / 2, popup.screenRect.y + field.bounds.y + field.bounds.height / 2);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** A stroke from (20,20) to (220,120) on the writing surface. */
	static void stroke(View surface) {
		long t = android.os.SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++) {
			surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 20, 20 + i * 10, 0));
		}
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 220, 120, 0));
	}

	static void tap(Activity activity, int x, int y) throws InterruptedException {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		Start.settle();
	}
}
