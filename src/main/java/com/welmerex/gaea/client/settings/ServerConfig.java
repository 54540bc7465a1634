package com.welmerex.gaea.client.settings;

/**
 * The app server as a request sees it: address, the user and device it speaks for, the licence
 * the server granted and the proxy to go through. AppConfig.getServerConfig() fills one from the
 * settings and AppConfig.saveServerConfig writes it back.
 */
public class ServerConfig {
	public String host = "";
	public int port;
	public int sslPort;
	public boolean useSsl;
	public String userName = "";
	public String ecCode = "";
	public String msisdn = "";
	public String pin = "";
	public String licenseKey = "";
	public String licenseUser = "";
	public String licenseDate = "";
	public String licenseExpiry = "";
	public boolean licensed;
	public String proxyHost = "";
	public int proxyPort;
	public boolean proxyEnabled;
	public boolean proxyAuth;
	public String proxyUser = "";
	public String proxyPassword = "";
	public int proxyType;
}
