/*
 * Runnable that repaints the owning BlockView each time it runs.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefreshTask implements Runnable {
	final BlockView owner;
	
	ViewRefreshTask(BlockView owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.repaint();
	}
}
