package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.core.AppEnvironment;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void zipUnpacksAgainSkippingAppsNotOlder() {
		Context context = RuntimeEnvironment.getApplication();
		AppEnvironment.init(context);
		FileUtil.writeFile("src/mail/config.xml", "<config><version>1.2</version></config>");
		FileUtil.writeFile("src/mail/page/index.xhtml", "<html/>");
		FileUtil.writeFile("src/news/config.xml", "<config><version>2.0</version></config>");
		assertEquals(0, FileUtil.zip("src/mail", "pack.zip"));
		FileUtil.delete("out");
		assertEquals(0, FileUtil.unzip("pack.zip", "out"));
		assertEquals("<html/>", FileUtil.readText("out/mail/page/index.xhtml", context));

		// An installed app at the offered version or above is left as it is.
		FileUtil.writeFile("out/mail/page/index.xhtml", "<old/>");
		HashMap<String, String> versions = new HashMap<String, String>();
		versions.put("mail", "1.2");
		assertEquals(0, FileUtil.unzip("pack.zip", "out", versions));
		assertEquals("<old/>", FileUtil.readText("out/mail/page/index.xhtml", context));
		versions.put("mail", "1.10");
		assertEquals(0, FileUtil.unzip("pack.zip", "out", versions));
		assertEquals("<html/>", FileUtil.readText("out/mail/page/index.xhtml", context));

		assertEquals(-1, FileUtil.unzip("missing.zip", "out"));
		assertFalse(new File(AppEnvironment.getRootPath() + "out/news").exists());
	}
}
