/*
 * Delivers a connection result to its request and, when the result carries an error text, raises
 * an error alert for the request's app. dispatchConnResult runs first for every result. A null or
 * empty errorMessage ends the task there. Otherwise the alert is titled by the EXMOBI_RES_MSG_TIP
 * string, flagged isError, tagged with the owner's appId and sent through event module 3 as
 * message type 0.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.conn.VersionResult;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.ResUtil;

final class ShowErrorAlertTask implements Runnable {
	final HttpReqInfo owner;
	final VersionResult result;

	ShowErrorAlertTask(HttpReqInfo paramHttpReqInfo,
			VersionResult paramVersionResult) {
		this.owner = paramHttpReqInfo;
		this.result = paramVersionResult;
	}

	@Override
	public void run() {
		HttpReqInfo.dispatchConnResult(owner, this.result);
		if ((result.errorMessage != null) && (result.errorMessage.length() > 0)) {
			AlertInfo info = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString(
					"EXMOBI_RES_MSG_TIP",
					GaeaManager.getAppContext()), result.errorMessage, null, "", null);
			info.isError = true;
			info.appId = owner.appId;
			EventDispatcher.getInstance().getModule(3)
					.aSend(0, info, GaeaManager.getAppContext());
		}

	}
}
