package com.welmerex.gaea.client.config;

/**
 * The server address and language the client is set to, as AppConfig.getSysConfig() reads them.
 */
public class SysConfig {
	public String host = "";
	public int port;
	/** "CN" or "EN". */
	public String locale = "";
}
