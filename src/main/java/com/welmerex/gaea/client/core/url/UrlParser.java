package com.welmerex.gaea.client.core.url;

/**
 * Tells the kind of a link and hands back the part of it that the kind acts on: the script text,
 * the address after a download/preview/openfile/signature prefix, the path of a file:// link.
 * Other kinds give the link as it is.
 */
public class UrlParser {

	/** The command that closes the client. */
	public static final String SCRIPT_EXIT = "exit";

	/** Command words that are client commands without a "script:" prefix. */
	private static final String[] commands = { "close", "gohelp", "goabout", "srvmng.list", "godownload",
			"goregister", "gosetting", SCRIPT_EXIT, "gogaeaupdate" };
	/** Prefixes of client commands. */
	private static final String[] commandPrefixes = { "script:", "tel:", "open:", "browser:", "sendsms:" };
	private static final String[] serverPrefixes = { "http://", "https://", "ftp://", "sftp://" };

	public static UrlType parse(String url, StringBuffer target) {
		String trimmed = url.trim();
		String lower = trimmed.toLowerCase();
		target.setLength(0);
		if (lower.startsWith("javascript:")) {
			target.append(trimmed.substring(11));
			return UrlType.URL_JAVASCRIPT;
		}
		if (lower.startsWith("script:popmenu(")) {
			target.append(trimmed);
			return UrlType.URL_POPCONTEXTMENU;
		}
		String[] prefixes = { "download@", "preview@", "openfile@", "signature@", "signpreview@" };
		UrlType[] types = { UrlType.URL_DOWNLOADSCRIPT, UrlType.URL_PREVIEWSCRIPT, UrlType.URL_OPENFILE,
				UrlType.URL_SIGNATURE, UrlType.URL_SIGNPREVIEW };
		for (int i = 0; i < prefixes.length; i++) {
			if (lower.startsWith(prefixes[i])) {
				target.append(trimmed.substring(prefixes[i].length()));
				return types[i];
			}
		}
		target.append(trimmed);
		for (int i = 0; i < serverPrefixes.length; i++) {
			if (lower.startsWith(serverPrefixes[i])) {
				return UrlType.URL_HTTP;
			}
		}
		for (int i = 0; i < commandPrefixes.length; i++) {
			if (lower.startsWith(commandPrefixes[i])) {
				return UrlType.URL_SCRIPT;
			}
		}
		for (int i = 0; i < commands.length; i++) {
			if (lower.equals(commands[i])) {
				return UrlType.URL_SCRIPT;
			}
		}
		if (lower.startsWith("file://")) {
			target.setLength(0);
			target.append(trimmed.substring(7));
			return UrlType.URL_SYSFILE;
		}
		return UrlType.URL_FILE;
	}
}
