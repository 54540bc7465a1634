/*
 * Runnable that sends message code 1002 to the handler of the owning task's screen, so it is
 * handled on that handler's thread.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Message;

final class MessageSendTask implements Runnable {
	final PageLoadTask owner;
	
	MessageSendTask(PageLoadTask owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		Message msg = Message.obtain( owner.screen.getHandler(), 1002 ); 
		owner.screen.getHandler().sendMessage( msg );
	}
}
