package com.welmerex.gaea.client.core.url;

/**
 * The kinds of link a page can follow; UrlParser tells which one a link is.
 */
public enum UrlType {
	/** A server address: http, https, ftp or sftp. */
	URL_HTTP,
	/** A page or file of the app, relative to it or under res:/sys:. */
	URL_FILE,
	/** A file of the device given by its full path (file://). */
	URL_SYSFILE,
	/** A client command: "script:..." or one of the plain command words, tel:, open:, ... */
	URL_SCRIPT,
	/** Script text for the page's engine. */
	URL_JAVASCRIPT,
	/** "download@[name@]address" */
	URL_DOWNLOADSCRIPT,
	/** "preview@address" */
	URL_PREVIEWSCRIPT,
	/** "openfile@address" */
	URL_OPENFILE,
	/** "signature@address" */
	URL_SIGNATURE,
	/** "signpreview@address" */
	URL_SIGNPREVIEW,
	/** "script:popmenu(name)": the context menu of an element. */
	URL_POPCONTEXTMENU
}
