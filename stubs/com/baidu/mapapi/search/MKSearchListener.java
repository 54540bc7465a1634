/*
 * Stand-in for the Baidu map SDK's search listener: MKSearch hands each result to it on the main
 * thread. A subclass overrides the results it waits for.
 */
package com.baidu.mapapi.search;

public abstract class MKSearchListener {

	/** A geocoding result; error is 0 when found, else result is null. */
	public void onGetAddrResult(MKAddrInfo result, int error) {
	}

	/** A place search result of MKSearch.TYPE_POI_LIST; error is 0 when found, else result is null. */
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
	}

	public void onGetBusDetailResult(MKBusLineResult result, int error) {
	}

	public void onGetPoiDetailSearchResult(int type, int error) {
	}

	public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
	}

	public void onGetSuggestionResult(MKSuggestionResult result, int error) {
	}
}
