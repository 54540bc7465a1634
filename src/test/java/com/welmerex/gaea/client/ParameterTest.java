package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParameterTest {

	/** A script opens a page with a parameter in its address; the opened page's script reads it. */
	@Test
	public void openedPageReadsItsParameter() throws Exception {
		GaeaAndroid main = Start.launch("data");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Greet"));
		HtmlPage greeting = StringUtil.getCurrentPage();
		assertEquals("Greeting", greeting.title);
		assertEquals("Hello, Ann", greeting.findElement("name").getValue());
	}
}
