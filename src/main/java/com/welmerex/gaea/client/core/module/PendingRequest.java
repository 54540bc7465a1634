package com.welmerex.gaea.client.core.module;

import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.html.view.PageView;

/**
 * What DataManagerModule keeps of a request while it waits for the answer: requestId matches the
 * response; the rest says where the answer goes (a page to open, a view to switch, a callback or
 * a preview).
 */
public class PendingRequest {
	public int requestId;
	public int requestType;
	public String appId = "";
	public String requestUrl = "";
	public String sourceUrl = "";
	public String srcFileUrl;
	public String pageUrl;
	public String pagePath = "";
	public String targetName;
	public String location;
	public String pushIdentifier;
	public String channelId;
	public String fileType;
	public String pageNumber;
	public String md5;
	public PageView ownerView;
	public BaseView listener;
	public Object viewParam;
	public Object callbackParam;
	public int target;
	public boolean triggeredByAction;
	public boolean isDataRequest;
	public boolean isViewSwitch;
	public int callbackType;
	public String callbackName;
	public int callbackEventId;
	public String callbackKey;
}
