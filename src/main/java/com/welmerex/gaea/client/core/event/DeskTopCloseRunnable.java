/*
 * Closes the desktop activity when run, but only while GaeaManager.appContext is a GaeaAndroid,
 * GaodeMapActivity or GMapActivity that is not finishing, passing true to closeDesktop.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;

final class DeskTopCloseRunnable implements Runnable {

    final PageManager pageManager;

    final DeskTopActivity activity;

    DeskTopCloseRunnable(PageManager pageManager, DeskTopActivity activity) {
        this.pageManager = pageManager;
        this.activity = activity;
    }

    public void run() {
        // && binds tighter than ||, so each instanceof test pairs with its own isFinishing cast; a
        // null appContext or any other type fails every test and nothing is closed.
        if (GaeaManager.appContext instanceof GaeaAndroid
                && !((GaeaAndroid) GaeaManager.appContext).isFinishing() || GaeaManager.appContext instanceof GaodeMapActivity
                && !((GaodeMapActivity) GaeaManager.appContext).isFinishing() || GaeaManager.appContext instanceof GMapActivity
                && !((GMapActivity) GaeaManager.appContext).isFinishing()) {
            activity.closeDesktop(true);
        }
    }

}
