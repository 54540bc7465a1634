/*
 * Shows the map's info popup for the first marker. It selects index 0, fills the popup's title and
 * description from that marker, and sets the navigation button's background and click listener. It
 * then re-anchors the popup at the first overlay item's point. The first entries of overlayItems
 * and markers must describe the same marker.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

final class OverlayPopupUpdater implements Runnable {
    final GaodeMapView owner;

    OverlayPopupUpdater(GaodeMapView mapView) {
        super();
        this.owner = mapView;
    }

    @Override
    public void run() {
        this.owner.selectedIndex = 0;
        // Both lists are read at index 0 to match selectedIndex; an empty list throws
        // IndexOutOfBoundsException here.
        GeoPoint localGeoPoint = this.owner.overlayItems.get(0).getPoint();
        MapMarkerInfo markerInfo = this.owner.markers.get(0);
        this.owner.popView.setVisibility(View.VISIBLE);
        this.owner.popTitle.setText(markerInfo.title);
        this.owner.popDescription.setText(markerInfo.description);
        // With no nav icon, the bundled arrow drawable is used. If a custom icon fails to load or
        // is null, the button keeps its current background.
        if ((markerInfo.navIcon == null) || (markerInfo.navIcon.length() <= 0)) {
            this.owner.navButton.setBackgroundResource(StringUtil.getResourceId(GaeaManager.appContext, "R.drawable.exmobi_map_arrow"));
        } else {
            try {
                String filePath = FileUtil.resolvePath(markerInfo.navIcon);
                Drawable drawable = FileUtil.loadDrawable(filePath, GaeaManager.appContext);
                if (drawable != null) {
                    this.owner.navButton.setBackgroundDrawable(drawable);
                }
            } catch (Exception localException) {
            }
        }
        // The listener receives this updater and the marker, so a click acts on the marker shown.
        this.owner.navButton.setOnClickListener(new MarkerNavigateListener(this, markerInfo));
        // Positions the popup at the GeoPoint with wrap-content width and height.
        this.owner.mapView.updateViewLayout(this.owner.popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, localGeoPoint, 0));
    }
}
