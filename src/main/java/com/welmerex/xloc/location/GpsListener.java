package com.welmerex.xloc.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** GPS定位监听器：收到第一个位置就停止定位并回调结果 */
final class GpsListener implements LocationListener
{
    final GpsLocator owner;

    GpsListener(GpsLocator owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (location == null)
        {
            return;
        }
        this.owner.lastLocation = location;
        this.owner.stopUpdates();
        this.owner.deliverResult();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
