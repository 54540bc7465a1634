package com.welmerex.gaea.client.html.js;

import java.util.HashMap;

/**
 * Values a page keeps for a plugin component while the component lives: set, get and remove by
 * key. The component releases it with itself.
 */
public class JSCacheValue extends JSBaseObject {

	private static final long serialVersionUID = 3016853277029171284L;

	private HashMap<String, Object> values = new HashMap<String, Object>();

	public JSCacheValue() {
	}

	@Override
	public String getClassName() {
		return "Cache";
	}

	public Object jsFunction_get(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		return key == null ? null : values.get(key);
	}

	public void jsFunction_remove(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		if (key != null) {
			values.remove(key);
		}
	}

	public void jsFunction_set(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		if (key != null && args.length > 1) {
			values.put(key, args[1]);
		}
	}

	public String jsGet_objName() {
		return "cache";
	}

	public void release() {
		values.clear();
	}
}
