package be.mirenia.swiftp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.common.ActivityHelper;

public class SettingActivity extends Activity {
    EditText accountInput, passwordInput, portInput;
    CheckBox anonymousCheckBox;
    boolean anonymous;
    String username;
    String password;
    int port;
    SharedPreferences preferences;

    /**
     * Stops only the service; notifications are left as they are.
     */
    final void stopFtpService() {
        Context context = getApplicationContext();
        stopService(new Intent(context, FTPServerService.class));
    }
    /**
     * Reads the fields loaded in onCreate, so it must run after them.
     */
    private  void setupViews() {
        ImageView backImageView = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_header_left"));
        backImageView.setOnClickListener(new SettingsBackClickListener(this));

        ImageView saveSettingsImageview = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_header_right"));

        saveSettingsImageview
                .setOnClickListener(new SaveSettingsClickListener(this));

        accountInput = (EditText) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_input_account"));
        accountInput.setText(username);
        passwordInput = (EditText) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_input_password"));
        passwordInput.setText(password);
        portInput = (EditText) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_input_port"));
        portInput.setText(port + "");
        anonymousCheckBox = (CheckBox) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_checkbox_anonymous"));
        // The listener is attached before setChecked, so it also fires for the stored value
        // whenever that differs from the box's initial state.
        anonymousCheckBox.setOnCheckedChangeListener(new AnonymousCheckListener(this));
        anonymousCheckBox.setChecked(anonymous);
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityHelper.init(this);
        this.setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_setting"));
        preferences = FTPServerService.getSettings();
        // Defaults when nothing is stored: anonymous on, empty account and password, and port
        // 2121.
        anonymous = preferences.getBoolean("isAnonymous", true);
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        port = preferences.getInt("portNum", 2121);
        setupViews();
    }

}
