/*
 * When run, asks the owner's Baidu map view for its current map image; no bitmap is returned here.
 */
package com.welmerex.gaea.client.html.view;

final class MapSnapshotRunnable implements Runnable {
    final BaiduMapView owner;

    MapSnapshotRunnable(BaiduMapView baiduMapView) {
        this.owner = baiduMapView;
    }

    @Override
    public void run() {
        this.owner.mapView.getCurrentMap();
    }
}
