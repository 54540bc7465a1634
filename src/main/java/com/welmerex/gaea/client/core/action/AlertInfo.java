package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.js.JsCallBack;

/**
 * A dialog to show (type 33, to the page module): its kind, title, message, the command run on
 * confirm and the url opened, and the script callback. alertType names the same value as type,
 * and command, script and action the same as commandText (a sender may set action to another
 * command after).
 */
public class AlertInfo extends AppPaths {
	public static final int TYPE = 33;
	public AlertType type;
	public AlertType alertType;
	public String title;
	public String message;
	public String commandText;
	public String command;
	public String script;
	public String url;
	public String action;
	public JsCallBack callback;
	public String appId = "";
	public String styleName;
	public boolean modal;
	public boolean dismissable = true;
	public boolean cancelable = true;
	public boolean closeOnTouch;
	public boolean detached;
	public boolean isError;
	public boolean selfHandleCallback;

	public AlertInfo(AlertType type, String title, String message, String commandText, String url,
			JsCallBack callback) {
		super(TYPE);
		this.type = type;
		this.alertType = type;
		this.title = title;
		this.message = message;
		this.commandText = commandText;
		this.command = commandText;
		this.script = commandText;
		this.url = url;
		this.action = commandText;
		this.callback = callback;
	}
}
