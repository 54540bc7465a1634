package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * The popup's navigation button: starts directions to the marker.
 */
final class NavButtonClickListener implements View.OnClickListener {
    final GaodeMapView owner;
    final MapMarkerInfo markerInfo;

    NavButtonClickListener(GaodeMapView mapView, MapMarkerInfo markerInfo) {
        super();
        this.owner = mapView;
        this.markerInfo = markerInfo;
    }

    @Override
    public void onClick(View v) {
        this.owner.navigateToMarker(this.markerInfo.id);
    }
}
