package be.mirenia.swiftp;

import android.content.Intent;
import android.view.View;

/**
 * The settings image of the server screen's title bar: opens the settings, as the menu does.
 */
final class SettingsClickListener implements View.OnClickListener {
	final MainActivity activity;

	SettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}
}
