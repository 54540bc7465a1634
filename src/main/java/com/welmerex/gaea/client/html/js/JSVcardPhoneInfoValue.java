package com.welmerex.gaea.client.html.js;

/**
 * One phone number of a contact card: its type code (0 other, 1 phone, 2 mobile, 3 work, 4 home
 * fax, 5 work fax, 6 other fax, 7 car) and the number (new VcardPhoneInfo() in script).
 */
public class JSVcardPhoneInfoValue extends JSBaseObject {

	private static final long serialVersionUID = 1715032225L;

	private String type;
	private String value;

	public JSVcardPhoneInfoValue() {
	}

	@Override
	public String getClassName() {
		return "VcardPhoneInfo";
	}

	public String jsGet_objName() {
		return "vcardphoneinfo";
	}

	public String jsGet_type() {
		return type;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_type(String type) {
		this.type = type;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}
}
