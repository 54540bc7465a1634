package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.appplugin.label.LabelComponent;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginTest {

	/**
	 * The page's object of type label loads the test's label plug-in (com.appplugin.label), whose
	 * view shows the markup's text and its items' texts at the element's place, follows the page
	 * when it is dragged up and leaves the window when the back key closes the page.
	 */
	@Test
	public void pluginViewShowsMovesAndGoesWithItsPage() throws Exception {
		GaeaAndroid main = Start.launch("plugin");
		Start.tap(main, (PageView) StringUtil.getCurrentPage().getElementsByTag("a").get(0));
		NativeComponentView label = (NativeComponentView) StringUtil.getCurrentPage().findElement("label");
		TextView view = (TextView) label.nativeView;
		assertEquals("Hello, first, second", view.getText().toString());
		assertSame(GaeaManager.getInstance().mainView, view.getParent());
		// the element runs past the window's bottom: the view shows its part down to there
		assertEquals(label.bounds.y, view.getTop());
		assertEquals(GaeaManager.getInstance().mainView.getHeight(), view.getBottom());

		drag(main, 300, 150);
		assertEquals(label.bounds.y + label.bounds.height, view.getBottom());

		Start.back(main);
		assertNull(view.getParent());
	}

	/** A page opened over the plug-in's page stops the plug-in; going back to it starts it again. */
	@Test
	public void pluginStopsUnderAnotherPageAndStartsOnBack() throws Exception {
		GaeaAndroid main = Start.launch("plugin");
		Start.tap(main, (PageView) StringUtil.getCurrentPage().getElementsByTag("a").get(0));
		Start.tap(main, (PageView) StringUtil.getCurrentPage().getElementsByTag("a").get(0));
		assertEquals("stop", LabelComponent.state);
		Start.back(main);
		assertEquals("start", LabelComponent.state);
	}

	/** A finger dragged up or down the middle of the window. */
	private static void drag(Activity activity, int fromY, int toY) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 10, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 160, toY, 0));
		Start.settle();
	}
}
