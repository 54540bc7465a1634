/*
 * Shows an info alert for a failed uninstall, taking two resource strings and the display context
 * from the owning UninstallAppWithCallbackThread's context; the remaining text argument is left
 * empty.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

final class UninstallFailRunnable implements Runnable {
    final UninstallAppWithCallbackThread thread;

    UninstallFailRunnable(UninstallAppWithCallbackThread ego) {
        this.thread = ego;
    }

    public void run() {
        StringUtil.showAlert(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_UNINSTAFAIL", this.thread.context), ResUtil.getString("EXMOBI_RES_MSG_TIP", this.thread.context), "", this.thread.context);
    }
}
