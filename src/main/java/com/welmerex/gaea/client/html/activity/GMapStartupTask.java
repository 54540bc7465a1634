package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Posted by GMapActivity a second after it is created: lets page events through again and, unless it
 * is closing, repaints the page over the map.
 */
final class GMapStartupTask implements Runnable
{
	final GMapActivity owner;

	GMapStartupTask(GMapActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void run()
	{
		HtmlPage.eventsBlocked = false;
		if (!this.owner.isFinishing())
		{
			GaeaManager.getInstance().refreshCurrent();
		}
	}
}
