/*
 * Tells the server, on its own thread, that an app is uninstalled, then finishes removal locally.
 * The request is a POST with cmd UNINSTALLAPP and the appid. It goes to the login gateway address
 * when logged in and to the plain server otherwise, and is dispatched as event 1 with eventType 5.
 * Straight after the dispatch call returns, the owner's onRemoveResult runs and the app's push
 * subscription is cancelled.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.net.http.HttpMethod;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xpush.config.PushConfig;

final class UninstallAppThread extends Thread {
	final SrvManager owner;
	final Context context;
	final String appId;

	UninstallAppThread(SrvManager paramSrvManager, String paramString, Context paramObject) {
		this.owner = paramSrvManager;
		this.appId = paramString;
		this.context = paramObject;
	}

	@Override
	public void run() {
		AppConfig config = AppConfig.getConfig();
		HttpRequest paramConnRequest = new HttpRequest();
		paramConnRequest.basePath = config.basePath;
		paramConnRequest.setMethod(HttpMethod.POST);
		if (config.isLoggedIn)
			paramConnRequest.url = AppConfig.getInstance().getLoginServerUrl();
		else
			paramConnRequest.url = AppConfig.getInstance().getServerUrl();

		StringUtil.addCommonHeaders(paramConnRequest.params,
				true, false);

		paramConnRequest.params.add("cmd", "UNINSTALLAPP");
		paramConnRequest.params.add("appid", appId);
		paramConnRequest.eventType = 5;
		EventDispatcher.getInstance().dispatch(1,
				paramConnRequest, GaeaManager.getAppContext());
		
		this.owner.onRemoveResult(appId, context);
		PushConfig.pushManager.unsubscribeApp(appId);
		
	}
}
