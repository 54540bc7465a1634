package be.mirenia.swiftp;

import android.view.View;

/**
 * The back image of the settings' title bar: leaves without saving.
 */
final class SettingsBackClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingsBackClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
