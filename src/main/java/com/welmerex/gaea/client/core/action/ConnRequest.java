package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import org.mozilla.javascript.Function;

/**
 * A request to the server and, once answered, its response (type 45, to the data module).
 * The request side names the command, url, params and file; the response side the status, the
 * headers and the body. The connection module fills data, statusCode, page and listener from
 * body, resultCode, scriptEngine and requestTarget when it hands a response on, so both names read
 * the same.
 */
public class ConnRequest extends AppPaths {
	public static final int TYPE = 45;
	public int requestId;
	public int requestType;
	public int command;
	public int messageType = 1;
	public int sequence;
	public String url = "";
	public String name = "";
	public String appId = "";
	public String appName = "";
	public FormData params = new FormData();
	public FormData requestParams;
	public FormData headers = new FormData();
	public byte[] data;
	public byte[] body;
	public byte[] requestData;
	public byte[] responseData;
	public byte[] resultData;
	public int statusCode;
	public int resultCode;
	public int errorCode;
	public int stage;
	public int requestFlags;
	public int pageType = 1;
	public boolean isReload;
	public int previewMode;
	public Object downloadInfo;
	public String pageContent;
	public String extraData = "";
	public String extraInfo = "";
	public String redirectUrl = "";
	public String localFilePath;
	public String fileName;
	public String filePath;
	public int fileMode;
	public int rangeStart;
	public int rangeEnd;
	public String encoding;
	public int connType;
	public int option;
	public HtmlPage page;
	public HtmlPage scriptEngine;
	public BaseView listener;
	public BaseView requestTarget;
	public Function successCallback;
	public Function failCallback;
	public JSResponseInfoValue responseInfo;
	public int callbackType;
	public String callbackName;
	public String callbackKey;
	public boolean async;
	public boolean notify;
	public boolean background;
	public boolean backgroundApp;

	public ConnRequest() {
		super(TYPE);
	}

	/**
	 * Copies the response fields set under the sender's names to the names the receivers read.
	 */
	public void fillResponse() {
		if (data == null) {
			data = body;
		}
		if (responseData == null) {
			responseData = data;
		}
		if (resultData == null) {
			resultData = data;
		}
		if (statusCode == 0) {
			statusCode = resultCode;
		}
		if (page == null) {
			page = scriptEngine;
		}
		if (listener == null) {
			listener = requestTarget;
		}
		if (requestParams == null) {
			requestParams = params;
		}
	}
}
