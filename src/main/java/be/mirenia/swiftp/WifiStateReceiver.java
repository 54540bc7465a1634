package be.mirenia.swiftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wi-Fi and connectivity changes: the server screen shows the new state (and stops the server
 * when Wi-Fi is gone).
 */
final class WifiStateReceiver extends BroadcastReceiver {
	final MainActivity activity;

	WifiStateReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateUi();
	}
}
