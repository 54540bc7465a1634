package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * A tap on the writing area closes the slider and the palette.
 */
final class HandwritingClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	HandwritingClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.hideControls();
	}
}
