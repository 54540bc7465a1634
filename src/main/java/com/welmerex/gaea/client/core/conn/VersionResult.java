package com.welmerex.gaea.client.core.conn;

/**
 * The server's answer to a client version check: whether it succeeded, the latest version, the
 * licence, an extra configuration, and the alert to show (alertMode "0"/"2" always, "1" when this
 * server's address is not in serverAddresses).
 */
public class VersionResult {
	public boolean success;
	public String latestVersion = "";
	public String message = "";
	public String errorMessage = "";
	public String alertMode;
	public String serverAddresses;
	public String licenseKey = "";
	public String licenseUser = "";
	public String licenseDate = "";
	public String licenseExpiry = "";
	public String extraConfig = "";
}
