/*
 * Clears the Manager singleton's cache when run; run never reads the
 * UninstallAppWithCallbackThread it keeps.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.common.Manager;

final class ClearCacheRunnable implements Runnable {
    final UninstallAppWithCallbackThread thread;

    ClearCacheRunnable(UninstallAppWithCallbackThread ego) {
        this.thread = ego;
    }

    public void run() {
        Manager.getInstance().clearCache();
    }
}
