package com.welmerex.gaea.client.html.view;

/**
 * A picture shown at start-up, as the server announces it: its id, where it is fetched from and
 * kept, the time span it is shown in, when it changed and its message.
 */
public class StartupImage {

	public String id = "";
	public String url = "";
	public String localPath = "";
	public String startTime = "";
	public String endTime = "";
	public String updateTime = "";
	public String message = "";
}
