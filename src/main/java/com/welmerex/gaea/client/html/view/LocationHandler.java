/*
 * Handler that, on every message, copies the position from the owner's my-location overlay into
 * owner.currentLocation as degrees. For message 1002 it also pans the map to that point. Nothing
 * happens while the overlay is null.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.amap.mapapi.core.GeoPoint;

final class LocationHandler extends Handler {
    final GaodeMapView owner;

    LocationHandler(GaodeMapView mapView) {
        super();
        this.owner = mapView;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.owner.myLocationOverlay != null) {
            GeoPoint localGeoPoint = this.owner.myLocationOverlay.getMyLocation();
            this.owner.currentLocation = new Location("");
            // GeoPoint holds microdegrees, so dividing by 1,000,000 gives degrees, e.g. 39915000
            // becomes 39.915; the same variable is reused below for longitude.
            double localLatitude = localGeoPoint.getLatitudeE6() * 1.0 / 1000000;
            this.owner.currentLocation.setLatitude(localLatitude);
            localLatitude = localGeoPoint.getLongitudeE6() * 1.0 / 1000000;
            this.owner.currentLocation.setLongitude(localLatitude);
            // The map animates for 1002 only when a controller exists and the owner is not paused;
            // other codes just refresh currentLocation.
            if ((message.what == 1002) && (this.owner.controller != null) && (!this.owner.isPaused())) {
                this.owner.controller.animateTo(localGeoPoint);
            }
        }
    }
}
