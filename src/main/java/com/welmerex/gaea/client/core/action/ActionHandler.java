package com.welmerex.gaea.client.core.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.apps.AppCommand;
import com.welmerex.gaea.client.apps.SrvManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.ajax.AjaxManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.message.OpenExternalEvent;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.util.Utils;

/**
 * Module 2: runs the links of the pages and dialogs (OpenUrlRequest, UpdateScriptRequest), and
 * takes the answers to the page views' ajax requests (command 8) for AjaxManager and to the app
 * requests (command 5) for the app manager it keeps.
 * "exit" and "close" links close the client or the page, "godownload" opens the download manager
 * and download links fetch a file into it, "tel:", "open:" and "browser:" links leave the client,
 * the client's commands (srvmng.update, closeactivity) run here, other
 * "script:" links run on the page that asked, and any other link is fetched as a page of the app
 * (an ActionRequest to the data module).
 */
public class ActionHandler extends BaseView {

	private final SrvManager srvManager = new SrvManager();

	@Override
	public short getModuleId() {
		return 2;
	}

	/**
	 * Closes page, or the top page when page is null.
	 */
	public static void closePage(HtmlPage page) {
		ClosePageRequest request = new ClosePageRequest();
		request.page = page;
		EventDispatcher.getInstance().dispatch(0, request, GaeaManager.getAppContext());
	}

	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		switch (event.getType()) {
		case OpenUrlRequest.TYPE: {
			OpenUrlRequest request = (OpenUrlRequest) event;
			if (request.url != null && request.url.startsWith("script:download.")) {
				return download(request.url.substring(16), request.fileName, context);
			}
			return openUrl(request.url, request.appId, request.page, context);
		}
		case UpdateScriptRequest.TYPE: {
			UpdateScriptRequest request = (UpdateScriptRequest) event;
			return openUrl(request.url, request.appId, null, context);
		}
		case ConnRequest.TYPE:
			if (((ConnRequest) event).requestType == 5) {
				return handleAppResponse((ConnRequest) event, context);
			}
			return AjaxManager.getInstance().onResponse((ConnRequest) event);
		default:
			return true;
		}
	}

	private boolean openUrl(String url, String appId, HtmlPage page, Context context) {
		if (url == null || url.length() == 0) {
			return false;
		}
		String command = url.startsWith("script:") ? url.substring(7) : url;
		if (command.equalsIgnoreCase("exit") || command.equalsIgnoreCase("exit_")
				|| command.equalsIgnoreCase("exitapp")) {
			GaeaManager.exitApp(context);
		} else if (command.equalsIgnoreCase("close")) {
			closePage(page);
		} else if (command.equalsIgnoreCase("godownload")) {
			Intent intent = new Intent(context, DownLoadManagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (url.startsWith("tel:") || url.startsWith("open:") || url.startsWith("browser:")) {
			OpenExternalEvent external = new OpenExternalEvent();
			external.url = url.startsWith("tel:") ? url : url.substring(url.indexOf(':') + 1);
			aSend(0, external, context);
		} else if (command.startsWith("srvmng.update?id=")) {
			// id=appid.@%#*version: the app's package is fetched again from the app server
			String[] app = command.substring(command.indexOf('=') + 1).split("\\.@%#\\*");
			SrvManager.sendUpdateCommand(app[0], app.length > 1 ? app[1] : "", false);
			SrvManager.lastCommand = AppCommand.CMD_UPDATE;
		} else if (command.equalsIgnoreCase("closeactivity")) {
			Activity top = GaeaManager.getTopActivity();
			if (top != null) {
				GaeaManager.popActivity(top);
			}
		} else if (url.startsWith("script:")) {
			if (page == null || page.getScript() == null) {
				return false;
			}
			JScript script = page.getScript();
			return script.parseScript(command, false);
		} else {
			ActionRequest request = new ActionRequest(appId != null && appId.length() > 0 ? appId
					: page != null ? page.appId : "", 6);
			request.url = url;
			request.page = page;
			request.params.put("url", url);
			request.params.put("appid", request.appId);
			aSend(1, request, context);
		}
		return true;
	}

	/**
	 * The server's answer to an app request: a package to install (action 2), or the list of the
	 * apps it offers, which the app manager screen shows when it is open.
	 */
	private boolean handleAppResponse(ConnRequest response, Context context) {
		if ("2".equals(response.params.get("action"))) {
			srvManager.handleSetupRequest(response, context);
		} else {
			srvManager.handleAppListResponse(response);
			Activity top = GaeaManager.getTopActivity();
			if (top instanceof DemoAppManagerActivity) {
				((DemoAppManagerActivity) top).showApps();
			}
		}
		return true;
	}

	/**
	 * A download link's command, "appId.@%#*charset.@%#*pushId.@%#*fileName.@%#*address.@%#*channelId":
	 * the app server sends the file at address (DOWNLOAD), under the link's own file name when it
	 * gives one, and the download manager keeps it.
	 */
	private boolean download(String fields, String linkName, Context context) {
		String[] values = fields.split("\\.@%#\\*", -1);
		if (values.length < 5 || values[4].length() == 0) {
			return false;
		}
		boolean named = linkName != null && linkName.length() > 0;
		HttpRequest request = new HttpRequest(values[0], 9);
		request.params.put("appid", values[0]);
		request.params.put("url", values[4]);
		request.params.put("charset", values[1]);
		request.params.put("filename", named ? linkName : values[3]);
		request.fileName = named ? linkName : Utils.getUrlFileName(values[4]);
		return aSend(3, request, context);
	}
}
