package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.util.StringUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	/** The placeholder marker's red, drawn with its bottom centre on the mark's point. */
	static final int MARKER = 0xffe53935;

	/**
	 * A page with a map opens the map screen: the mark given by coordinates is drawn where the
	 * markup puts it, a mark given by name and city is looked up and placed, one that is not found
	 * is left off the map and the lookup goes on to the next.
	 */
	@Test
	public void mapPageShowsItsMarks() throws Exception {
		GaeaAndroid main = Start.launch("maps");
		BaiduMapView view = (BaiduMapView) StringUtil.getCurrentPage().findElement("map");
		openMapScreen(main, GMapActivity.class);
		for (int i = 0; i < 50 && view.markers.size() < 2; i++) {
			run(200);
		}
		run(1000);

		MapView map = view.mapView;
		ItemizedOverlay marks = null;
		for (Overlay overlay : map.getOverlays()) {
			marks = overlay instanceof ItemizedOverlay ? (ItemizedOverlay) overlay : marks;
		}
		assertEquals(2, marks.size());
		assertEquals("30544681,114302509", at(marks.getItem(0).getPoint()));
		// 汉口站 in the stand-in place table
		assertEquals("30617716,114255814", at(marks.getItem(1).getPoint()));
		android.graphics.Point tower = map.toPixels(marks.getItem(0).getPoint(), null);
		assertEquals(MARKER, shown(map).getPixel(tower.x, tower.y - 8));
	}

	/** Starts the map screen the page asked for and lets its delayed start run. */
	static Activity openMapScreen(Activity main, Class<? extends Activity> screen) throws InterruptedException {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(screen, next).setup().get();
		run(1500);
		return opened;
	}

	/** Moves the main thread's clock on, giving the searches' threads time to answer. */
	static void run(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the map view shows. */
	static Bitmap shown(View map) {
		Bitmap shown = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shown));
		return shown;
	}

	private static String at(GeoPoint point) {
		return point.getLatitudeE6() + "," + point.getLongitudeE6();
	}
}
