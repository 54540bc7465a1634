/*
 * Stand-in for the AMap SDK's place search: it answers from the stand-in place table
 * (standin.PlaceTable), matching the query's keyword and kind in its area (a city name or area
 * code). No network is used.
 */
package com.amap.mapapi.poisearch;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import standin.PlaceTable;

public class PoiSearch {

	/** What to look for: a keyword, a kind of place (PoiTypeDef) and an area. */
	public static class Query {
		final String keyword;
		final String type;
		final String area;

		public Query(String keyword, String type, String area) {
			this.keyword = keyword;
			this.type = type;
			this.area = area;
		}
	}

	private final Query query;
	private int pageSize = 10;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setPageSize(int pageSize) {
		if (pageSize > 0) {
			this.pageSize = pageSize;
		}
	}

	/** Null when nothing matches; an empty keyword is refused with an AMapException. */
	public PoiPagedResult searchPOI() throws AMapException {
		if (query == null || query.keyword == null || query.keyword.trim().length() == 0) {
			throw new AMapException("empty keyword");
		}
		List<PoiItem> items = new ArrayList<PoiItem>();
		for (PlaceTable.Place place : PlaceTable.search(query.keyword, query.area)) {
			if (query.type == null || query.type.length() == 0 || place.kind.contains(query.type)) {
				items.add(new PoiItem(new GeoPoint((int) (place.latitude * 1e6), (int) (place.longitude * 1e6)),
						place.name, place.address, place.kind));
			}
		}
		return items.isEmpty() ? null : new PoiPagedResult(items, pageSize);
	}
}
