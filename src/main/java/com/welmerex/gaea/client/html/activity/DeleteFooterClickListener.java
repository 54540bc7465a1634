package com.welmerex.gaea.client.html.activity;

import android.view.View;

/**
 * The footer's delete button: wipes what has been written.
 */
final class DeleteFooterClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	DeleteFooterClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.hideControls();
		HandwritingHelper.of(owner).clear();
	}
}
