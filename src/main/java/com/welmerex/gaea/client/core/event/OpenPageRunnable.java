/*
 * Completes a page open when run. manager.dismissPage is called for the page with the request's
 * event type, the page gets parentManager as its window and is sent onLoad2 then onStart2, and the
 * stack entry just below topIndex is refreshed. The page is then shown in one of two ways: by
 * starting an activity for a target class, or by switching the canvas to it in place with no
 * animation, after which every stacked page's zoom is reset. Time since startTime is logged only
 * for pages that are not HtmlPage2.
 */
package com.welmerex.gaea.client.core.event;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.util.LogUtil;

final class OpenPageRunnable implements Runnable {
    final WindowManager2 manager;

    final HtmlPage page;

    final OpenDataRequest pageRequest;

    final WindowManager2 parentManager;

    final Context context;

    final long startTime;

    OpenPageRunnable(WindowManager2 manager, HtmlPage page, OpenDataRequest pageRequest,
            WindowManager2 parentManager, Context context, long startTime) {
        this.manager = manager;
        this.page = page;
        this.pageRequest = pageRequest;
        this.parentManager = parentManager;
        this.context = context;
        this.startTime = startTime;
    }

    public void run() {
        manager.dismissPage(page, pageRequest.eventType);
        // The window is set before onLoad2 and onStart2, so those callbacks already find
        // parentManager in page.window.
        page.window = parentManager;
        page.onLoad2();
        page.onStart2(1, false);
        // This is the entry below the top: with topIndex 3 and five pages, index 2 is refreshed;
        // with topIndex 0 the index is -1 and the bounds check skips it.
        int index3 = manager.topIndex - 1;
        if (index3 >= 0 && index3 < manager.pageStack.size()) {
            HtmlPage beiggaingPage = (HtmlPage) manager.pageStack.get(index3);
            beiggaingPage.refreshElements();
        }
        page.isDragging = false;
        // For HtmlPage2 the left, right and main sub-pages are tried in that order; the first with
        // a non-null targetClass is started as an activity and the rest are ignored.
        if (page instanceof HtmlPage2) {
            if (page.leftPage != null && page.leftPage.targetClass != null) {
                // The static activity is cleared before the new activity starts. The cast below
                // requires context to be an Activity, and overridePendingTransition(0, 0) turns
                // off the launch animation.
                WindowManager2.activity = null;
                ActivityHelper.startPageActivity(context, pageRequest.eventType, manager.topIndex, page.leftPage.targetClass);
                ((Activity) context).overridePendingTransition(0, 0);
            } else if (page.rightPage != null && page.rightPage.targetClass != null) {
                WindowManager2.activity = null;
                ActivityHelper.startPageActivity(context, pageRequest.eventType, manager.topIndex, page.rightPage.targetClass);
                ((Activity) context).overridePendingTransition(0, 0);
            } else if (page.mainPage != null && page.mainPage.targetClass != null) {
                WindowManager2.activity = null;
                ActivityHelper.startPageActivity(context, pageRequest.eventType, manager.topIndex, page.mainPage.targetClass);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                // In-place switch: the switch options are installed on the page's canvas for this
                // one switchPage call only and reset to null right after it.
                CanvasOptions opts = new CanvasOptions();
                opts.alpha = 1;
                opts.rotation = 0;
                GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(opts);
                NavigationEvent e = new NavigationEvent();
                e.rect = null;
                e.page = page;
                e.animated = false;
                e.switchType = 0;
                GaeaManager.getInstance().switchPage(e);
                GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(null);
                page.zoomLevel = 0;
                for (int index = 0; index < manager.pageStack.size(); index++) {
                    HtmlPage htmlPage = (HtmlPage) manager.pageStack.get(index);
                    htmlPage.zoomLevel = 0;
                }
            }
        } else {
            if (page.targetClass != null) {
                WindowManager2.activity = null;
                ActivityHelper.startPageActivity(context, pageRequest.eventType, manager.topIndex, page.targetClass);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                CanvasOptions opts = new CanvasOptions();
                opts.alpha = 1;
                opts.rotation = 0;
                GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(
                        opts);
                NavigationEvent e = new NavigationEvent();
                e.rect = null;
                e.page = page;
                e.animated = false;
                e.switchType = 0;
                GaeaManager.getInstance().switchPage(e);
                GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(
                        null);
                page.zoomLevel = 0;
                for (int index = 0; index < manager.pageStack.size(); index++) {
                    HtmlPage htmlPage = (HtmlPage) manager.pageStack.get(index);
                    htmlPage.zoomLevel = 0;
                }
            }
            // Example: startTime 1000 and endTime 1250 log time=250ms.
            long endTime = System.currentTimeMillis();
            LogUtil.writeOpenPageLog("openPage----use time---==page title="
                    + page.title + " time=" + (endTime - startTime) + "ms");
        }
    }
}
