/*
 * Runnable that calls refreshView on the BrowserPageView it was built with each time it runs.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefreshTask2 implements Runnable
{
    final BrowserPageView view;

    ViewRefreshTask2( final BrowserPageView view )
    {
        this.view = view;
    }

    public void run()
    {
        this.view.refreshView();
    }
}
