package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's colour button: shows the palette, or hides it when it is shown.
 */
final class ColorFooterClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	ColorFooterClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		boolean shown = owner.colorLayout.getVisibility() == View.VISIBLE;
		owner.hideControls();
		if (!shown) {
			owner.colorLayout.setVisibility(View.VISIBLE);
		}
	}
}
