package be.mirenia.swiftp;

import android.content.DialogInterface;

/**
 * Cancel in the dialog that asks whether to close the running server: the server and the screen
 * stay.
 */
final class CancelCloseListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	CancelCloseListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
