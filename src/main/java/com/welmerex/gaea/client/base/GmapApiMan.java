package com.welmerex.gaea.client.base;

import com.baidu.mapapi.BMapManager;

/**
 * The application (the manifest names it; ClientApplication keeps its context). It keeps the one
 * BMapManager that every Baidu map page shares (GMapActivity creates it on first use) and the map
 * key it is started with; a map page's style may replace the key.
 */
public class GmapApiMan extends ClientApplication
{
	public static String mapKey = "";

	public BMapManager mapManager = null;

	@Override
	public void onTerminate()
	{
		this.mapManager = null;
		super.onTerminate();
	}
}
