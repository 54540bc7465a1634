/*
 * Switches to a page in place when run. It runs the same dismiss, window and lifecycle steps as
 * the page-open runnable, then resets and refreshes the page below the top. It then switches the
 * canvas to the page without animation and resets every stacked page's zoom. When the page below
 * requires login and this page has a custom rect, a second switch is posted for later.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;

final class SwitchPageRunnable implements Runnable {
    final WindowManager2 manager;

    final HtmlPage page;

    final OpenPageRequest pageRequest;

    final WindowManager2 parentManager;

    SwitchPageRunnable(WindowManager2 manager, HtmlPage page,
            OpenPageRequest pageRequest, WindowManager2 parentManager) {
        this.manager = manager;
        this.page = page;
        this.pageRequest = pageRequest;
        this.parentManager = parentManager;
    }

    public void run() {
        manager.dismissPage(page, pageRequest.eventType);
        page.window = parentManager;
        page.onLoad2();
        page.onStart2(1, false);
        int index3 = manager.topIndex - 1;
        if (index3 >= 0 && index3 < manager.pageStack.size()) {
            HtmlPage beiggaingPage = (HtmlPage) manager.pageStack.get(index3);
            beiggaingPage.zoomLevel = 0;
            beiggaingPage.refreshElements();
        }
        page.isDragging = false;
        CanvasOptions options = new CanvasOptions();
        options.alpha = 1;
        options.rotation = 0;
        GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(options);
        NavigationEvent nvevt = new NavigationEvent();
        // Unlike the sibling runnables, which set rect to null, this copies the canvas options'
        // clipRect into the event's rect, so rect must already exist after construction.
        nvevt.rect.copyFrom(options.clipRect);
        nvevt.page = page;
        nvevt.animated = false;
        nvevt.switchType = 0;
        GaeaManager.getInstance().switchPage(nvevt);
        GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(null);
        page.zoomLevel = 0;
        // Rereads topIndex but indexes with the earlier index3; both must still be in range before
        // the page below is checked, and the extra switch runs later on StringUtil.handler, not
        // now.
        if (manager.topIndex - 1 < 0
                || manager.pageStack.size() <= index3) {
        }else{
            HtmlPage top2HtmlPage = (HtmlPage) manager.pageStack.get(index3);
            if (top2HtmlPage != null && top2HtmlPage.requiresLogin
                    && page.hasCustomRect) {
                StringUtil.handler.post(new PageCallbackRunnable(this));
            }
        }
        for (int index = 0; index < manager.pageStack.size(); index++) {
            HtmlPage htmlPage = (HtmlPage) manager.pageStack.get(index);
            htmlPage.zoomLevel = 0;
        }
    }
}
