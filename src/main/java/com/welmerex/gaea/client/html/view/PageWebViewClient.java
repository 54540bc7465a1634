/*
 * Connects a WebView to its owning BrowserPageView. After each load it injects the browser's
 * script and takes focus, and a load error shows an alert with the error text. Link clicks are
 * routed by the browser's settings instead of being loaded by the WebView. Navigation state such
 * as pageUrl, resolvedUrl and isLocalPage is written to the browser before the browser loads the
 * URL itself.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.html.dom.PageLink;

public class PageWebViewClient extends WebViewClient {
	final BrowserPageView browser;
	public PageWebViewClient(BrowserPageView browser) {
		this.browser = browser;
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{
		super.onPageFinished(view, url);
		if(browser.webView != null)
		{
			// Runs the browser's injectScript in the loaded page through a javascript: URL; this
			// is skipped when the browser has no webView.
			browser.webView.loadUrl("javascript:" + browser.injectScript);
			browser.webView.requestFocusFromTouch();
		}
	}
	
	
	/**
	 * 为加载错误创建提示对话框，以错误描述作为提示信息。
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		String errorMsg = description;
		AlertDialog dlg = new AlertDialog.Builder(view.getContext()).create();
		dlg.setTitle(StringUtil.getResourceId(view.getContext(),
				"R.string.exmobi_res_msg_tip"));
		dlg.setMessage(errorMsg);
		// The dialog itself is handed to the button's listener.
		dlg.setButton(view.getContext().getText(
				StringUtil.getResourceId(view.getContext(), "R.string.exmobi_ok"))
				, new ErrorDialogListener(this, dlg));
		dlg.show();
	}


	/**
	 * 拦截超链接
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// With autoScroll off nothing is loaded, yet true is still returned, so the click is
		// ignored.
		if(browser.autoScroll)
		{
			// script: links become a PageLink that the current page handles only when its url is
			// non-empty.
			if(url.startsWith("script:"))
			{
				PageLink eachLink = browser.createLink(url, "", "", StringUtil.toTarget("_black"));
				if(eachLink != null && eachLink.url != null && eachLink.url.length() > 0)
				{
					browser.currentPage.handleUrl(eachLink, null, false, GaeaManager.getAppContext());
				}
			}
			else
			{
				// Proxy-enabled and cached pages take the same path: store the raw URL, resolve
				// it, and mark the page local when the resolved form contains neither "http" nor
				// "cache@".
				if(browser.isProxyEnabled())
				{
					browser.pageUrl = url;
					browser.resolvedUrl = browser.resolveUrl(url);
					if(!browser.resolvedUrl.contains("http")
							&& !browser.resolvedUrl.contains("cache@"))
					{
						browser.isLocalPage = true;
					}
					else
					{
						browser.isLocalPage = false;
					}
					
					browser.loadUrlAndResolve(url);
				}
				else if(browser.pageCached)
				{
					browser.pageUrl = url;
					browser.resolvedUrl = browser.resolveUrl(url);
					if(!browser.resolvedUrl.contains("http")
							&& !browser.resolvedUrl.contains("cache@"))
					{
						browser.isLocalPage = true;
					}
					else
					{
						browser.isLocalPage = false;
					}
					browser.loadUrlAndResolve(url);
				}
				else
				{
					
					// Otherwise the URL goes to another app through ACTION_VIEW from the top
					// activity; any failure, such as no app being able to handle it, is silently
					// dropped.
					try
					{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							GaeaManager.getTopActivity().startActivity(intent);
					}
					catch(Exception ex)
					{
						
					}
				}
			}
		}
		// Returning true keeps the WebView from loading the URL itself in every branch.
		return true;
	}
}
