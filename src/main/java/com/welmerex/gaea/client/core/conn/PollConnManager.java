package com.welmerex.gaea.client.core.conn;

/**
 * The queue of the requests the client repeats in the background (push registration and
 * polling), apart from the requests the user waits for.
 */
public class PollConnManager extends HttpConnManager {
	private static PollConnManager instance;

	public static synchronized PollConnManager getInstance() {
		if (instance == null) {
			instance = new PollConnManager();
		}
		return instance;
	}
}
