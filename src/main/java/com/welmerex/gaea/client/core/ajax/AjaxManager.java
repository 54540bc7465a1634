package com.welmerex.gaea.client.core.ajax;

import com.welmerex.gaea.client.apps.HttpReqInfo;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.net.http.HttpMethod;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

/**
 * Sends the ajax requests of the page views through the connection layer: the request goes to
 * the app server as an ajax command (8) for the info's url, and its answer, which the connection
 * layer hands to module 2 as it does a failed one, comes back here and goes to the view that
 * asked (onHttpResponse).
 */
public class AjaxManager {
	private static AjaxManager instance;

	/** The requests sent and not answered yet. */
	private final ArrayList<AjaxValueInfo> pending = new ArrayList<AjaxValueInfo>();

	public static synchronized AjaxManager getInstance() {
		if (instance == null) {
			instance = new AjaxManager();
		}
		return instance;
	}

	public boolean send(AjaxValueInfo info) {
		HttpReqInfo request = new HttpReqInfo();
		request.requestType = 8;
		request.messageType = 2;
		request.requestId = StringUtil.nextRequestId();
		info.requestId = request.requestId;
		request.method = "POST".equalsIgnoreCase(info.mMethod) ? HttpMethod.POST : HttpMethod.GET;
		request.isProgressEnabled = info.isShowProcess;
		request.scriptEngine = info.mPage;
		if (info.mPage != null) {
			request.appId = info.mPage.appId;
			request.params.put("appid", info.mPage.appId);
		}
		request.params.put("url", info.mUrl);
		// a transfer that fails reports the command and url of its connection
		HttpRequest connection = new HttpRequest(request.appId, 8);
		connection.url = info.mUrl;
		request.setConnection(connection);
		synchronized (pending) {
			pending.add(info);
		}
		return ConnManager.getInstance().send(request, GaeaManager.getAppContext());
	}

	public boolean submit(AjaxValueInfo info) {
		return send(info);
	}

	/**
	 * Gives the answer, or the failure, of a request to the view that sent it. The request is
	 * found by its id, or by its url when a failed transfer reports it without one.
	 */
	public boolean onResponse(ConnRequest response) {
		AjaxValueInfo info = null;
		synchronized (pending) {
			for (int i = 0; i < pending.size() && info == null; i++) {
				AjaxValueInfo sent = pending.get(i);
				if (response.requestId != 0 ? sent.requestId == response.requestId : sent.mUrl.equals(response.url)) {
					info = pending.remove(i);
				}
			}
		}
		if (info == null) {
			return false;
		}
		if (info.blockView != null) {
			info.blockView.onHttpResponse(response);
		}
		if (info.htmlView != null) {
			info.htmlView.onHttpResponse(response);
		}
		return true;
	}
}
