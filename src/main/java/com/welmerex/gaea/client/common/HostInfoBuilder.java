package com.welmerex.gaea.client.common;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;

import java.util.HashMap;

/**
 * What a native component is told about the client hosting it.
 */
public class HostInfoBuilder {

	/**
	 * The client's package, version, root folder, current app, screen size and density, by
	 * name.
	 */
	public static HashMap<String, String> build(Context context) {
		AppConfig config = AppConfig.getInstance();
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("package", context != null ? context.getPackageName() : "");
		info.put("clientversion", AppConfig.clientVersion);
		info.put("rootpath", AppConfig.getRootPath());
		info.put("appid", AppEnvironment.getInstance().appId);
		info.put("screenwidth", String.valueOf(config.screenWidth));
		info.put("screenheight", String.valueOf(config.screenHeight));
		info.put("density", String.valueOf(config.density));
		return info;
	}
}
