/*
 * Script object that forwards analytics calls to MobArkAgent, passing the application context and
 * the appId held by the StringUtil singleton.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.mozilla.javascript.ScriptableObject;

/**
 * 关于统计的脚本对象(UaaManager)
 */
public class JSUaaManager extends JSBaseObject {
	
	public JSUaaManager() {
		
	}
	
	public JSUaaManager(JSWindowValue objWin) {
		this.glob_ = objWin;
	}

	/**
	 * Extra constructor arguments are ignored; only the window is kept.
	 */
	public JSUaaManager(JSWindowValue objWin, Object[] args) {
		this.glob_ = objWin;
	}
	@Override
	public String getClassName() {
		return "JSUaaManager";
	}

	/**
	 * 记录事件.
	 * @param pobj 事件名, 事件取值(可选)
	 */
	public void jsFunction_onEvent(Object[] pobj) {
		// Calls with no arguments record nothing; a missing second argument is sent as an empty
		// string value.
		if (pobj != null && pobj.length >= 1) {
			String eventName = JSUtil.getParamString(pobj, 0);
			String eventTapValue = JSUtil.getParamString(pobj, 1);
			if (eventTapValue == null) {
				eventTapValue = "";
			}
			MobArkAgent.onEvent(GaeaManager.getAppContext(), StringUtil.getInstance().appId, eventName, eventTapValue);
			
		}
	}
	/**
	 * 结束事件
	 */
	public void jsFunction_onPause() {
		// Pause and resume send only the context and appId, with no event data.
		MobArkAgent.onPause(GaeaManager.getAppContext(), StringUtil.getInstance().appId);
	}
	/**
	 * 开始事件
	 */
	 public void jsFunction_onResume() {
		 MobArkAgent.onResume(GaeaManager.getAppContext(), StringUtil.getInstance().appId);
	}

	private static final long serialVersionUID = 112312321313L;
	
}
