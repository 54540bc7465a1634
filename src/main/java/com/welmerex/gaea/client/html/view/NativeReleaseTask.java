package com.welmerex.gaea.client.html.view;

/**
 * Runs on the main thread after a native component was released: the view is laid out without
 * it and the page repainted.
 */
final class NativeReleaseTask implements Runnable {

	final NativeComponentView owner;

	NativeReleaseTask(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.nativeShown = false;
		owner.repaint();
	}
}
