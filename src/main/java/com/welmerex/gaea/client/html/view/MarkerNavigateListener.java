package com.welmerex.gaea.client.html.view;

import android.view.View;

import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * The navigation button of the first marker's popup: starts directions to that marker.
 */
final class MarkerNavigateListener implements View.OnClickListener {
    final OverlayPopupUpdater owner;
    final MapMarkerInfo markerInfo;

    MarkerNavigateListener(OverlayPopupUpdater updater, MapMarkerInfo markerInfo) {
        super();
        this.owner = updater;
        this.markerInfo = markerInfo;
    }

    @Override
    public void onClick(View v) {
        this.owner.owner.navigateToMarker(this.markerInfo.id);
    }
}
