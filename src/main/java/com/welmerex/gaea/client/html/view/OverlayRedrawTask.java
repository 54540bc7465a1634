/*
 * Runnable that, when run, marks the screen visible by calling setScreenVisible(true) on the
 * GaeaManager singleton.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

final class OverlayRedrawTask implements Runnable {
    final GaodeMapView owner;

    OverlayRedrawTask(GaodeMapView mapView) {
        super();
        this.owner = mapView;
    }

    @Override
    public void run() {
        GaeaManager.getInstance().setScreenVisible(true);
    }
}
