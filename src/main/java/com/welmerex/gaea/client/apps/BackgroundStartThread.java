/*
 * Runs one push start or stop request off the main thread for a HttpTask. A non-null list selects
 * the start path and a null list the stop path. The thread stores the callback and dialog flag on
 * the task, then sends a type 21 request whose body the task builds from the list. It then
 * dismisses the dialog and copies the task's resulting start or stop info into the PushInfo.
 * Finally it starts or stops the background push service and posts CloseAppTask to the handler
 * from StringUtil.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.LoadingDialog;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.data.PushInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.mozilla.javascript.Function;

final class BackgroundStartThread extends Thread {

	final HttpTask task;
	final List list;
	final Function callback;
	final boolean showDialog;
	final String appId;
	final Context context;
	final LoadingDialog dialog;
	final PushInfo pushInfo;

	BackgroundStartThread(HttpTask ego, List list, Function fun,
			boolean flag, String s, Context context, LoadingDialog dlg, PushInfo pi) {
		this.task = ego;
		this.list = list;
		this.callback = fun;
		this.showDialog = flag;
		this.appId = s;
		this.context = context;
		this.dialog = dlg;
		this.pushInfo = pi;
	}

	public final void run() {
		// The callback and dialog flag go into the task's start pair or stop pair of fields,
		// chosen by the same null test on list that later picks which info is copied.
		if (this.list != null) {
			this.task.startCallback = this.callback;
			this.task.startShowDialog = this.showDialog;
		} else {
			this.task.stopCallback = this.callback;
			this.task.stopShowDialog = this.showDialog;
		}

		HttpReqInfo httpreqinfo = new HttpReqInfo();
		httpreqinfo.appId = this.appId;
		httpreqinfo.requestType = 21;
		try {
			// Every Java platform must support UTF-8, so this catch only logs.
			httpreqinfo.requestData = this.task.buildRequestBody(this.list).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpreqinfo.isRetry = false;
		this.task.sendRequest(httpreqinfo, this.context, null, null, null, -1L, null, null);

		if (this.showDialog && this.dialog != null) {
			this.dialog.dismiss();
		}

		if (this.list != null) {
			this.pushInfo.startInfo = this.task.startInfo;
		} else {
			this.pushInfo.stopInfo = this.task.stopInfo;
		}

		// The service is started only for a start request with background push enabled. A start
		// request with it disabled also falls into the else branch and unregisters, just as a stop
		// does.
		if(null != this.list && AppConfig.getInstance().backgroundPush) {
			Intent startIntent = new Intent("android.intent.action.RUN");
			startIntent.setClass(this.context, BackgroundService.class);
			startIntent.setAction("osboot");
			this.context.startService(startIntent);
		} else {
			this.task.unregister(this.context);
			if(!PushConfig.started) {
				Intent stopIntent = new Intent("android.intent.action.RUN");
				stopIntent.setClass(this.context, BackgroundService.class);
				stopIntent.setAction("osboot");
				this.context.stopService(stopIntent);
				this.task.clearPush(this.context);
			}
		}

		Handler handler = StringUtil.getHandler();
		handler.post(new CloseAppTask(this));
	}
}
