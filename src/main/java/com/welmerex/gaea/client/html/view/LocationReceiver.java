/*
 * Receives Baidu location fixes for a BaiduMapView and writes them into the view's shared fields:
 * locationData, the location overlay, currentLocation and, unless the center is fixed, the map
 * position. After a non-null fix it unregisters the view's gestureListener, stops the location
 * client and clears the view's reference to it.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationReceiver implements BDLocationListener
{
    final BaiduMapView host;

    public LocationReceiver( final BaiduMapView host )
    {
        this.host = host;
    }

    public void onReceiveLocation( final BDLocation bdLocation )
    {
        // A null fix is ignored and leaves the client running, so a later call can still deliver a
        // position.
        if (bdLocation != null)
        {
            this.host.locationData.latitude = bdLocation.getLatitude();
            this.host.locationData.longitude = bdLocation.getLongitude();
            this.host.locationData.accuracy = bdLocation.getRadius();
            this.host.locationData.direction = bdLocation.getDerect();
            this.host.locationOverlay.setData(this.host.locationData);
            // currentLocation is rebuilt from each fix with an empty provider name, and only its
            // latitude and longitude are set.
            this.host.currentLocation = new Location("");
            this.host.currentLocation.setLatitude(this.host.locationData.latitude);
            this.host.currentLocation.setLongitude(this.host.locationData.longitude);
            if (!this.host.isFixedCenter())
            {
                // GeoPoint takes integer microdegrees, so a latitude of 30.5 times 1E6 gives
                // 30500000; the int cast drops any fraction.
                this.host.mapController.animateTo(new GeoPoint((int) (this.host.locationData.latitude * 1E6D),
                        (int) (this.host.locationData.longitude * 1E6D)));
                this.host.mapView.refresh();
            }

            // a single fix is enough, stop listening afterwards
            this.host.locationClient.unRegisterLocationListener(this.host.gestureListener);
            // The field is set to null after stop, so the view holds no client until it assigns a
            // new one.
            this.host.locationClient.stop();
            this.host.locationClient = null;
        }
    }

    /**
     * POI callbacks are ignored.
     */
    public void onReceivePoi( final BDLocation bdLocation )
    {

    }
}
