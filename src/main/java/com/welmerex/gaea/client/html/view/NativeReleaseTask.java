package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runs on the main thread after a native component was released: its view is taken off the
 * screen and the page repainted without it.
 */
final class NativeReleaseTask implements Runnable {

	final NativeComponentView owner;

	NativeReleaseTask(NativeComponentView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		View view = owner.nativeView;
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		owner.nativeView = null;
		owner.repaint();
	}
}
