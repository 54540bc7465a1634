package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Opens a url outside the client (type 51).
 */
public class OpenExternalEvent extends AppPaths {
	public static final int TYPE = 51;
	public String url;

	public OpenExternalEvent() {
		super(TYPE);
	}
}
