package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.action.KillTimeLevel;
import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Stops the timers of the pages at this level (type 56).
 */
public class KillEvent extends AppPaths {
	public static final int TYPE = 56;
	public int appIndex;
	public KillTimeLevel level;

	public KillEvent(int appIndex, KillTimeLevel level) {
		super(TYPE);
		this.appIndex = appIndex;
		this.level = level;
	}
}
