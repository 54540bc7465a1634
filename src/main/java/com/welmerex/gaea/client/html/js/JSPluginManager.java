package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.plugin.PluginManager;

/**
 * window.PluginManager: lets a page's script load a plugin (registerPlugin(project, name)) so
 * that its components can be made.
 */
public class JSPluginManager extends JSBaseObject {

	private static final long serialVersionUID = 1203667310948120345L;

	public JSPluginManager() {
	}

	public JSPluginManager(JSWindowValue glob) {
		this.glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "PluginManager";
	}

	public void jsFunction_registerPlugin(Object[] args) {
		String projectName = JSUtil.getParamString(args, 0);
		String name = JSUtil.getParamString(args, 1);
		PluginManager manager = (PluginManager) EventDispatcher.getInstance().getManager(4);
		if (manager != null && name != null) {
			manager.registerPlugin(projectName, name);
		}
	}

	public String jsGet_objName() {
		return "pluginmanager";
	}
}
