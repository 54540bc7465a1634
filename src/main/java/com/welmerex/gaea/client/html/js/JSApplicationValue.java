package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.ConnParams;

/**
 * An app installed in the client, as script sees it. info_ is the app's description.
 */
public class JSApplicationValue extends JSBaseObject {

	private static final long serialVersionUID = -8263734104905405521L;

	public ConnParams info_;

	public JSApplicationValue() {
	}

	@Override
	public String getClassName() {
		return "ApplicationInfo";
	}

	public String jsGet_appId() {
		return info_.appId;
	}

	public String jsGet_description() {
		return info_.description;
	}

	public String jsGet_icon() {
		return info_.icon;
	}

	public String jsGet_installState() {
		return "" + info_.status;
	}

	public String jsGet_name() {
		return info_.name;
	}

	public String jsGet_objName() {
		return "applicationinfo";
	}

	public String jsGet_version() {
		return info_.version;
	}
}
