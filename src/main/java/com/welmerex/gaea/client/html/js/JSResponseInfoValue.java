package com.welmerex.gaea.client.html.js;

/**
 * The answer to a request made for script (registration, data requests): the status code and
 * the text of the answer or of the error.
 */
public class JSResponseInfoValue extends JSBaseObject {

	private static final long serialVersionUID = -1167318044391906317L;

	public int status;
	public String responseText;

	public JSResponseInfoValue() {
	}

	@Override
	public String getClassName() {
		return "ResponseInfo";
	}

	public String jsGet_objName() {
		return "responseinfo";
	}

	public String jsGet_responseText() {
		return responseText;
	}

	public int jsGet_status() {
		return status;
	}
}
