package com.welmerex.gaea.client.core.action;

/**
 * Which page timers a KillEvent stops: all timers of the normal pages.
 */
public enum KillTimeLevel {
	KILLTIMELEVEL_KILLALLNORMALTIME
}
