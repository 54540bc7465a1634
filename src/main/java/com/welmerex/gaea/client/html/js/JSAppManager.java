package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.model.ResultEvent;

import org.mozilla.javascript.Function;

/**
 * Hears how an app install or update that a script asked for ends (SrvManager's eventHandler)
 * and gives the script callback true or false. isShowSetupAppProgress says whether the install
 * shows its progress.
 */
public class JSAppManager extends BaseView {

	public boolean isShowSetupAppProgress = true;
	public Function callback;

	public JSAppManager() {
	}

	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		if (event instanceof ResultEvent && callback != null) {
			JScript.call(callback, Boolean.valueOf(((ResultEvent) event).success));
		}
		return true;
	}
}
