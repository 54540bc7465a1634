package be.mirenia.swiftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The server's STARTED, STOPPED and FAILEDTOSTART broadcasts: the server screen shows the new
 * state.
 */
final class FtpStateReceiver extends BroadcastReceiver {
	final MainActivity activity;

	FtpStateReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(MainActivity.TAG, "Server state: " + intent.getAction());
		activity.updateUi();
	}
}
