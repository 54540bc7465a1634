package com.welmerex.gaea.client.core.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlParserTest {

	private static String part;

	private static UrlType parse(String url) {
		StringBuffer buffer = new StringBuffer();
		UrlType type = UrlParser.parse(url, buffer);
		part = buffer.toString();
		return type;
	}

	@Test
	public void linkKindsAndTheirParts() {
		assertEquals(UrlType.URL_JAVASCRIPT, parse("javascript:save(1)"));
		assertEquals("save(1)", part);
		assertEquals(UrlType.URL_DOWNLOADSCRIPT, parse("download@a.pdf@http://h/a"));
		assertEquals("a.pdf@http://h/a", part);
		assertEquals(UrlType.URL_POPCONTEXTMENU, parse("script:popmenu(list)"));
		assertEquals(UrlType.URL_SCRIPT, parse("script:close"));
		assertEquals(UrlType.URL_SCRIPT, parse(UrlParser.SCRIPT_EXIT));
		assertEquals(UrlType.URL_SCRIPT, parse("tel:123"));
		assertEquals(UrlType.URL_HTTP, parse("https://h/p"));
		assertEquals(UrlType.URL_SYSFILE, parse("file:///sdcard/a.xhtml"));
		assertEquals("/sdcard/a.xhtml", part);
		assertEquals(UrlType.URL_FILE, parse("pages/list.xhtml"));
		assertEquals("pages/list.xhtml", part);
	}
}
