package com.welmerex.gaea.client.common;

import android.os.Handler;

import com.welmerex.gaea.client.util.StringUtil;

/**
 * Sizes and the main thread for views that draw themselves.
 */
public class UiUtil {

	public static final Handler handler = StringUtil.mainHandler;

	/** dp in pixels. */
	public static int dip(int dp) {
		return StringUtil.dp(dp);
	}

	/** A page's "px" scaled to the screen. */
	public static int scale(int px) {
		return StringUtil.scale(px);
	}
}
