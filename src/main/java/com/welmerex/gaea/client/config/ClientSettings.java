package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.setting.ClientSetting;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the client tells a server about itself (device, screen, licence, extra headers) and how it
 * reaches it (proxy, APN, https port), on top of the user's settings. AppConfig is the one
 * instance; save() keeps the settings in data/sys/setting.xml.
 */
public class ClientSettings extends ClientSetting {

	public static final String SETTING_FILE = "data/sys/setting.xml";

	public String esn = "";
	public String imsi;
	public String os = "android";
	/** The build's product name ("sdk..." on an emulator). */
	public String platform = "";
	public String osVersion = "";
	public String phoneModel = "";

	public int screenWidth;
	public int screenHeight;
	public int densityDpi;
	public boolean isTablet;
	/** A size to report to servers instead of the screen's; null reports the screen. */
	public Size screenSize;

	public String licenseKey = "";
	public String licenseUser = "";
	public String licenseDate = "";
	public String licenseExpiry = "";
	public boolean licensed;
	public String ecCode = "";
	public String msisdn = "";
	public String pin = "";
	public String loginToken = "";
	public String loginUser = "";

	public boolean proxyEnabled;
	public boolean proxyAuth;
	public int proxyType;
	public String proxyHost = "";
	public int proxyPort;
	/** The proxy requests go through when useApn is set. */
	public String proxyUrl = "";
	public boolean useApn;
	public int httpsPort = 443;
	/** The cell and Wi-Fi location service that GoogleLocator asks (locationurl in the settings). */
	public String locationUrl = "https://www.google.com/loc/json";

	public boolean demoMode;
	public boolean clearCookieOnLogin;
	public boolean useBufferBitmap = true;
	/** "1" while a client update waits to be installed. */
	public String updatePending = "";
	public String extraConfig = "";
	public FormData extraHeaders = new FormData();
	/** Push channel id to "true" or "false". */
	public HashMap channelStates = new HashMap();

	/** Whether the server has answered the client's version check since start. */
	public boolean checked;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getDpi() {
		return String.valueOf(densityDpi);
	}

	/** "pad" on a tablet, "phone" otherwise. */
	public String getDeviceType() {
		return isTablet ? "pad" : "phone";
	}

	/** The device's language and country, e.g. "zh-CN". */
	public String getLanguage(Context context) {
		java.util.Locale locale = context != null ? context.getResources().getConfiguration().locale
				: java.util.Locale.getDefault();
		String country = locale.getCountry();
		return country.length() > 0 ? locale.getLanguage() + "-" + country : locale.getLanguage();
	}

	/** The Wi-Fi MAC address, or "" when it can't be read. */
	public String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			String mac = info != null ? info.getMacAddress() : null;
			return mac != null ? mac : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The client's own version name, or "" when unknown. */
	public String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Writes the changeable settings into data/sys/setting.xml; elements the client only reads
	 * stay as they are. False when the file can't be written.
	 */
	public boolean save() {
		ConfigNode root = XmlParser.parseFile(SETTING_FILE, null);
		if (root == null) {
			root = new ConfigNode("setting");
		}
		set(root, "ip", ip);
		ConfigNode ports = child(root, "port");
		set(ports, "normalport", String.valueOf(port));
		set(ports, "sslport", String.valueOf(sslPort));
		set(root, "isssl", String.valueOf(useSsl));
		set(root, "cachetime", cacheTime);
		set(root, "pushenabled", String.valueOf(pushEnabled));
		set(root, "pushfrequency", String.valueOf(timeoutSeconds));
		set(root, "pushtype", selectedPushType);
		set(root, "savetoalbum", String.valueOf(saveToAlbum));
		set(root, "customcamera", String.valueOf(useCustomCamera));
		set(root, "reguser", regUser);
		set(root, "regpassword", regPassword);
		set(root, "regcode", regCode);
		ConfigNode license = child(root, "license");
		set(license, "key", licenseKey);
		set(license, "user", licenseUser);
		set(license, "date", licenseDate);
		set(license, "expiry", licenseExpiry);
		set(license, "licensed", String.valueOf(licensed));
		ConfigNode proxy = child(root, "proxy");
		set(proxy, "enabled", String.valueOf(proxyEnabled));
		set(proxy, "host", proxyHost);
		set(proxy, "port", String.valueOf(proxyPort));
		set(root, "extraconfig", extraConfig);
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		write(root, xml, "");
		return FileUtil.writeFile(SETTING_FILE, xml.toString());
	}

	private static ConfigNode child(ConfigNode parent, String name) {
		ConfigNode node = parent.getChild(name);
		if (node == null) {
			node = new ConfigNode(name);
			parent.children.add(node);
		}
		return node;
	}

	private static void set(ConfigNode parent, String name, String value) {
		child(parent, name).text = value == null ? "" : value;
	}

	private static void write(ConfigNode node, StringBuffer xml, String indent) {
		xml.append(indent).append('<').append(node.name);
		Iterator it = node.attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			xml.append(' ').append(entry.getKey()).append("=\"")
					.append(escape((String) entry.getValue())).append('"');
		}
		xml.append('>');
		if (node.children.isEmpty()) {
			xml.append(escape(node.text));
		} else {
			xml.append("\r\n");
			for (int i = 0; i < node.children.size(); i++) {
				write(node.children.get(i), xml, indent + "\t");
			}
			xml.append(indent);
		}
		xml.append("</").append(node.name).append(">\r\n");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
