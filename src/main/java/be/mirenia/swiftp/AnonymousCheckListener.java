package be.mirenia.swiftp;

import android.widget.CompoundButton;

/**
 * The anonymous box of the settings: with anonymous access on, the account and password are
 * not asked for.
 */
final class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    AnonymousCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.anonymous = isChecked;
        activity.accountInput.setEnabled(!isChecked);
        activity.passwordInput.setEnabled(!isChecked);
    }
}
