package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * An animated picture that the page stops when it is left and plays again when it is shown.
 */
public class AnimatedImage extends AnimatableElement {

	public boolean running;

	public AnimatedImage(DomNode node) {
		super(node);
	}

	@Override
	public void startAnimation() {
		super.startAnimation();
		running = gifDecoder != null;
	}

	public void stop() {
		stopAnimation();
		running = false;
	}
}
