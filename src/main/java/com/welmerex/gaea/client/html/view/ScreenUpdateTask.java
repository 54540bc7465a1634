/*
 * Runnable that, when run, dispatches its stored DragEvent via EventDispatcher.dispatch(0, ...)
 * with the app context. The drag is therefore handled when the runnable executes, not when it is
 * built.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;

final class ScreenUpdateTask implements Runnable {
    final ScreenComponent owner;
    final DragEvent request;

    ScreenUpdateTask(ScreenComponent screenComponent, DragEvent dragRequest) {
        super();
        this.owner = screenComponent;
        this.request = dragRequest;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(0, this.request, GaeaManager.getAppContext());
    }
}
