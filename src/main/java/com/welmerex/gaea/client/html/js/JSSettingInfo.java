package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.setting.ClientSetting;

/**
 * The server settings as script edits them: made with the client's current values, changed by
 * script and handed back to util.saveSetting.
 */
public class JSSettingInfo extends JSBaseObject {

	private static final long serialVersionUID = -1096623400257460917L;

	private String ip;
	private String port;
	private String sslport;
	private boolean isssl;
	private String cachetime;

	public JSSettingInfo() {
		ClientSetting setting = AppConfig.getSetting();
		if (setting != null) {
			ip = setting.ip;
			port = "" + setting.port;
			sslport = "" + setting.sslPort;
			isssl = setting.useSsl;
			cachetime = setting.cacheTime;
		}
	}

	@Override
	public String getClassName() {
		return "SettingInfo";
	}

	public String jsGet_cachetime() {
		return cachetime;
	}

	public String jsGet_ip() {
		return ip;
	}

	public boolean jsGet_isssl() {
		return isssl;
	}

	public String jsGet_objName() {
		return "settinginfo";
	}

	public String jsGet_port() {
		return port;
	}

	public String jsGet_sslport() {
		return sslport;
	}

	public void jsSet_cachetime(String cachetime) {
		this.cachetime = cachetime;
	}

	public void jsSet_ip(String ip) {
		this.ip = ip;
	}

	public void jsSet_isssl(boolean isssl) {
		this.isssl = isssl;
	}

	public void jsSet_port(String port) {
		this.port = port;
	}

	public void jsSet_sslport(String sslport) {
		this.sslport = sslport;
	}
}
