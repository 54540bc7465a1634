package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BrowserPageView;

/**
 * One request that a page view sends through AjaxManager: the page it belongs to, the address and
 * method, whether progress is shown, and the view (embedded browser or block) that shows the
 * answer.
 */
public class AjaxValueInfo {

	public HtmlPage mPage;
	public String mUrl;
	public String mMethod;
	public boolean isShowProcess;

	/** The id AjaxManager sent the request under, by which its answer finds it. */
	public int requestId;

	/** The browser view that loads the answer, or null. */
	public BrowserPageView htmlView;

	/** The block that shows the answer, or null. */
	public BlockView blockView;

	public AjaxValueInfo() {
	}

	public void setHtmlView(BrowserPageView view) {
		htmlView = view;
	}

	public void setPage(BlockView view) {
		blockView = view;
	}
}
