package be.mirenia.swiftp;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.util.StringUtil;

/**
 * The save image of the settings' title bar: keeps the port, account, password and anonymous
 * choice where the server reads them, and stops a running server, which still has the old ones;
 * the next start uses the new settings. A port that is no number from 1 to 65535 is refused.
 */
final class SaveSettingsClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SaveSettingsClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        int port;
        try {
            port = Integer.parseInt(activity.portInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (port < 1 || port > 65535) {
            Toast.makeText(activity, StringUtil.getResourceId(activity, "R.string.exmobi_res_msg_porterror"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        activity.port = port;
        activity.username = activity.accountInput.getText().toString().trim();
        activity.password = activity.passwordInput.getText().toString();
        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putBoolean("isAnonymous", activity.anonymous);
        editor.putString("username", activity.username);
        editor.putString("password", activity.password);
        editor.putInt("portNum", activity.port);
        editor.commit();
        if (FTPServerService.isRunning()) {
            activity.stopFtpService();
        }
        Toast.makeText(activity, StringUtil.getResourceId(activity, "R.string.exmobi_res_msg_savesuccess"),
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
