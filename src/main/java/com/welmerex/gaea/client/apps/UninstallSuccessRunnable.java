/*
 * Runs after a successful uninstall. It clears the Manager cache, adapts to the calling screen and
 * posts an info alert through the PageManager registered at index 0 of EventDispatcher. The
 * AlertInfo is built only to carry its type, title, message and command into postOpenRequest.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.common.Manager;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;

final class UninstallSuccessRunnable implements Runnable {
    final UninstallAppWithCallbackThread thread;

    UninstallSuccessRunnable(UninstallAppWithCallbackThread ego) {
        this.thread = ego;
    }

    public void run() {
        String cmdstring = "";
        Manager.getInstance().clearCache();
        // An app view gets a close-activity command attached to the alert; a desktop refreshes its
        // app list at once and gets no command.
        if (this.thread.context instanceof AppViewActivity) {
            cmdstring = "script:closeactivity";
        } else if (this.thread.context instanceof DeskTopActivity) {
            ((DeskTopActivity)this.thread.context).refreshApps();
        }
        AlertInfo alertinfo = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", this.thread.context), ResUtil.getString("exmobi_res_msg_removesuccess", this.thread.context), cmdstring, "",null);
        ((PageManager)EventDispatcher.getInstance().getManager(0)).postOpenRequest(alertinfo.alertType, alertinfo.title, alertinfo.message, alertinfo.command, null, "", this.thread.context, false);
    }
}
