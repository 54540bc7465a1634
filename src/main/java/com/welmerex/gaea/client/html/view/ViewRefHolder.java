/*
 * Keeps one BrowserPageView in a final field assigned by the constructor.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefHolder
{
    final BrowserPageView view;

    ViewRefHolder( final BrowserPageView view )
    {
        this.view = view;
    }
}
