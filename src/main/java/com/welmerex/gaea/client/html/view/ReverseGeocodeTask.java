package com.welmerex.gaea.client.html.view;

import android.location.Address;

import com.amap.mapapi.geocoder.Geocoder;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.List;

/**
 * Finds the place nearest to a position given as "latitude,longitude" (the order of the view's
 * centre attribute) and hands it to the close callback as a mark with code 0, like GeocodeTask. A
 * position that does not parse, nothing near, or a failed lookup gives null and -1. The callback
 * runs through StringUtil.mainHandler.
 */
final class ReverseGeocodeTask implements Runnable
{
    final GaodeMapView owner;
    final Geocoder geocoder;
    final String city;
    final String position;

    ReverseGeocodeTask(final GaodeMapView owner, final Geocoder geocoder, final String city, final String position)
    {
        this.owner = owner;
        this.geocoder = geocoder;
        this.city = city;
        this.position = position;
    }

    public void run()
    {
        JSMapMark mark = null;
        try
        {
            String[] coords = this.position.split(",");
            if (coords.length == 2)
            {
                double latitude = Double.parseDouble(coords[0].trim());
                double longitude = Double.parseDouble(coords[1].trim());
                final List addresses = this.geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0)
                {
                    final Address address = (Address) addresses.get(0);
                    final MapMarkerInfo markInfo = new MapMarkerInfo();
                    markInfo.latitude = latitude;
                    markInfo.longitude = longitude;
                    markInfo.title = address.getFeatureName();
                    markInfo.address = address.getAddressLine(0);
                    markInfo.city = address.getLocality() != null ? address.getLocality() : this.city;
                    mark = new JSMapMark();
                    mark.setMarkInfo(markInfo);
                }
            }
        }
        catch (Exception e)
        {
            mark = null;
        }
        final JSMapMark result = mark;
        StringUtil.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (owner.closeCallback != null)
                {
                    owner.getHtmlPage().jsEngine.callJSFunction(owner.closeCallback,
                            new Object[] { result, Integer.valueOf(result != null ? 0 : -1) });
                }
            }
        });
    }
}
