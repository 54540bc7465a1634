/*
 * Runs an AMap POI search for a keyword in an area and turns page 1 of the result into map markers
 * for the owning GaodeMapView. Each POI becomes a MapMarkerInfo added to owner.markers and a
 * JSMapMark in the list passed to MarksResultTask. Every outcome is posted through
 * StringUtil.mainHandler: MarksRefreshTask once when the page had items, MarksEmptyTask for a null
 * result and MarksErrorTask on AMapException.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.amap.mapapi.poisearch.PoiSearch.Query;
import com.amap.mapapi.poisearch.PoiTypeDef;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

final class SearchPoiMarksTask implements Runnable
{
    final GaodeMapView owner;
    final String keyword;
    final String area;
    final String city;
    SearchPoiMarksTask( final GaodeMapView owner, final String keyword, final String area, final String city)
    {
        this.owner = owner;
        this.keyword = keyword;
        this.area = area;
        this.city = city;
    }
    public void run()
    {
     
 try
{
    final PoiSearch poiSearch = new PoiSearch(GaeaManager.appContext, new Query(
                this.keyword, PoiTypeDef.All, this.area));
    final PoiPagedResult pagedResult = poiSearch.searchPOI();
    if (pagedResult != null)
    {
        final List markList = new ArrayList();
        final List page = pagedResult.getPage(1);
        PoiItem poiItem;
        MapMarkerInfo markInfo;
        JSMapMark mark;

        if (page != null && page.size() > 0)
        {
            for (int i = 0; i < page.size(); ++i)
            {
                poiItem = (PoiItem) page.get(i);
                markInfo = new MapMarkerInfo();
                // Microdegrees are divided by 1e6 into degrees as a double, e.g. 120500000 gives
                // 120.5.
                markInfo.longitude = poiItem.getPoint().getLongitudeE6() / 1e6;
                markInfo.latitude = poiItem.getPoint().getLatitudeE6() / 1e6;
                markInfo.city = this.city;
                markInfo.keyword = this.keyword;
                // title takes the POI's type description, not its title.
                markInfo.title = poiItem.getTypeDes();

                // Only markers whose coordinates both differ from -1.0 go into owner.markers, but
                // every one goes into markList.
                if (markInfo.latitude != -1.0D && markInfo.longitude != -1.0D)
                {
                    this.owner.markers.add(markInfo);
                }

                mark = new JSMapMark();
                mark.setMarkInfo(markInfo);
                markList.add(mark);
            }
         // Posted after the loop, once per search, and only when the page held items.
         StringUtil.mainHandler.post( new MarksRefreshTask(this));
        }

        // When markerCallback is set, the result task runs even for an empty page, with an empty
        // list.
        if (this.owner.markerCallback != null)
        {
             StringUtil.mainHandler.post( new MarksResultTask(this, markList));
        }
         
        
    }
             else
            {
                 StringUtil.mainHandler.post( new MarksEmptyTask(this));
            }
        
       
    }
catch (AMapException e)
{
    StringUtil.mainHandler.post( new MarksErrorTask(this));
 }
    }
    
}
