package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * A view that shows another page inside the current one: loadUrl builds the children from the
 * page at a url. pageType 0 takes a local page of the app, 1 a page the server sends.
 */
public class FrameView extends ContainerElement {

	public int pageType;
	public String pageUrl;

	public FrameView(DomNode node) {
		super(node);
	}

	/** Shows the page at url in the frame; a script url is run instead. */
	@Override
	public void loadUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (executeScript(url)) {
			return;
		}
		String resolved = resolveUrl(url);
		pageUrl = resolved;
		if (pageType == 0) {
			String content = FileUtil.readText(resolved, GaeaManager.getAppContext());
			if (content != null && content.length() > 0) {
				setInnerHtml(content, GaeaManager.getAppContext());
			}
		} else {
			openUrl(resolved);
		}
	}

	/** Loads the frame's page again. */
	public void reloadContent() {
		if (pageUrl != null) {
			loadUrl(pageUrl);
		}
	}
}
