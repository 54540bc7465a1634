package be.mirenia.swiftp;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * The Wi-Fi state image: opens the system's Wi-Fi settings, where Wi-Fi is turned on or a
 * network chosen.
 */
final class WifiImageClickListener implements View.OnClickListener {
	final MainActivity activity;

	WifiImageClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
