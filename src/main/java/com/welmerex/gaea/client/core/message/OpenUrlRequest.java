package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Runs a link (to the action module): a script command, a page of the app or of the server.
 */
public class OpenUrlRequest extends AppPaths {
	public static final int TYPE = 29;
	public String url = "";
	public String appId = "";
	public String styleName;
	public String fileName;
	public FormData formData;
	public HtmlPage page;

	public OpenUrlRequest() {
		super(TYPE);
	}
}
