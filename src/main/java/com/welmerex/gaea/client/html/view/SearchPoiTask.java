/*
 * Looks up a single POI for a keyword in an area and reports through StringUtil.mainHandler. The
 * first hit goes to PoiSearchResultTask as a JSAddrInfo, no hit posts PoiSearchEmptyTask, and an
 * AMapException posts PoiSearchErrorTask.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.amap.mapapi.poisearch.PoiSearch.Query;
import com.amap.mapapi.poisearch.PoiTypeDef;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.List;

final class SearchPoiTask implements Runnable
{
    final GaodeMapView owner;
    final String keyword;
    final String area;
    final String city;
    SearchPoiTask( final GaodeMapView  owner, final String keyword, final String area, final String city)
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
             final PoiSearch poiSearch = new PoiSearch(GaeaManager.appContext, new Query(this.keyword,
                         PoiTypeDef.All, this.area));
             // A page size of 1 makes page 1 hold at most one item, which is all this task reads.
             poiSearch.setPageSize(1);
             final PoiPagedResult pagedResult = poiSearch.searchPOI();
         
             if (pagedResult != null)
             {
                 final List page = pagedResult.getPage(1);
         
                 // A non-null result with an empty page posts the empty task, as a null result
                 // does.
                 if (page != null && page.size() > 0)
                 {
                     final PoiItem poiItem = (PoiItem) page.get(0);
                     final JSAddrInfo addrInfo = new JSAddrInfo();
                     // Coordinates become decimal-degree text, e.g. a longitudeE6 of 120500000
                     // gives 120.5.
                     addrInfo.latitude = 0 + poiItem.getPoint().getLatitudeE6() / 1e6 + "";
                     addrInfo.longitude = 0 + poiItem.getPoint().getLongitudeE6() / 1e6 + "";
                     // name is the search keyword rather than the POI's title, and address is the
                     // POI's type description.
                     addrInfo.name = this.keyword;
                     addrInfo.address = poiItem.getTypeDes();
                     addrInfo.city = this.city;
                      StringUtil.mainHandler.post( new PoiSearchResultTask(this, addrInfo));
                 }
                 else
                 {
                      StringUtil.mainHandler.post( new PoiSearchEmptyTask(this));
                 }
             }
             else
             {
                  StringUtil.mainHandler.post( new PoiSearchEmptyTask(this));
             }
         }
         catch (AMapException e)
         {
             // Only AMapException is caught; any other exception leaves run without posting
             // anything.
             StringUtil.mainHandler.post( new PoiSearchErrorTask(this));
          }
    }
}
