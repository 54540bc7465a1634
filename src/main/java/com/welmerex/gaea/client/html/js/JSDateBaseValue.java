package com.welmerex.gaea.client.html.js;

/**
 * The private database of another running app (util.getAppDb), the one JSUtil.tempDataBase
 * holds when the object is made.
 */
public class JSDateBaseValue extends JSDbValue {

	private static final long serialVersionUID = 8834209137461237755L;

	public JSDateBaseValue() {
	}

	public JSDateBaseValue(JSWindowValue glob, Object[] args) {
		super(glob, JSUtil.tempDataBase);
	}

	@Override
	public String getClassName() {
		return "AppDB";
	}

	@Override
	public String jsGet_objName() {
		return "appdb";
	}
}
