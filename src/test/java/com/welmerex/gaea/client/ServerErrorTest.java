package com.welmerex.gaea.client;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerErrorTest {

	/** A link to a page the server lacks puts the server's fault on screen as an alert dialog. */
	@Test
	public void serverFaultIsShownInAnAlert() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		try {
			GaeaAndroid main = Start.launch("sample");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			PageView link = (PageView) page.getElementsByTag("a").get(1);
			link.attributes.set(216, "http://apps.invalid/sample/missing.xhtml");
			Start.tap(main, link);
			for (int i = 0; i < 100 && !(StringUtil.getCurrentPage() instanceof ChildPage); i++) {
				Thread.sleep(50);
				Start.settle();
			}

			ChildPage alert = (ChildPage) StringUtil.getCurrentPage();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog == alert.dialog && dialog.isShowing());
			assertTrue(alert.content, alert.content.contains("missing.xhtml"));
		} finally {
			server.stop();
		}
	}
}
