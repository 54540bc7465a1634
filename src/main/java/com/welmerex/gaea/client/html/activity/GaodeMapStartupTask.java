package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.location.LocationManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GaodeMapView;

import java.util.Iterator;

/**
 * Posted by GaodeMapActivity a second after it is created: gives each map view of the page its
 * controller at the view's zoom, starts the location updates the views recentre on, lets page
 * events through again and repaints the page.
 */
final class GaodeMapStartupTask implements Runnable
{
	final GaodeMapActivity owner;

	GaodeMapStartupTask(GaodeMapActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void run()
	{
		if (this.owner.htmlPage != null)
		{
			startViews(this.owner.htmlPage.mainPage);
			startViews(this.owner.htmlPage.leftPage);
			startViews(this.owner.htmlPage.rightPage);
			startViews(this.owner.htmlPage);
		}
		HtmlPage.eventsBlocked = false;
		GaeaManager.getInstance().refreshCurrent();
	}

	private void startViews(HtmlPage page)
	{
		if (page == null || page.getActiveViews() == null)
		{
			return;
		}
		LocationManager manager = (LocationManager) this.owner.getSystemService(Context.LOCATION_SERVICE);
		Iterator it = page.getActiveViews().iterator();
		while (it.hasNext())
		{
			GaodeMapView view = (GaodeMapView) it.next();
			if (view == null || view.mapView == null)
			{
				continue;
			}
			view.controller = view.mapView.getController();
			view.controller.setZoom(view.zoomLevel);
			try
			{
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 10f, view);
			}
			catch (RuntimeException e)
			{
				// no network provider or no permission: the map keeps its own centre
			}
		}
	}
}
