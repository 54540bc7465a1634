package com.welmerex.gaea.client.html.view;

/**
 * When posted, refreshes the BrowserPageView given at construction. Each run calls refreshView
 * again.
 */
final class ViewRefreshTask2 implements Runnable
{
    final BrowserPageView view;

    ViewRefreshTask2( final BrowserPageView view0 )
    {
        this.view = view0;
    }

    public void run()
    {
        this.view.refreshView();
    }
}
