package com.welmerex.gaea.client.setting;

/**
 * The settings a user can change, kept in data/sys/setting.xml: the server address, the login
 * session and the push, registration and camera choices. AppConfig is the one live instance;
 * scripts fill plain instances to hand values over.
 */
public class ClientSetting {
	public String ip = "";
	public int port;
	public int sslPort = 8443;
	public boolean useSsl;
	public int servicePort;
	public String appId;
	/** Days that downloaded files are kept. */
	public String cacheTime = "3";
	public String cookie = "";
	public String sessionId;
	public String gatewayUrl = "";
	public String gatewaySslUrl = "";
	public boolean isLoggedIn;
	public String regUser = "";
	public String regPassword = "";
	public String regCode = "";
	/** Seconds between push checks. */
	public long timeoutSeconds;
	public boolean pushEnabled;
	public String selectedPushType = "";
	public boolean saveToAlbum;
	public boolean useCustomCamera;

	/** Takes every value of other. */
	public void copyFrom(ClientSetting other) {
		ip = other.ip;
		port = other.port;
		sslPort = other.sslPort;
		useSsl = other.useSsl;
		servicePort = other.servicePort;
		appId = other.appId;
		cacheTime = other.cacheTime;
		cookie = other.cookie;
		sessionId = other.sessionId;
		gatewayUrl = other.gatewayUrl;
		gatewaySslUrl = other.gatewaySslUrl;
		isLoggedIn = other.isLoggedIn;
		regUser = other.regUser;
		regPassword = other.regPassword;
		regCode = other.regCode;
		timeoutSeconds = other.timeoutSeconds;
		pushEnabled = other.pushEnabled;
		selectedPushType = other.selectedPushType;
		saveToAlbum = other.saveToAlbum;
		useCustomCamera = other.useCustomCamera;
	}
}
