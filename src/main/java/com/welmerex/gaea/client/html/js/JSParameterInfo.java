package com.welmerex.gaea.client.html.js;

/**
 * One key and value: a start parameter of the client, or a parameter handed to an app that is
 * opened (new ParameterInfo() in script).
 */
public class JSParameterInfo extends JSBaseObject {

	private static final long serialVersionUID = 6024457512346785201L;

	public String key;
	public String value;

	public JSParameterInfo() {
	}

	@Override
	public String getClassName() {
		return "ParameterInfo";
	}

	public String jsGet_key() {
		return key;
	}

	public String jsGet_objName() {
		return "parameterinfo";
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_key(String key) {
		this.key = key;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}
}
