/*
 * Runnable that calls refreshMap on its owning map view when run.
 */
package com.welmerex.gaea.client.html.view;

final class OverlayInitTask implements Runnable {
    final GaodeMapView owner;

    OverlayInitTask(GaodeMapView mapView) {
        super();
        this.owner = mapView;
    }

    @Override
    public void run() {
        this.owner.refreshMap();
    }
}
