/*
 * Tears down a BrowserPageView's webView: it detaches the webView from the app's main view, clears
 * its children and drawing cache, destroys it and nulls the field, so a second run does nothing.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

final class MapViewDestroyTask implements Runnable
{

    final BrowserPageView view;

    MapViewDestroyTask( final BrowserPageView view )
    {
        this.view = view;
    }

    public void run()
    {
        if (this.view.webView != null)
        {
            GaeaManager.getInstance().mainView.removeView(this.view.webView);
            this.view.webView.removeAllViews();
            this.view.webView.destroyDrawingCache();
            this.view.webView.destroy();
            this.view.webView = null;
        }
    }
}
