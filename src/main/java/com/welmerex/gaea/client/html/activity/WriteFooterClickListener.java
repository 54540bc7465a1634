package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's pen button: shows the pen size slider, or hides it when it is shown.
 */
final class WriteFooterClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	WriteFooterClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		boolean shown = owner.paintSlider.getVisibility() == View.VISIBLE;
		owner.hideControls();
		if (!shown) {
			owner.paintSlider.setVisibility(View.VISIBLE);
		}
	}
}
