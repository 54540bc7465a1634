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
public class DataTest {

	/** The Keep button's script makes a table in the app's database (util.getDB), inserts two rows and shows them read back through the database its window keeps (util.getAppDb). */
	@Test
	public void scriptKeepsRowsInTheAppDatabase() throws Exception {
		GaeaAndroid main = Start.launch("data");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Keep"));
		assertEquals("first note, second note", page.findElement("notes").getValue());
	}
}
