package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * The script functions a dialog calls back: okCallBackFun_ when it is confirmed,
 * cancelCallBackFun_ when it is cancelled. jsScript_ is the engine of the page that opened it.
 */
public class JsCallBack {

	public Function okCallBackFun_;
	public Function cancelCallBackFun_;
	public JScript jsScript_;

	public JsCallBack() {
	}
}
