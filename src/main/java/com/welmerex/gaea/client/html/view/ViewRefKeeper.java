/*
 * Carries a single BrowserPageView reference that cannot be reassigned after construction.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefKeeper
{
    final BrowserPageView view;

    ViewRefKeeper( final BrowserPageView view )
    {
        this.view = view;
    }
}
