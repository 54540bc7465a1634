package com.welmerex.gaea.client.html.js;

/**
 * Where the push service is and whether the client subscribes to it.
 */
public class JSPushServiceInfoValue extends JSBaseObject {

	private static final long serialVersionUID = 1850243317040368742L;

	public String pushserviceurl;
	public boolean isSubscribed;

	public JSPushServiceInfoValue() {
	}

	@Override
	public String getClassName() {
		return "PushServiceInfo";
	}

	public boolean jsGet_isSubscribed() {
		return isSubscribed;
	}

	public String jsGet_objName() {
		return "pushserviceinfo";
	}

	public String jsGet_pushserviceurl() {
		return pushserviceurl;
	}
}
