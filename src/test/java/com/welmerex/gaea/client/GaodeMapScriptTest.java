package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaodeMapScriptTest {

	/**
	 * A map page's script, through its map element, searches places and gets their marks, gets
	 * the addresses of a place, geocodes an address and then a position, each in its callback
	 * (the stand-in's place table answers); the mark given by name and city is looked up and
	 * shown, and the device's location shows on the map.
	 */
	@Test
	public void pageScriptSearchesAndGeocodes() throws Exception {
		Activity screen = MapTest.openMapScreen(Start.launch("gaodemapscript"), GaodeMapActivity.class);
		HtmlPage page = StringUtil.getCurrentPage();
		MapView map = ((GaodeMapView) page.findElement("map")).mapView;
		Point station = map.getProjection().toPixels(new GeoPoint(30617716, 114255814), null);
		assertEquals(MapTest.MARKER, MapTest.shown(map).getPixel(station.x, station.y - 8));
		Start.tap(screen, Start.input(page, "Search"));
		assertEquals("0: 30.607097,114.424232 30.617716,114.255814", page.findElement("out").getValue());
		Start.tap(screen, Start.input(page, "Places"));
		assertEquals("0: 1 30.544681", page.findElement("out").getValue());
		Start.tap(screen, Start.input(page, "Geocode"));
		assertEquals("0: 黄鹤楼 30.544681,114.302509 | 0: 汉口站", page.findElement("out").getValue());

		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.55);
		here.setLongitude(114.31);
		shadowOf(locations).simulateLocation(here);
		MapTest.run(500);
		Point me = map.getProjection().toPixels(new GeoPoint(30550000, 114310000), null);
		assertEquals(0xff1e6ee6, MapTest.shown(map).getPixel(me.x, me.y));
	}

	/** The places a search finds each come back under their own name. */
	@Test
	public void foundPlacesKeepTheirNames() throws Exception {
		Activity screen = MapTest.openMapScreen(Start.launch("gaodemapscript"), GaodeMapActivity.class);
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(screen, Start.input(page, "Stations"));
		assertEquals("0: 武汉站 汉口站", page.findElement("out").getValue());
	}
}
