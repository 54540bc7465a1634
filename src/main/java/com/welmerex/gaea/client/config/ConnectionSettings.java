package com.welmerex.gaea.client.config;

/**
 * Where requests go, as AppConfig.getConnectionSettings() reads it: the server's address and the
 * port of the scheme in use.
 */
public class ConnectionSettings {
	public String serverAddress = "";
	public int serverPort;
}
