package com.welmerex.gaea.client.html.js;

/**
 * One email address of a contact card: its type code (0 other, 1 email, 2 home, 3 work) and the
 * address (new VcardEmailInfo() in script).
 */
public class JSVcardEmailInfoValue extends JSBaseObject {

	private static final long serialVersionUID = 5769849922L;

	private String type;
	private String value;

	public JSVcardEmailInfoValue() {
	}

	@Override
	public String getClassName() {
		return "VcardEmailInfo";
	}

	public String jsGet_objName() {
		return "vcardemailinfo";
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
