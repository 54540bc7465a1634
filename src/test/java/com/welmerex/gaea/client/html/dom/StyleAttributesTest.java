package com.welmerex.gaea.client.html.dom;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The colours of the markup's attributes (an hr's color, a handsign's pen colour), as the views
 * read them: a missing, empty or broken colour gives the view's default instead of stopping the
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleAttributesTest {

	@Test
	public void markupColoursParseOrGiveTheDefault() {
		StyleAttributes attrs = new StyleAttributes();
		attrs.set(206, "#ff0000");
		assertEquals(Color.RED, attrs.getColor(206, 1, true));
		attrs.set(206, " 0x0000ff ");
		assertEquals(Color.BLUE, attrs.getColor(206, 1, true));
		attrs.set(206, "green");
		assertEquals(Color.GREEN, attrs.getColor(206, 1, true));
		attrs.set(206, "Transparent");
		assertEquals(0, attrs.getColor(206, 1, true));
		assertEquals(1, attrs.getColor(206, 1, false));
		attrs.set(206, "");
		assertEquals(1, attrs.getColor(206, 1, true));
		attrs.set(206, "#12");
		assertEquals(1, attrs.getColor(206, 1, true));
		assertEquals(1, attrs.getColor(333, 1, true));
	}
}
