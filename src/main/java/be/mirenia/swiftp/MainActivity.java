package be.mirenia.swiftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.common.ActivityHelper;

import java.net.InetAddress;

public class MainActivity extends Activity {
	static String TAG = "ftp";

	private View startStopButton;

	private TextView ipAddressView;
	private TextView instructionView;
	private TextView instructionPreView;
	BroadcastReceiver wifiStateReceiver; 

	/**
	 * Built at field init, unlike wifiStateReceiver, which is created in onCreate; both are
	 * registered only while the activity is resumed.
	 */
	BroadcastReceiver ftpStateReceiver = new FtpStateReceiver(this);

	private ImageView wifiStateImage;
	
	Activity activity;

	/**
	 * Stops the server service and also clears every notification this app has posted, not just
	 * the server's.
	 */
	final void stopFtpService() {
		Context context = getApplicationContext();
		stopService(new Intent(context, FTPServerService.class));
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Warns the user with a toast if external storage is not available.
	 */
	final void warnIfStorageUnavailable() {
		String state = Environment.getExternalStorageState();
		// The storage state read above is only logged; StringUtil.isStorageAvailable decides
		// whether to warn.
		if (!StringUtil.isStorageAvailable()) {
			Log.v(TAG, "Warning due to storage state " + state);
			Toast toast = Toast.makeText(this, StringUtil.getResourceId(this, "R.string.exmobi_storage_warning"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * With the server running, the user must confirm in a dialog and its listeners take over;
	 * otherwise the service is stopped and the activity closes at once.
	 */
	final void confirmExit() {
		if (FTPServerService.isRunning() == true) {
			AlertDialog.Builder comfirmDialog = new AlertDialog.Builder(this);
			comfirmDialog.setMessage(StringUtil.getResourceId(this, "R.string.exmobi_ftp_closeserver"));
			comfirmDialog.setTitle(StringUtil.getResourceId(this, "R.string.exmobi_res_msg_ask"));
			comfirmDialog.setPositiveButton(StringUtil.getResourceId(this, "R.string.exmobi_ok"), new CloseServerListener(this));
			comfirmDialog.setNegativeButton(StringUtil.getResourceId(this, "R.string.exmobi_cancel"), new CancelCloseListener(this));
			AlertDialog dialog = comfirmDialog.create();
			dialog.show();
		} else {
			stopFtpService();
			finish();
		}
	}

	private void setTextById(int id, String value) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(value);
	}

	/**
	 * Updates the UI elements based on the status of the FTP server.
	 */
	public void updateUi() {
		Log.v(TAG, "Updating UI");

		// Uses the activity field, so this method must not run before onCreate assigns it.
		WifiManager mgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		mgr.getWifiState();
		WifiInfo wifiInfo = mgr.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
		}
		boolean wifiReady = FTPServerService.isWifiEnabled();
		// The SSID shown may be null when no connection info is available.
		setTextById(StringUtil.getResourceId(this, "R.id.exmobi_wifi_state"), wifiReady ? ssid : getString(StringUtil.getResourceId(this, "R.string.exmobi_no_wifi_hint")));
		ImageView imageView = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_wifi_state_image"));
		imageView.setImageResource(wifiReady ? StringUtil.getResourceId(this, "R.drawable.exmobi_wifi_state4") : StringUtil.getResourceId(this, "R.drawable.exmobi_wifi_state0"));

		boolean running = FTPServerService.isRunning();
		InetAddress address = null;
		if (running) {
			Log.d(TAG, "updateUi: server is running");
			address = FTPServerService.getWifiIp();
			if (address != null) {
				String portString = ":" + FTPServerService.getPort();
				String urlString = "ftp://" + address.getHostAddress()
						+ (FTPServerService.getPort() == 21 ? "" : portString);
				ipAddressView.setText(urlString);
			} else {
				Context context = activity.getApplicationContext();
				context.stopService(new Intent(context, FTPServerService.class));
				ipAddressView.setText("");
			}
		}
		// The start/stop button works only while Wi-Fi is enabled.
		startStopButton.setEnabled(wifiReady);

		TextView startStopTextView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_start_stop_button_text"));
		if (wifiReady) {
			startStopTextView
					.setText(running ? StringUtil.getResourceId(this, "R.string.exmobi_stop_server")
							: StringUtil.getResourceId(this, "R.string.exmobi_start_server"));
			startStopTextView
					.setCompoundDrawablesWithIntrinsicBounds(running ? StringUtil.getResourceId(this, "R.drawable.exmobi_disconnect")
							: StringUtil.getResourceId(this, "R.drawable.exmobi_connect"), 0, 0, 0);
			startStopTextView.setTextColor(running ? getResources().getColor(
					StringUtil.getResourceId(this, "R.color.exmobi_remote_disconnect_text")) : getResources().getColor(
					StringUtil.getResourceId(this, "R.color.exmobi_remote_connect_text")));
		} else {
			// Losing Wi-Fi stops a running server.
			if (FTPServerService.isRunning() == true) {
				Context context = activity.getApplicationContext();
				context.stopService(new Intent(context, FTPServerService.class));
			}
			startStopTextView.setText(StringUtil.getResourceId(this, "R.string.exmobi_no_wifi"));
			startStopTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			startStopTextView.setTextColor(Color.GRAY);
		}
		// The address and instructions show only while running; the pre-start hint shows
		// otherwise.
		ipAddressView.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		instructionView.setVisibility(running ? View.VISIBLE : View.GONE);
		instructionPreView.setVisibility(running ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ActivityHelper.init(this);

		this.setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_activity_main"));

		activity = this;

		// The application context is stored only once, by the first activity to get here.
		if (AppContextHolder.getContext() == null) {
			Context context = activity.getApplicationContext();
			if (context == null) {
				throw new NullPointerException("Null context!?!?!?");
			}
			AppContextHolder.setContext(context);
		}

		// --- Set up broadcast receivers ---
		wifiStateReceiver = new WifiStateReceiver(this);

		ImageView backImageView = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_header_left"));
		backImageView.setOnClickListener(new BackClickListener(this));

		TextView titleTextView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_header_text"));
		titleTextView.setText(StringUtil.getResourceId(this, "R.string.exmobi_ftp_manager"));

		ImageView settingImageView = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_header_right"));
		settingImageView.setImageResource(StringUtil.getResourceId(this, "R.drawable.exmobi_head_right_set"));
		settingImageView.setOnClickListener(new SettingsClickListener(this));

		ipAddressView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_ip_address"));
		instructionView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_instruction"));
		instructionPreView = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_instruction_pre"));

		// Set up the big start/stop button
		startStopButton = findViewById(StringUtil.getResourceId(this, "R.id.exmobi_start_stop_button"));
		startStopButton.setOnClickListener(new StartStopClickListener(this));
		wifiStateImage = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_wifi_state_image"));
		wifiStateImage.setOnClickListener(new WifiImageClickListener(this));

		// Runs last, since updateUi needs the views found above and the activity field.
		updateUi();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is what onOptionsItemSelected matches to open the settings.
		menu.add(0, 1, 0, StringUtil.getResourceId(this, "R.string.exmobi_menu_settings"));

		return true;
	}

	/*
	 * The back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEventProcessed = false; // flag for if event has been handled
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press counts, so holding back doesn't stack exit dialogs; other keys
			// are reported as unhandled.
			if (event.getRepeatCount() == 0) {
				confirmExit();
				keyEventProcessed = true;
			}
			break;
		}
		return keyEventProcessed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this, SettingActivity.class));

			break;
		default:
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// --- Unregister broadcast receivers ---
		Log.v(TAG, "Unregistered for wifi updates");
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that isn't registered throws IllegalArgumentException.
		this.unregisterReceiver(wifiStateReceiver);
		Log.v(TAG, "Unregistering the FTPServer actions");
		this.unregisterReceiver(ftpStateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUi(); // update the UI based on the service's state
		
		// --- Register broadcast receivers ---
		Log.v(TAG, "Registered for wifi updates");
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Wi-Fi and connectivity changes reach the receiver only between onResume and onPause.
		registerReceiver(wifiStateReceiver, wifiFilter);
		Log.v(TAG, "Registering the FTP server actions");
		IntentFilter ftpFilter = new IntentFilter();
		// The receiver gets only these three server action strings.
		ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.STARTED");
		ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.STOPPED");
		ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.FAILEDTOSTART");
		registerReceiver(ftpStateReceiver, ftpFilter);
	}
}
