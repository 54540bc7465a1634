/*
 * When the timer fires, clears hasSensorFlag on the page of the owning shake sensor listener.
 */
package com.welmerex.gaea.client.html;

import java.util.TimerTask;

final class ResetFlagTimerTask extends TimerTask {
	final ShakeSensorListener owner;

	ResetFlagTimerTask(ShakeSensorListener paramSensorListener) {
		this.owner = paramSensorListener;
	}

	@Override
	public void run() {
		this.owner.page.hasSensorFlag = false;
	}
}
