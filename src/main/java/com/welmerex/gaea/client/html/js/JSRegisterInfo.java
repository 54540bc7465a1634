package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.setting.ClientSetting;

/**
 * The registration (user, password, code) as script fills it for util.register. oaSet holds the
 * values, starting from those the client has saved.
 */
public class JSRegisterInfo extends JSBaseObject {

	private static final long serialVersionUID = 4129460722395810571L;

	public ClientSetting oaSet = new ClientSetting();

	public JSRegisterInfo() {
		ClientSetting setting = AppConfig.getSetting();
		if (setting != null) {
			oaSet.regUser = setting.regUser;
			oaSet.regPassword = setting.regPassword;
			oaSet.regCode = setting.regCode;
		}
	}

	@Override
	public String getClassName() {
		return "RegisterInfo";
	}

	public String jsGet_code() {
		return oaSet.regCode;
	}

	public String jsGet_objName() {
		return "registerinfo";
	}

	public String jsGet_password() {
		return oaSet.regPassword;
	}

	public String jsGet_user() {
		return oaSet.regUser;
	}

	public void jsSet_code(String code) {
		oaSet.regCode = code;
	}

	public void jsSet_password(String password) {
		oaSet.regPassword = password;
	}

	public void jsSet_user(String user) {
		oaSet.regUser = user;
	}
}
