package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Closes the stack at index (type 19); restart opens the app again.
 */
public class CloseStackEvent extends AppPaths {
	public static final int TYPE = 19;
	public int index;
	public int closeType;
	public boolean restart;

	public CloseStackEvent() {
		super(TYPE);
	}
}
