package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.data.AppStatus;

/**
 * An app as its config.xml (or an entry of the app server's list) describes it, with what the
 * client knows about its install: local and server version, size, status.
 */
public class ConnParams {
	public String appId = "";
	public String name = "";
	public String appName = "";
	public String title = "";
	public String pageTitle = "";
	public String version = "";
	public String appVersion = "";
	public String serverVersion = "";
	public String description = "";
	public String vendor = "";
	public String author = "";
	public String license = "";
	public String icon = "";
	/** Icon files resolved to absolute paths ("" when the app names none). */
	public String iconPath = "";
	public String smallIconPath = "";
	public String mainIconPath = "";
	public String homePage = "";
	public String startPage = "";
	public String serverUrl = "";
	/** Bytes of the package, as the server gives it. */
	public String size = "";
	/** What the server list carried for the app besides the known fields. */
	public String serverData = "";
	public int displayMode;
	public boolean debug;
	public boolean visible = true;
	public boolean systemApp;
	/** Runs from its local files without the app server. */
	public boolean loadingStyle;
	/** Updates fetch only the files that changed (MANIFEST.data). */
	public boolean incrementalUpdate;
	public boolean localOnly;
	/** One of AppStatus. */
	public int status = AppStatus.NOTSETUP;

	/** The app as config.xml text, the form parseAppConfig reads back. */
	public String toXml() {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config>\r\n");
		append(sb, "appid", appId);
		append(sb, "name", name);
		append(sb, "title", title);
		append(sb, "pagetitle", pageTitle);
		append(sb, "version", version);
		append(sb, "description", description);
		append(sb, "vendor", vendor);
		append(sb, "author", author);
		append(sb, "license", license);
		append(sb, "icon", icon);
		append(sb, "homepage", homePage);
		append(sb, "startpage", startPage);
		append(sb, "serverurl", serverUrl);
		append(sb, "displaymode", String.valueOf(displayMode));
		append(sb, "debug", String.valueOf(debug));
		append(sb, "visible", String.valueOf(visible));
		append(sb, "systemapp", String.valueOf(systemApp));
		append(sb, "loadingstyle", String.valueOf(loadingStyle));
		sb.append("</config>\r\n");
		return sb.toString();
	}

	private static void append(StringBuffer sb, String tag, String value) {
		if (value == null) {
			value = "";
		}
		value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('\t').append('<').append(tag).append('>').append(value).append("</").append(tag)
				.append(">\r\n");
	}
}
