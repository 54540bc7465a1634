package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.message.KillEvent;

/**
 * Stops the timers of the pages at this level.
 */
public class KillTimerEvent extends KillEvent {

	public KillTimerEvent(int appIndex, KillTimeLevel level) {
		super(appIndex, level);
	}
}
