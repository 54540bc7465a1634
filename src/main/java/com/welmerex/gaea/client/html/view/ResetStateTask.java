/*
 * Resets the view reached through a RefreshTimerTask, but only when that view has a page and a
 * refresh is pending. The reset clears the refresh flags and the last refresh time, rereads the
 * configuration and goes back a page before redrawing.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.PageLink;

final class ResetStateTask implements Runnable
{
    final RefreshTimerTask host;

    ResetStateTask( final RefreshTimerTask host )
    {
        this.host = host;
    }

    public void run()
    {
        // refreshPending is cleared before the other steps, so a second queued run finds it false
        // and does nothing.
        if (this.host.view.getPage() != null && this.host.view.refreshPending)
        {
            this.host.view.stateReset = true;
            this.host.view.refreshPending = false;
            this.host.view.lastRefreshTime = -1L;
            this.host.view.readConfig();
            this.host.view.htmlContent = RefreshState.State_None;
            this.host.view.goBackPage();
            this.host.view.refreshView();
            // If needsRedraw is set, it is opened as a link of the current page.
            if (this.host.view.needsRedraw != null)
            {
                final PageLink link = new PageLink(this.host.view.needsRedraw,
                        (short) 1, this.host.view.getPage().pageId);
                this.host.view.getPage().handleUrl(link, null, false,
                        GaeaManager.getAppContext());
            }

        }
    }

}
