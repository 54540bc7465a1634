/*
 * Runnable that reacts to a move of a vertical position from startY to endY. A decrease while the
 * screen is editing marks a pending reset and dispatches a FlingEvent2 with the input's bounds,
 * element type and keyboard state. An increase outside full-screen mode, to a value other than
 * ScreenView.fullHeight, switches the page again. In full-screen mode, the page is also switched
 * again whenever the keyboard is not shown.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.FlingEvent2;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class ScrollStateTask implements Runnable {
    final ScreenView screen;
    final int startY;
    final int endY;
    ScrollStateTask(ScreenView screen, int startY, int endY) {
        this.screen = screen;
        this.startY = startY;
        this.endY = endY;
    }
    @Override
    public void run() {
        int beginY = startY;
        int nowY = endY;
        // Both position checks need a positive start. For example, 800 to 500 while editing
        // dispatches the event, while 0 to 500 triggers neither check.
        if (beginY > 0 && beginY > nowY && screen.editing) {
            screen.pendingReset = true;
            FlingEvent2 flingEvent2 = new FlingEvent2();
            flingEvent2.x = screen.inputPosition.x;
            flingEvent2.y = screen.inputPosition.y;
            flingEvent2.width = screen.inputPosition.width;
            flingEvent2.height = screen.inputPosition.height;
            flingEvent2.endY = endY;
            flingEvent2.startY = startY;
            flingEvent2.elementType = screen.elementType;
            flingEvent2.keyboardOpen = screen.softKeyboardOpen;
            EventDispatcher eventDispatcher = EventDispatcher
                    .getInstance();
            eventDispatcher.dispatch((short) 0, flingEvent2,
                    GaeaManager.appContext);
        }
        // The second and third checks exclude each other through fullScreen, but the first can
        // fire together with the third in one run.
        if (beginY > 0 && beginY < nowY
                && !AppConfig.getInstance().fullScreen && nowY != ScreenView.fullHeight) {
            NavigationEvent naviEvent = new NavigationEvent();
            naviEvent.target = null;
            GaeaManager.getInstance().switchPage(naviEvent);
        }
        // This check ignores both positions.
        if (AppConfig.getInstance().fullScreen
                && !GaeaManager.keyboardShown) {
            NavigationEvent naviEvent = new NavigationEvent();
            naviEvent.target = null;
            GaeaManager.getInstance().switchPage(naviEvent);
        }
    }
}
