package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.apps.HttpReqInfo;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ActionMessage;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.action.CancelMessage;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.CallbackRequest;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.MultipartSubmitRequest;
import com.welmerex.gaea.client.core.event.ResponseAck;
import com.welmerex.gaea.client.core.manager.CancelEvent;
import com.welmerex.gaea.client.core.message.AppCloseEvent;
import com.welmerex.gaea.client.net.http.HttpMethod;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * Module 3: the connection layer. It takes the requests of the other modules, builds an
 * HttpReqInfo for each and queues it on one of the three transfer queues (files, background
 * polls, the rest). The transfer hands its response back as a ConnRequest to the module named by
 * the request's messageType, and ends with a ResponseAck here. It also stops the transfers of a
 * closed app, a cancelled task, and runs the steps after a client update (exitMode, the package
 * in updateFilePath).
 */
public class ConnManager extends BaseView {
	private static ConnManager instance;

	/** True while a response is being handled. */
	public boolean connecting = false;
	public boolean interrupted = false;
	/** Set once the client version was checked with the server. */
	public boolean clientChecked = false;
	/** 2 restarts the client when it exits after an update, anything else just exits. */
	public int exitMode = 0;
	/** The downloaded client package to install on exit; empty when there is none. */
	public String updateFilePath = "";

	public static synchronized ConnManager getInstance() {
		if (instance == null) {
			instance = new ConnManager();
		}
		return instance;
	}

	@Override
	public short getModuleId() {
		return 3;
	}

	/**
	 * A response sent on by the transfer is filled under the names its receivers read first.
	 */
	@Override
	public boolean aSend(int moduleId, AppPaths event, Context context) {
		if (event instanceof ConnRequest) {
			((ConnRequest) event).fillResponse();
		}
		return super.aSend(moduleId, event, context);
	}

	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		Object request = event;
		if (request instanceof HttpRequest) {
			return send((HttpRequest) request, context);
		}
		switch (event.getType()) {
		case 1:
			connecting = false;
			interrupted = false;
			HttpConnManager.getInstance().stopped = false;
			DownloadConnManager.getInstance().stopped = false;
			PollConnManager.getInstance().stopped = false;
			break;
		case ResponseAck.TYPE:
			connecting = false;
			break;
		case ActionMessage.TYPE:
			handleAction((ActionMessage) event, context);
			break;
		case CancelMessage.TYPE:
			int taskId = event instanceof CancelEvent ? ((CancelEvent) event).taskId
					: ((CancelMessage) event).taskId;
			if (!HttpConnManager.getInstance().cancel(taskId)) {
				DownloadConnManager.getInstance().cancel(taskId);
			}
			break;
		case AppCloseEvent.TYPE:
			String appId = ((AppCloseEvent) event).appId;
			HttpConnManager.getInstance().cancelApp(appId);
			DownloadConnManager.getInstance().cancelApp(appId);
			break;
		case FormRequest.TYPE:
			return submitForm((FormRequest) event, context);
		case MultipartSubmitRequest.TYPE:
			return submitMultipart((MultipartSubmitRequest) event, context);
		case CallbackRequest.TYPE:
			return fetch((CallbackRequest) event, context);
		case ErrorEvent.TYPE:
			StringUtil.showAlert(((ErrorEvent) event).errorCode, context);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Queues the transfer of an HttpRequest: file transfers (commands 9, 15, 26, 27) on the file
	 * queue, push commands (21) on the poll queue, the rest on the request queue.
	 */
	public boolean send(HttpRequest request, Context context) {
		HttpReqInfo info = request.request;
		if (info == null) {
			// The transfer is built and answered from the request's own values.
			info = new HttpReqInfo();
			info.requestType = request.requestType;
			info.requestId = request.requestId;
			info.appId = request.appId;
			// App lists and app packages (command 5) are answered to the action module, which
			// keeps the app manager; the rest to the data module.
			info.messageType = request.requestType == 5 ? 2 : 1;
			if (request.params != null) {
				info.params = request.params;
			}
			if (request.nativeApp) {
				// a native app's package: its request says so as the setup request does
				info.params.put("native", "1");
			}
			if (request.url != null && request.url.length() > 0 && info.params.get("url") == null) {
				info.params.put("url", request.url);
			}
			info.successCallback = request.successCallback != null ? request.successCallback : request.callback;
			info.failCallback = request.failCallback != null ? request.failCallback : request.errorCallback;
			info.scriptEngine = request.page;
			// a view's own request (an image): no dialog, its answer goes back to that view
			info.parentView = request.target;
			info.isNoDialog = request.target != null;
			info.fileName = request.fileName;
			info.savePath = request.savePath;
			info.responseBody = request.postData;
			if (request.configType != 0) {
				// what a download is for: 5 a script's download with its callbacks, 3 a view's data
				info.subStage = request.configType;
			}
			if (info.requestType == 9 && info.subStage != 3) {
				// a file download is a task of the download manager, known by its task id
				info.taskId = StringUtil.nextRequestId();
				DownloadManager.getInstance(null).addTask(info.fileName, info.taskId, info.params.get("url"), context);
			}
		}
		info.setConnection(request);
		return send(info, context);
	}

	public boolean send(HttpReqInfo info, Context context) {
		int type = info.requestType;
		if (type == 9 || type == 15 || type == 26 || type == 27) {
			return DownloadConnManager.getInstance().send(info, context);
		} else if (type == 21) {
			return PollConnManager.getInstance().send(info, context);
		}
		return HttpConnManager.getInstance().send(info, context);
	}

	// A form goes to the url in its headers, its fields as request values.
	private boolean submitForm(FormRequest req, Context context) {
		HttpReqInfo info = new HttpReqInfo();
		info.requestId = req.requestId;
		info.appId = req.appId;
		info.requestType = 7;
		info.messageType = 1;
		info.method = HttpMethod.POST;
		info.formRequest = req;
		info.formHeaders = req.headers;
		info.formFields = req.params;
		if (req.params != null) {
			info.params = req.params;
		}
		return send(info, context);
	}

	private boolean submitMultipart(MultipartSubmitRequest req, Context context) {
		FormRequest form = new FormRequest();
		form.requestId = req.requestId;
		form.headers = req.headers;
		form.params = req.params;
		form.files = req.files;
		form.submitTarget = req.submitTarget;
		form.callback = req.callback;
		if (req.params != null) {
			form.appId = req.params.get("appid");
		}
		return submitForm(form, context);
	}

	// A callback request fetches its url; the answer goes back to the data module.
	private boolean fetch(CallbackRequest req, Context context) {
		HttpReqInfo info = new HttpReqInfo();
		info.requestId = req.requestId;
		info.appId = req.appId;
		info.requestType = 18;
		info.messageType = 1;
		info.cacheKey = req.url;
		info.params = req.params;
		return send(info, context);
	}

	private void handleAction(ActionMessage msg, Context context) {
		switch (msg.action) {
		case 4:
			// The downloaded package stays in updateFilePath and is installed when the client
			// exits.
			break;
		case 2:
		case 1:
			closeAll();
			if (updateFilePath != null && updateFilePath.length() > 0) {
				StringUtil.installApk(updateFilePath);
				updateFilePath = "";
			}
			GaeaManager.exitApp(context);
			break;
		default:
			break;
		}
	}

	/**
	 * Aborts every transfer of the three queues.
	 */
	public void closeAll() {
		HttpConnManager.getInstance().closeAll();
		DownloadConnManager.getInstance().closeAll();
		PollConnManager.getInstance().closeAll();
	}
}
