/*
 * Clears the Manager singleton's cache when run; run does not use the stored SrvManager.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.common.Manager;

final class CleanupRunnable implements Runnable {
    final SrvManager manager;

    CleanupRunnable(SrvManager ego) {
        this.manager = ego;
    }

    public void run() {
        Manager.getInstance().clearCache();
    }
}
