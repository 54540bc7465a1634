package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * An app update for the service layer (type 55).
 */
public class UpdateEvent extends AppPaths {
	public static final int TYPE = 55;

	public UpdateEvent() {
		super(TYPE);
	}
}
