package com.welmerex.gaea.client.html.js;

import android.util.Log;

/**
 * window.log: writes a script's messages to the system log under the tag "JSLog".
 */
public class JSLogValue extends JSBaseObject {

	private static final long serialVersionUID = -4902751632853610146L;

	public static final String tag = "JSLog";

	public JSLogValue() {
	}

	@Override
	public String getClassName() {
		return "Log";
	}

	public void jsFunction_debug(Object[] args) {
		Log.d(tag, text(args));
	}

	public void jsFunction_error(Object[] args) {
		Log.e(tag, text(args));
	}

	public void jsFunction_info(Object[] args) {
		Log.i(tag, text(args));
	}

	public void jsFunction_warn(Object[] args) {
		Log.w(tag, text(args));
	}

	public String jsGet_objName() {
		return "log";
	}

	/** The arguments joined with spaces. */
	private static String text(Object[] args) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				buffer.append(' ');
			}
			buffer.append(JSUtil.getParamString(args, i));
		}
		return buffer.toString();
	}
}
