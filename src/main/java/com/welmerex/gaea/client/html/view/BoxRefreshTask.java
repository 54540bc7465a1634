/*
 * Wraps a TabbarView so that running this task calls its refreshView; the refresh can then be
 * passed anywhere a Runnable is accepted.
 */
package com.welmerex.gaea.client.html.view;

final class BoxRefreshTask implements Runnable
{
    final TabbarView host;

    BoxRefreshTask( final TabbarView host )
    {
        this.host = host;
    }

    public void run()
    {
        this.host.refreshView();
    }
}
