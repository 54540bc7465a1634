package com.welmerex.gaea.client.core.ajax;

import com.welmerex.gaea.client.apps.HttpReqInfo;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.net.http.HttpMethod;

/**
 * Sends the ajax requests of the pages through the connection layer: the request goes to the
 * info's url with its method, and the answer comes back to the info's page.
 */
public class AjaxManager {
	private static AjaxManager instance;

	public static synchronized AjaxManager getInstance() {
		if (instance == null) {
			instance = new AjaxManager();
		}
		return instance;
	}

	public boolean send(AjaxValueInfo info) {
		HttpReqInfo request = new HttpReqInfo();
		request.requestType = 9;
		request.messageType = 1;
		request.cacheKey = info.mUrl;
		request.method = "POST".equalsIgnoreCase(info.mMethod) ? HttpMethod.POST : HttpMethod.GET;
		request.isProgressEnabled = info.isShowProcess;
		request.scriptEngine = info.mPage;
		if (info.mPage != null) {
			request.appId = info.mPage.appId;
		}
		return ConnManager.getInstance().send(request, GaeaManager.getAppContext());
	}

	public boolean submit(AjaxValueInfo info) {
		return send(info);
	}
}
