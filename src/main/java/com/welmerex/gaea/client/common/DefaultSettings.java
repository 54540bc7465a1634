package com.welmerex.gaea.client.common;

/**
 * Display modes of a window, which decide how a length without a unit is converted: in
 * PIXEL_MODE it is scaled from the reference screen like "px", otherwise it counts as dp.
 */
public class DefaultSettings {

	/** Unitless lengths are density-independent pixels; windows start in this mode. */
	public static final int DISPLAY_MODE = 1;
	/** Unitless lengths are pixels of the reference screen, scaled to this one. */
	public static final int PIXEL_MODE = 2;
	/** The mode of the client's own windows (home, downloads), whatever their config says. */
	public static final int SYSTEM_DISPLAY_MODE = DISPLAY_MODE;
}
