package com.welmerex.gaea.client.html;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Timer;

/**
 * Watches the accelerometer for a page with a shake script. A shake is an acceleration beyond
 * SHAKE_LIMIT on any axis; it is handed to the page's shake handler, and further shakes are
 * ignored until hasSensorFlag is cleared again a second later.
 */
final class ShakeSensorListener implements SensorEventListener {
	/** In m/s²; gravity alone gives 9.8. */
	static final float SHAKE_LIMIT = 19f;
	static final long QUIET_TIME = 1000L;
	final HtmlPage page;

	ShakeSensorListener(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (page.hasSensorFlag || page.shakeHandler == null) {
			return;
		}
		for (int i = 0; i < 3 && i < event.values.length; i++) {
			if (Math.abs(event.values[i]) > SHAKE_LIMIT) {
				page.hasSensorFlag = true;
				new Timer().schedule(new ResetFlagTimerTask(this), QUIET_TIME);
				page.shakeHandler.sendEmptyMessage(0);
				return;
			}
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}
}
