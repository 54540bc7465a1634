package be.mirenia.swiftp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The big start/stop button: stops a running server, else starts one (warning first when there
 * is no external storage to serve). The screen follows the service's broadcasts.
 */
final class StartStopClickListener implements View.OnClickListener {
	final MainActivity activity;

	StartStopClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (FTPServerService.isRunning()) {
			activity.stopFtpService();
		} else {
			activity.warnIfStorageUnavailable();
			Context context = activity.getApplicationContext();
			context.startService(new Intent(context, FTPServerService.class));
		}
	}
}
