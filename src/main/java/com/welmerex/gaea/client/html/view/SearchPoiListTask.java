/*
 * Runs an AMap POI search for a keyword in an area across all POI types and hands back page 1 of
 * the result as JSAddrInfo entries, posting tasks to StringUtil.mainHandler. A result posts
 * PoiListResultTask with the list when the owner's locationCallback is set. A null result posts
 * PoiListEmptyTask, and an AMapException posts PoiListErrorTask.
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

import java.util.ArrayList;
import java.util.List;

final class SearchPoiListTask implements Runnable
{
    final GaodeMapView owner;
    final String keyword;
    final String area;
    final String city;
    SearchPoiListTask( final GaodeMapView owner, final String keyword, final String area, final String city)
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
                final List addrList = new ArrayList();
                final List page = pagedResult.getPage(1);
                PoiItem poiItem;
                JSAddrInfo addrInfo;
        
                // A null or empty page still reaches the result task, with an empty list.
                if (page != null && page.size() > 0)
                {
                    for (int i = 0; i < page.size(); ++i)
                    {
                        poiItem = (PoiItem) page.get(i);
                        addrInfo = new JSAddrInfo();
                        // 0 + int / 1e6 evaluates to a double before + "" turns it into text, e.g.
                        // a latitudeE6 of 30500000 gives 30.5.
                        addrInfo.latitude = 0 + poiItem.getPoint().getLatitudeE6() / 1e6 + "";
                        addrInfo.longitude = 0 + poiItem.getPoint().getLongitudeE6() / 1e6 + "";
                        addrInfo.name = poiItem.getTitle();
                        // address holds the POI's type description, and city is the task's own
                        // city rather than a value from the result.
                        addrInfo.address = poiItem.getTypeDes();
                        addrInfo.city = this.city;
                        addrList.add(addrInfo);
                    }
                }
            // Without a locationCallback, a non-null result posts nothing.
            if (this.owner.locationCallback != null)
            {
                  StringUtil.mainHandler.post( new PoiListResultTask(this, addrList));
            }
             
            }
                else
                {
                    StringUtil.mainHandler.post( new PoiListEmptyTask(this));
                }
           
        }
        catch (AMapException e)
        {
            StringUtil.mainHandler.post(new PoiListErrorTask(this));
         }
        }
   
}
