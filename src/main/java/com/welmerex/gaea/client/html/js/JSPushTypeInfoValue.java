package com.welmerex.gaea.client.html.js;

/**
 * A kind of push channel the client offers, with its parameter.
 */
public class JSPushTypeInfoValue extends JSBaseObject {

	private static final long serialVersionUID = -2520315190457201346L;

	public String type;
	public String parameter;

	public JSPushTypeInfoValue() {
	}

	@Override
	public String getClassName() {
		return "PushTypeInfo";
	}

	public String jsGet_objName() {
		return "pushtypeinfo";
	}

	public String jsGet_parameter() {
		return parameter;
	}

	public String jsGet_type() {
		return type;
	}
}
