/*
 * Stand-in for the AMap SDK's paged place search result: the places found, cut into pages of the
 * search's page size.
 */
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {

	private final List<PoiItem> items;
	private final int pageSize;

	PoiPagedResult(List<PoiItem> items, int pageSize) {
		this.items = items;
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return (items.size() + pageSize - 1) / pageSize;
	}

	/** The places of a page, counted from 1. */
	public List<PoiItem> getPage(int page) throws AMapException {
		if (page < 1 || page > Math.max(getPageCount(), 1)) {
			throw new AMapException("no page " + page);
		}
		int from = (page - 1) * pageSize;
		return new ArrayList<PoiItem>(items.subList(from, Math.min(from + pageSize, items.size())));
	}
}
