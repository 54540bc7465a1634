package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's OK: the handwriting is accepted and goes back to the page that asked for it.
 */
final class TaskbarOkClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	TaskbarOkClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.setResult(Activity.RESULT_OK, owner.getIntent());
		owner.finish();
	}
}
