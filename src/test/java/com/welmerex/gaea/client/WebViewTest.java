package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewTest {

	/** A proxied web view below a line of text shows the server's page there, as high as its height. */
	@Test
	public void proxiedWebViewTakesItsPlaceAndHeight() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			BrowserPageView news = open(server);
			assertSame(GaeaManager.getInstance().mainView, news.webView.getParent());
			AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) news.webView.getLayoutParams();
			assertTrue(place.y > 0);
			assertEquals(news.bounds.y, place.y);
			assertEquals(StringUtil.dp(150), place.height);
		} finally {
			server.stop();
		}
	}

	/** A link in the proxied web view's page loads in the web view, through the app server. */
	@Test
	public void linkLoadsInTheWebView() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			BrowserPageView news = open(server);
			HtmlPage page = StringUtil.getCurrentPage();
			// what the web view asks of its client when the link is tapped
			assertTrue(shadowOf(news.webView).getWebViewClient().shouldOverrideUrlLoading(news.webView, "http://apps.invalid/web/more.html"));
			for (int i = 0; i < 100 && !shadowOf(news.webView).getLastLoadDataWithBaseURL().data.contains("More news"); i++) {
				Start.settle();
			}
			assertTrue(shadowOf(news.webView).getLastLoadDataWithBaseURL().data.contains("More news"));
			assertEquals("AJAXREQ", server.received().get(1).header("cmd"));
			assertSame(page, StringUtil.getCurrentPage());
		} finally {
			server.stop();
		}
	}

	/** The web app's page with its web view loaded from the server. */
	static BrowserPageView open(AppServer server) throws Exception {
		AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
		AppConfig.getInstance().port = server.port();
		Start.launch("web");
		BrowserPageView news = (BrowserPageView) StringUtil.getCurrentPage().findElement("news");
		for (int i = 0; i < 100 && shadowOf(news.webView).getLastLoadDataWithBaseURL() == null; i++) {
			Start.settle();
		}
		return news;
	}
}
