package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ViewStyleSizes;

/**
 * The title bar's first pen button: writing, in writeMode.
 */
final class HandWriteClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	HandWriteClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		HandwritingHelper.of(owner).selectMode(ViewStyleSizes.writeMode);
	}
}
