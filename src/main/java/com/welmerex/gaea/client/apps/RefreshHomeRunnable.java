/*
 * Refreshes the home screen through StringUtil with the application context and a true flag; the
 * stored PostDelayedTask is not used.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;

final class RefreshHomeRunnable implements Runnable {
    final PostDelayedTask task;

    RefreshHomeRunnable(PostDelayedTask ego) {
        this.task = ego;
    }

    public void run() {
        StringUtil.refreshHome(GaeaManager.appContext, true);
    }
}
