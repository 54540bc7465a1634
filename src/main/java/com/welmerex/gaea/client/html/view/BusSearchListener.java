/*
 * Receives Baidu map search callbacks for a BaiduMapView. Each of the four overridden handlers has
 * an empty body, so bus-line, POI-detail, share-URL and suggestion results are ignored.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;

final class BusSearchListener extends MKSearchListener {
    final BaiduMapView owner;
    final String key;
    final String value;

    /**
     * The constructor only records the owning view and the key and value pair; no handler below
     * reads them.
     */
    BusSearchListener(BaiduMapView baiduMapView, String key, String value) {
        this.owner = baiduMapView;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int iError) {
    }

    @Override
    public void onGetPoiDetailSearchResult(int type, int iError) {
    }

    @Override
    public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
    }
}
