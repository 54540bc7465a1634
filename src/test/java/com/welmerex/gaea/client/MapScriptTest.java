package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScriptTest {

	/**
	 * A map element's script object: a tap on a mark runs the page's callback, whose place
	 * search gives its addresses to the page's callback; the name lookup queued after it finds
	 * nothing and gives its callback no mark. The page around the map takes taps: its button's
	 * search answers in the page.
	 */
	@Test
	public void tappedMarkSearchesPlaces() throws Exception {
		Activity screen = MapTest.openMapScreen(Start.launch("mapscript"), GMapActivity.class);
		HtmlPage page = StringUtil.getCurrentPage();
		MapView map = ((BaiduMapView) page.findElement("map")).mapView;
		Point tower = map.toPixels(new GeoPoint(30544681, 114302509), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tower.x, tower.y - 8, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, tower.x, tower.y - 8, 0));
		MapTest.run(500);
		assertEquals("0: 2 武汉站 | -1: null", page.findElement("out").getValue());
		Start.tap(screen, Start.input(page, "Find"));
		MapTest.run(500);
		assertEquals("0: 1 黄鹤楼", page.findElement("out").getValue());
	}
}
