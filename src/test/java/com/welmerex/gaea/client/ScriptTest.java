package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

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
public class ScriptTest {

	/** A tap on the Change button runs its onclick script, which changes the status input. */
	@Test
	public void clickScriptChangesThePage() throws Exception {
		GaeaAndroid main = Start.launch("sample");
		HtmlPage page = StringUtil.getCurrentPage();
		PageView change = null;
		for (Object input : page.getElementsByTag("input")) {
			if ("Change".equals(((PageView) input).getValue())) {
				change = (PageView) input;
			}
		}
		Start.tap(main, change);
		assertEquals("Changed by a click", page.findElement("status").getValue());
	}
}
