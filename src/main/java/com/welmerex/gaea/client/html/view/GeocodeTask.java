/*
 * Geocodes a city and keyword with the AMap Geocoder and reports each outcome by posting a task to
 * StringUtil.mainHandler. The first of up to three matches becomes a MapMarkerInfo. That marker is
 * stored in the owning GaodeMapView's markers and wrapped in a JSMapMark for MapMarkClickTask. No
 * match posts MapMarkNoneCallback, and any exception posts MapMarkResetCallback.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Address;

import com.amap.mapapi.geocoder.Geocoder;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.List;

final class GeocodeTask implements Runnable
{
    final GaodeMapView owner;
    final Geocoder geocoder;
    final String city;
    final String keyword;
    GeocodeTask( final GaodeMapView owner, final Geocoder geocoder, final String city, final String keyword)
    {
        this.owner = owner;
        this.geocoder = geocoder;
        this.city = city;
        this.keyword = keyword;
    }
    public void run()
    {
       
             try
             {
                   // City and keyword are joined with no separator, e.g. Shanghai and Station
                   // query ShanghaiStation; at most three results are requested and only the first
                   // is used.
                   final List addresses = this.geocoder.getFromLocationName(this.city + this.keyword, 3);
                 
                     if (addresses != null && addresses.size() > 0)
                     {
                         final Address address = (Address) addresses.get(0);
                         final MapMarkerInfo markInfo = new MapMarkerInfo();
                         markInfo.longitude = address.getLongitude();
                         markInfo.latitude = address.getLatitude();
                         markInfo.city = this.city;
                         markInfo.keyword = this.keyword;
                         markInfo.title = address.getFeatureName();
                         // With a null markers list, nothing is posted for a found address, so no
                         // callback runs.
                         if (this.owner.markers != null)
                         {
                             // A marker is stored only when neither coordinate equals -1.0, but
                             // the click task is posted either way.
                             if (markInfo.latitude != -1.0D && markInfo.longitude != -1.0D)
                             {
                                 this.owner.markers.add(markInfo);
                             }
         
                             final JSMapMark tempmark = new JSMapMark();
                             tempmark.setMarkInfo(markInfo);
                              StringUtil.mainHandler.post( new MapMarkClickTask(this,tempmark));
                         }
                     }
                     else
                     {
                          StringUtil.mainHandler.post( new MapMarkNoneCallback(this));
                     }
                
                
             }
             catch (Exception e)
             {
                  StringUtil.mainHandler.post( new MapMarkResetCallback(this));
             }
      
    }
}
