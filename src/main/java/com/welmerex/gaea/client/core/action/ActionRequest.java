package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import org.mozilla.javascript.Function;

/**
 * Request for a page or data from the server, built from a link or a script (type 22, to the
 * data module). params carry the request values; the data module keeps a PendingRequest for it
 * and hands it to the connection module.
 */
public class ActionRequest extends AppPaths {
	public static final int TYPE = 22;
	public String appId = "";
	public int requestType;
	public String url = "";
	public FormData params = new FormData();
	public FormData data = new FormData();
	public HtmlPage page;
	public HtmlPage sourcePage;
	public Object sourceElement;
	public Object listener;
	public PageView ownerView;
	public String sourceUrl = "";
	public String targetName;
	public boolean triggeredByAction;
	public boolean isDataRequest;
	public int target;
	public String pagePath = "";
	public boolean isViewSwitch;
	public String callbackName;
	public int callbackType;
	public Function callback;
	public String requestTag;
	public String requestGroup;
	public int requestMode;
	public byte[] postData;
	public String postFile;
	public String sessionKey = "";
	public String extension = "";
	public int flags;
	public short mode;
	public boolean isNew;
	public boolean isUrlRequest;
	public Object pageParam;
	public String xml;
	public boolean showLoading;
	public boolean showProgress;
	public boolean background;
	public boolean cancelable = true;
	public boolean binaryResponse;
	public int retryCount;
	public boolean keepAlive;
	public boolean useCache = true;
	public Object startParams;
	public boolean forceReload;
	public int animate;
	public int openMode;
	public int openType;
	public byte[] postBody;
	public int timeout;

	public ActionRequest() {
		super(TYPE);
	}

	public ActionRequest(String appId, int requestType) {
		super(TYPE);
		this.appId = appId;
		this.requestType = requestType;
	}
}
