package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dragging along the pen size slider sets the pen size from the finger's position.
 */
final class PaintSliderTouchListener implements View.OnTouchListener {
	final HandwritingActivity owner;

	PaintSliderTouchListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (v.getWidth() > 0) {
			HandwritingHelper.of(owner).setPenSize(event.getX() / v.getWidth());
		}
		return true;
	}
}
