/*
 * Baidu map-view listener whose only non-empty handler stores the bitmap delivered to
 * onGetCurrentMap. POI clicks and the animation, load and move events are ignored.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;

final class MapSnapshotListener extends MKMapViewListener {
    final BaiduMapView owner;

    MapSnapshotListener(BaiduMapView baiduMapView) {
        this.owner = baiduMapView;
    }

    @Override
    public void onClickMapPoi(MapPoi mapPoiInfo) {
    }

    @Override
    public void onGetCurrentMap(Bitmap b) {
        // Only the latest bitmap is kept; each delivery replaces the previous one in the owner's
        // field.
        this.owner.cacheBitmap = b;
    }

    @Override
    public void onMapAnimationFinish() {
    }

    @Override
    public void onMapLoadFinish() {
    }

    @Override
    public void onMapMoveFinish() {
    }
}
