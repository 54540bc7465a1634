package com.welmerex.gaea.client.html.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.parser.HtmlUtil;

import org.junit.Test;

public class HtmlParserTest {

	static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html type=\"pop\">\n<head>\n"
			+ "  <title show=\"false\"/>\n  <link rel=\"stylesheet\" href=\"css/app.css\"/>\n"
			+ "  <style>.big { font-size: 20px }</style>\n  <script src=\"js/app.js\"></script>\n"
			+ "  <script><![CDATA[ function load() { return 1 < 2; } ]]></script>\n</head>\n"
			+ "<body onload=\"load()\">\n  <!-- list -->\n  <div id=\"box\" class='panel' style=\"color:red\">\n"
			+ "    Tom &amp; Jerry &#65;<br>\n    <input type=\"text\" name=\"q\" disabled/>\n  </div>\n</body>\n</html>";

	/** The tree HtmlPage walks: head scripts and styles, body handlers, nested tags. */
	@Test
	public void pageParsesIntoTheTreeThePageReads() {
		HtmlParser parser = new HtmlParser(null);
		assertTrue(parser.parse(PAGE));
		DomNode root = parser.getRoot();
		assertEquals(1, root.getTagType());
		assertEquals("pop", root.getAttributes().getAttribute(204, ""));
		DomNode head = root.getChild(0);
		assertEquals(2, head.getTagType());
		assertEquals(5, head.getChildCount());
		assertEquals(89, head.getChild(1).getTagType());
		assertEquals("css/app.css", head.getChild(1).getAttributes().getAttr(216, ""));
		assertEquals(88, head.getChild(2).getTagType());
		assertEquals(".big { font-size: 20px }", head.getChild(2).getChild(0).attributes.getAttr(201, ""));
		assertEquals("js/app.js", head.getChild(3).attributes.getAttr(253, ""));
		assertEquals(" function load() { return 1 < 2; } ", head.getChild(4).getChild(0).attributes.getAttr(201, ""));
		DomNode body = root.getChild(1);
		assertEquals(3, body.getTagType());
		assertEquals("load()", body.attributes.getAttr(317, ""));
		DomNode div = body.getChild(0);
		assertEquals("box", div.attrs.getString(228, ""));
		assertEquals("panel", div.attrs.getString(203, ""));
		assertEquals("color:red", div.attrs.getString(238, ""));
		assertEquals(3, div.getChildCount());
		assertEquals(TagIds.TEXT, div.getChild(0).getType());
		assertEquals("Tom & Jerry A", div.getChild(0).attrs.getString(201, ""));
		DomNode input = div.getChild(2);
		assertEquals("input", input.getTagName());
		assertTrue(input.attrs.getBoolean(222, false));
		assertEquals(div, input.parent);
		assertEquals("<input name=\"q\" type=\"text\" disabled=\"true\"/>", input.toHtml());
		assertTrue(div.innerHtml.contains("Tom &amp; Jerry &#65;<br>"));
		assertEquals(TagIds.getTagName(127), "tab");
	}

	/** Unclosed tags still give a tree, as BlockView attaches it; parse() gives null, as JSWindowValue checks. */
	@Test
	public void malformedMarkupIsReported() {
		HtmlParser parser = new HtmlParser(null);
		assertFalse(parser.parse("<html><body><div><p>text</body></html>"));
		assertEquals(3, parser.getRoot().getChild(0).getTagType());
		assertEquals("text", parser.getRoot().getChild(0).getChild(0).getChild(0).getChild(0).attrs.getString(201, ""));
		assertFalse(parser.parse("<a/><b/>"));
		parser.setSource("pages/list.xhtml");
		assertNull(parser.parse());
		assertNull(parser.getRoot());
		parser.setSource("<menubar><menu id=\"m1\"/></menubar>");
		assertNotNull(parser.parse());
	}

	/** SelectView reads an option into its document, caption from the first text child. */
	@Test
	public void fragmentReadsIntoTheDocument() {
		HtmlParser parser = new HtmlParser(null);
		DomNode option = new HtmlUtil().parse("<option id=\"o1\" value=\"2\">Two &gt; one</option>", parser);
		assertEquals(77, option.getTagType());
		assertEquals("2", option.attributes.getString(201, ""));
		assertEquals(parser, option.getDocument());
		assertEquals("Two > one", option.getChild(0).attributes.getString(201, ""));
		assertNull(option.getChild(1));
		assertEquals("a b", HtmlUtil.getText("<p> a <script>var x;</script><b>b</b></p>"));
	}
}
