package com.welmerex.gaea.client.html.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class CssParserTest {

	/** A linked sheet then a style block, as HtmlPage.loadStyleSheets reads them, and an inline style. */
	@Test
	public void sheetsAndInlineStyleFillTheStyles() {
		CssParser sheets = new CssParser();
		sheets.parse("/* linked */ div.title, #main { color: #ff0000; font-size: 18px }\n.big{font-size:20px}", false);
		sheets.parse(".big { font-size: 24px !important; COLOR: blue; broken }", true);
		assertEquals("#ff0000", sheets.getStyle("div.title").getProperty("color"));
		assertEquals("18px", sheets.getStyle("#main").getProperty("font-size"));
		assertEquals("24px", sheets.getStyle(".big").getProperty("font-size"));
		assertEquals("blue", sheets.getStyle(".big").getProperty("color"));
		assertNull(sheets.getStyle("p"));
		HashMap inline = new HashMap();
		CssParser.parseStyle("background-image: url(http://h/a.png); ; width:50%", inline, true);
		assertEquals("url(http://h/a.png)", inline.get("background-image"));
		assertEquals("50%", inline.get("width"));
		assertEquals(2, inline.size());
	}
}
