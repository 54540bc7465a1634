package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.util.StringUtil;

/**
 * A link a page follows: the address, the app it belongs to and how it opens (mode, the code of
 * its target: 0 _self, 1 _blank, 2 _parent, 3 _top). Two links are equal when address, mode and
 * app are, which is how a page tells a repeated click.
 */
public class PageLink {

	public String url;
	public String appId;
	public Short mode;
	/** The name a downloaded or opened file is saved under. */
	public String fileName;
	/** True for a link the client itself opens, not a page of the app. */
	public boolean isSystem;
	/** The address of the page the link was followed from. */
	public String sourceUrl;

	public PageLink(String url, int mode, String appId) {
		this.url = url;
		this.mode = Short.valueOf((short) mode);
		this.appId = appId;
	}

	public PageLink(String url, String target, String appId) {
		this(url, StringUtil.parseTarget(target), appId);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PageLink)) {
			return false;
		}
		PageLink link = (PageLink) other;
		return same(url, link.url) && same(appId, link.appId) && mode.equals(link.mode);
	}

	@Override
	public int hashCode() {
		return (url != null ? url.hashCode() : 0) * 31 + mode.intValue();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
