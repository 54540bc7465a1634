/*
 * Holds a final reference to one BrowserPageView, set once in the constructor.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefCarrier
{
    final BrowserPageView view;

    ViewRefCarrier( final BrowserPageView view )
    {
        this.view = view;
    }
}
