package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.style.CssStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The style sheet's colour and length rules, as CssUtil and CssStyle apply them.
 */
@RunWith(RobolectricTestRunner.class)
public class CssUtilTest {

	@Test
	public void colours() {
		assertEquals(Color.rgb(255, 128, 0), CssUtil.parseColorValue("#FF8000", 1, false));
		assertEquals(Color.BLUE, CssUtil.parseColorValue("0x0000ff", 1, false));
		assertEquals(Color.RED, CssUtil.parseColorValue("red", 1, false));
		assertEquals(Color.rgb(10, 20, 30), CssUtil.parseColorValue("rgb(10, 20, 30)", 1, false));
		// a decimal number is taken before anything else
		assertEquals(123456, CssUtil.parseColorValue("123456", 1, false));
		// only six hex digits make a colour: "#rgb" and bad digits give the default
		assertEquals(1, CssUtil.parseColorValue("#fff", 1, false));
		assertEquals(1, CssUtil.parseColorValue("#GG0000", 1, false));
		// transparent only where the caller takes alpha
		assertEquals(1, CssUtil.parseColorValue("transparent", 1, false));
		assertEquals(0, CssUtil.parseColorValue("transparent", 1, true));
		assertTrue(CssUtil.isColor("silver"));
		assertFalse(CssUtil.isColor("rgb(1,2,3)"));

		CssStyle style = new CssStyle();
		Point3 colour = new Point3();
		style.setProperty("background-color", "#123456");
		assertEquals(51, style.getBackgroundType(colour, 0));
		assertEquals(0xFF123456, colour.x);
		style.setProperty("background-color", "transparent");
		assertEquals(52, style.getBackgroundType(colour, 0));
	}

	@Test
	public void lengths() {
		AppConfig config = AppConfig.getInstance();
		int width = config.screenWidth;
		int height = config.screenHeight;
		float density = config.density;
		config.screenWidth = 640;
		config.screenHeight = 960;
		config.density = 2f;
		try {
			// ems of the base font size, kept within 0.8 and 4
			assertEquals(19, CssUtil.parseLength("1.2em", 7, 16));
			assertEquals(64, CssUtil.parseLength("5em", 7, 16));
			assertEquals(13, CssUtil.parseLength("small", 7, 16));
			assertEquals(12, CssUtil.parseLength("12dp", 7, 16));
			assertEquals(14, CssUtil.parseLength("14", 7, 16));
			assertEquals(7, CssUtil.parseLength("wide", 7, 16));

			assertEquals(20, CssStyle.parseLength("10dp", 0, 7, true));
			assertEquals(12, CssStyle.parseLength("12dpx", 0, 7, true));
			// px scale from the 320 x 480 design screen
			assertEquals(20, CssStyle.parseLength("10px", 0, 7, true));
			assertEquals(160, CssStyle.parseLength("50%", 320, 7, true));
			// nothing is larger than the screen
			assertEquals(640, CssStyle.parseLength("900dp", 0, 7, true));
			assertEquals(960, CssStyle.parseLength("900dp", 0, 7, false));

			// top and bottom from the first value, left and right from the second
			CssStyle style = new CssStyle();
			style.setProperty("padding", "4dp 10%");
			assertEquals(8, style.getPaddingBottom(-1));
			assertEquals(64, style.getPaddingLeft(-1));
		} finally {
			config.screenWidth = width;
			config.screenHeight = height;
			config.density = density;
		}
	}
}
