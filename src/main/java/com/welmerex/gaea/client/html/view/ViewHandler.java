/*
 * Handler that, for any message, repaints its DomTree while the tree has a container and its page
 * exists and is loaded; in every other case it cancels the tree's refresh instead.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.HtmlPage;

final class ViewHandler extends Handler
{    
	final DomTree view;
	
    ViewHandler(DomTree this_)
    {
        view = this_;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
    	HtmlPage page = view.getPage();
        if(view.container != null && page != null && page.isLoaded)
        {
        	view.repaint();
        }
        else
        {
        	view.cancelRefresh();
        }
    }
}
