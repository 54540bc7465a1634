/*
 * Finishes an app update on the calling context. It resets the Manager, picks a follow-up script
 * from the kind of activity the context is, optionally shows a success toast, then requests an
 * alert carrying that script from the PageManager. The alert is requested only when the
 * PageManager has no popup views, so an update result is never stacked on an open popup.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Manager;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ResUtil;

final class ShowUpdateResultTask implements Runnable {
	final SrvManager owner;
	final Context context;
	final String appId;
	final String message;
	final boolean showSuccessToast;

	ShowUpdateResultTask(SrvManager paramSrvManager, Context paramContext,
			String appId, String message, boolean showSuccessToast) {
		this.owner = paramSrvManager;
		this.context = paramContext;
		this.appId = appId;
		this.message = message;
		this.showSuccessToast = showSuccessToast;
	}

	@Override
	public void run() {
		String script = "";
		Manager.getInstance().reset();

		// An app view gets the close script. The desktop refreshes its app list at once and gets
		// no script. The demo app manager gets neither.
		if (context instanceof AppViewActivity) {
			script = "script:closeactivity";
		} else {
			if (context instanceof DeskTopActivity)
				((DeskTopActivity) context).refreshApps();
			else {
				if (!(context instanceof DemoAppManagerActivity)) {
					// The welcome screen opens the configured start app when one is set, e.g.
					// startAppId "a1" gives "script:desktop_openapp(a1)". With an empty
					// startAppId, and for any other context, the updated appId is opened instead.
					if ((context instanceof WelcomActivity)
							&& (AppConfig.getInstance().startAppId.length() > 0)) {
						script = "script:desktop_openapp("
								+ AppConfig.getInstance().startAppId + ")";
					} else
						script = "script:desktop_openapp(" + appId + ")";
				}
			}
		}
		String msg = message;
		// On success the toast takes the place of the message, so the alert is built with an empty
		// message.
		if (showSuccessToast) {
			Toast.makeText(context,
					ResUtil.getString("exmobi_srvmanager_appupdatesucess", context),
					Toast.LENGTH_SHORT).show();

			msg = "";
		}
		AlertInfo info = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString(
				"EXMOBI_RES_MSG_TIP", context), msg, script,
				"", null);

		PageManager pageManager = (PageManager) EventDispatcher.getInstance()
				.getModule(0);
		// Module 0 is the PageManager. With any popup already shown, no alert is requested and the
		// script is dropped.
		if (pageManager.popupViews.size() <= 0)
			pageManager.postOpenRequest(info.type, info.title, info.message,
					info.action, null, "", GaeaManager.getAppContext(), false);

	}

}
