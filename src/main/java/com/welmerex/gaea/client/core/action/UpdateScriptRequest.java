package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Runs a script url for an app update (such as script:srvmng.update?id=...), to the action
 * module.
 */
public class UpdateScriptRequest extends AppPaths {
	public static final int TYPE = 28;
	public String url = "";
	public String appId = "";
	public boolean silent;

	public UpdateScriptRequest() {
		super(TYPE);
	}
}
