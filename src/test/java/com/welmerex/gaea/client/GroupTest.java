package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTest {

	/** A finger's slide across the screen from x to toX at the height of the view it starts on. */
	static void slide(GaeaAndroid main, PageView on, int x, int toX) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int y = on.bounds.y + on.bounds.height / 2;
		long t = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		Start.settle();
	}

	/**
	 * A page group (an htmlgroup root) shows its main pane; a slide to the left shows the right
	 * pane and one back the main pane, a slide to the right the left pane and back; a pane's
	 * script (util.goHtmlPageById) switches to the pane it names.
	 */
	@Test
	public void slidesAndScriptsSwitchPanes() throws Exception {
		GaeaAndroid main = Start.launch("group");
		HtmlPage2 group = (HtmlPage2) StringUtil.getCurrentPage();
		assertEquals("Main", group.mainPage.title);
		assertEquals(0, group.historyDepth);
		PageView goLeft = Start.input(group.mainPage, "Go left");

		slide(main, goLeft, 250, 50);
		assertEquals(2, group.historyDepth);
		slide(main, goLeft, 30, 250);
		assertEquals(0, group.historyDepth);
		slide(main, goLeft, 50, 250);
		assertEquals(1, group.historyDepth);
		slide(main, goLeft, 200, 20);
		assertEquals(0, group.historyDepth);

		Start.tap(main, goLeft);
		assertEquals(1, group.historyDepth);
		Start.tap(main, Start.input(group.leftPage, "Go main"));
		assertEquals(0, group.historyDepth);
	}
}
