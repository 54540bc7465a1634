/*
 * Uninstalls an app on its own thread in a fixed order: files first, then the UI reaction, then
 * the server and the local registry. The result of deleteAppFiles is also stored in the static
 * SrvManager.taskSucceeded. The runnables posted to StringUtil.handler receive this thread object
 * and can read its fields. The server is told with a POST UNINSTALLAPP request like
 * UninstallAppThread's, plus encoding, dpi and device type, whether or not the files were deleted.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.net.http.HttpMethod;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xpush.config.PushConfig;

import org.mozilla.javascript.Function;

final class UninstallAppWithCallbackThread extends Thread {
	final String appId;
	final Function callback;
	final boolean showDialog;
	final Context context;

	UninstallAppWithCallbackThread(String paramString,
			Function function, boolean paramBoolean, Context paramObject) {
		this.appId = paramString;
		this.callback = function;
		this.showDialog = paramBoolean;
		this.context = paramObject;
	}

	@Override
	public void run() {
		boolean succeeded = SrvManager
				.deleteAppFiles(this.appId, true, this.callback);
		SrvManager.taskSucceeded = succeeded;
		// Without the dialog, a failure or success runnable is posted to match the result. With
		// it, ClearCacheRunnable is posted whatever the result.
		if (!(this.showDialog)) {
			if (!(succeeded))
				StringUtil
						.handler
						.post(new UninstallFailRunnable(this));
			else
				StringUtil
						.handler.post(new UninstallSuccessRunnable(this));

		} else {
			StringUtil.handler.post(new ClearCacheRunnable(
					this));
		}
		PageManager pageManager = (PageManager) EventDispatcher.getInstance()
				.getModule(0);
		// The page root is refreshed only when the PageManager has one.
		if (pageManager.rootView != null) {
			pageManager.rootView.refresh();
		}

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
		paramConnRequest.params.add("Accept-Encoding", "gzip");
		paramConnRequest.params.add("dpi", AppConfig.getInstance().getDpi());

		paramConnRequest.params.add("devicetype",
				AppConfig.getInstance().getDeviceType());
		paramConnRequest.eventType = 5;
		EventDispatcher.getInstance().dispatch(1,
				paramConnRequest, GaeaManager.getAppContext());
		// The app leaves CoreFactory's registry and its push subscription only after the server
		// request has been dispatched.
		CoreFactory.getInstance(context).removeApp(this.appId);
		PushConfig.pushManager.unsubscribeApp(appId);
	}
}
