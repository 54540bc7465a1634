package com.welmerex.gaea.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScrollContainer;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
