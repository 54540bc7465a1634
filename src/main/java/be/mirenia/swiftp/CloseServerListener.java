package be.mirenia.swiftp;

import android.content.DialogInterface;

/**
 * OK in the dialog that asks whether to close the running server: stops it and leaves.
 */
final class CloseServerListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CloseServerListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.stopFtpService();
		activity.finish();
	}
}
