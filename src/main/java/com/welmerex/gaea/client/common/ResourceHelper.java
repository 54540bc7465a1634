package com.welmerex.gaea.client.common;

import android.content.Context;

/**
 * Texts of the client's resources by name.
 */
public class ResourceHelper {

	public static String getString(String name, Context context) {
		return ResUtil.getString(name, context);
	}
}
