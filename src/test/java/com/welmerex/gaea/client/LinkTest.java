package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkTest {

	/** A tap on a link opens the second page over the first; the back key returns to the first. */
	@Test
	public void linkOpensTheSecondPageAndBackReturns() throws Exception {
		GaeaAndroid main = Start.launch("sample");
		HtmlPage first = StringUtil.getCurrentPage();
		Start.tap(main, (PageView) first.getElementsByTag("a").get(0));

		HtmlPage second = StringUtil.getCurrentPage();
		assertEquals("Second page", second.title);
		assertTrue(second.startUrl.endsWith("apps/sample/second.xhtml"));

		Start.back(main);
		assertSame(first, StringUtil.getCurrentPage());
	}
}
