/*
 * Runnable that sets the activity's selected-list text to what preloadImages returns for a fixed
 * index.
 */
package com.welmerex.gaea.client.html.activity;

final class SetTextRunnable implements Runnable {
	final ViewHolder owner;
	final int index;
	SetTextRunnable(ViewHolder owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	public void run() {
		owner.activity.selectedList.setText(owner.activity.preloadImages(index));
	}
}
