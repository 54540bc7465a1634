package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaodeMapTest {

	/** A page with the other kind of map opens its map screen, which shows the mark where the markup puts it. */
	@Test
	public void mapPageShowsItsMark() throws Exception {
		GaeaAndroid main = Start.launch("gaodemap");
		GaodeMapView view = (GaodeMapView) StringUtil.getCurrentPage().findElement("map");
		MapTest.openMapScreen(main, GaodeMapActivity.class);
		MapTest.run(1000);

		MapView map = view.mapView;
		assertEquals(View.VISIBLE, map.getVisibility());
		Point tower = map.getProjection().toPixels(new GeoPoint(30544681, 114302509), null);
		assertEquals(MapTest.MARKER, MapTest.shown(map).getPixel(tower.x, tower.y - 8));
	}

	/** A map whose markup names its centre opens on that point: the mark there sits in the middle. */
	@Test
	public void mapOpensOnTheCentreItsMarkupGives() throws Exception {
		GaeaAndroid main = Start.launch("gaodecentre");
		GaodeMapView view = (GaodeMapView) StringUtil.getCurrentPage().findElement("map");
		MapTest.openMapScreen(main, GaodeMapActivity.class);
		MapTest.run(1000);

		MapView map = view.mapView;
		assertEquals(MapTest.MARKER, MapTest.shown(map).getPixel(map.getWidth() / 2, map.getHeight() / 2 - 8));
	}
}
