package be.mirenia.swiftp;

import android.view.View;

/**
 * The back image of the server screen's title bar: leaves as the back key does, asking first
 * while the server runs.
 */
final class BackClickListener implements View.OnClickListener {
	final MainActivity activity;

	BackClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.confirmExit();
	}
}
