package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ViewStyleSizes;

/**
 * The title bar's second pen button: drawing lines, in lineMode.
 */
final class HandWrite2ClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	HandWrite2ClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		HandwritingHelper.of(owner).selectMode(ViewStyleSizes.lineMode);
	}
}
