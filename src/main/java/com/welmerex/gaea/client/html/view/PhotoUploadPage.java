/*
 * Frame view that, on construction, sets its page type to zero and loads a content page whose URL
 * is built by ViewFactory from this view's id, the owning page's app id and style attribute 203.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.ViewFactory;

public class PhotoUploadPage extends FrameView {

	public PhotoUploadPage(DomNode aElement) {		
		super(aElement);

		pageType = 0;
		reloadContent();
	}

	
	@Override
	public void release() {
		super.release();
	}
	

	/**
	 * 通过viewid和pageUrl获得内容页面的url，并载入
	 */
	@Override
	public void reloadContent() {
		HtmlPage pagemgr = getPage();
		int viewid = ViewFactory.getInstance().getViewId(this);
		String url = getStyleAttributes().getString(203, "");
		// 生成一个内容页面的url
		url = ViewFactory.getInstance().buildUrl(viewid, pagemgr.appId, url);

		super.loadUrl(url);
	}

}
