/*
 * Timer task whose every run posts a ResetStateTask wrapping itself to StringUtil.handler, so the
 * reset runs through that handler instead of inline.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.StringUtil;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask
{
	final DomTree view;
	
	RefreshTimerTask(DomTree this_)
	{
		view = this_;
	}
	
    @Override
    public void run() 
    {
        StringUtil.handler.post(new ResetStateTask(this));
    }
}
