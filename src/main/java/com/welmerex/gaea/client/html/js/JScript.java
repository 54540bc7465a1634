package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script engine of one page. The page's window object is the global scope of its scripts,
 * with the standard objects set up in it; document, util and the other script objects are
 * reached through the window. Scripts run in Rhino's interpreter.
 */
public class JScript {

	public static final String tag = "JScript";

	/** Every context of the engine interprets (no class generation on the device). */
	private static final ContextFactory factory = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};

	/** The classes whose objects scripts make with new, under their script names. */
	private static final Class[] SCRIPT_CLASSES = { JSLocTask.class,
			JSParameterInfo.class, JSTreeItemVlaue.class, JSVcardValue.class,
			JSVcardPhoneInfoValue.class, JSVcardEmailInfoValue.class, JSVcardGroupInfoValue.class };

	private static final String[] scriptClassNames = new String[SCRIPT_CLASSES.length];

	public HtmlPage page_;

	/** The page's window, the global scope of its scripts. */
	public JSWindowValue glob_;

	/** The window of the page that opened this one, found by window.openner. */
	public JSWindowValue parentGlob_;

	/** The engine under the name the pages call functions through. */
	public final JScript js_context_ = this;

	public JScript(HtmlPage page) {
		page_ = page;
		glob_ = new JSWindowValue(page);
		Context cx = factory.enterContext();
		try {
			cx.initStandardObjects(glob_);
			for (int i = 0; i < SCRIPT_CLASSES.length; i++) {
				String name = scriptClassName(i);
				JSBaseObject.ClassConstructor ctor = new JSBaseObject.ClassConstructor(SCRIPT_CLASSES[i], name, glob_);
				ScriptRuntime.setFunctionProtoAndParent(ctor, glob_);
				ScriptableObject.defineProperty(glob_, name, ctor, ScriptableObject.DONTENUM);
			}
		} finally {
			Context.exit();
		}
	}

	/**
	 * The context of the calling thread; one is entered for the thread when it has none.
	 */
	public Context getContext() {
		Context cx = Context.getCurrentContext();
		return cx != null ? cx : factory.enterContext();
	}

	public JSWindowValue getGlobalObj() {
		return glob_;
	}

	public JSWindowValue getWindowValue() {
		return glob_;
	}

	/**
	 * Runs a page's script text in its scope. Errors are logged and, unless silent, shown with
	 * the place in the page's scripts where they happened.
	 * 
	 * @return false when the script failed
	 */
	public boolean parseScript(String script, boolean silent) {
		if (script == null || script.length() == 0) {
			return true;
		}
		try {
			evaluate(script, "page");
			return true;
		} catch (RuntimeException e) {
			reportError(e, silent);
			return false;
		}
	}

	/**
	 * Runs a handler such as "init()" and returns its value; script errors are thrown.
	 */
	public Object callFunction(String script) {
		return evaluate(script, "function");
	}

	/**
	 * Runs a handler text (onload, onclick, ...) and returns its value, or null when it failed.
	 */
	public Object callJSFunction(String script) {
		if (script == null || script.length() == 0) {
			return null;
		}
		try {
			return callFunction(script);
		} catch (RuntimeException e) {
			reportError(e, false);
			return null;
		}
	}

	/**
	 * Calls the script function of that name with the arguments. A text that does not name a
	 * function ("f(1)", "a=1") is run as it is.
	 */
	public Object callJSFunction(String name, Object[] args) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		String fname = name.trim();
		int paren = fname.indexOf('(');
		int close = fname.indexOf(')', paren);
		if (paren > 0 && close > paren && fname.substring(paren + 1, close).trim().length() == 0) {
			fname = fname.substring(0, paren).trim();
		}
		Object fun = null;
		if (fname.matches("[\\w$.]+")) {
			try {
				fun = callFunction(fname);
			} catch (RuntimeException e) {
				fun = null;
			}
		}
		if (fun instanceof Function) {
			return callJSFunction((Function) fun, args);
		}
		return callJSFunction(name);
	}

	/**
	 * Calls a script function with the arguments, in this page's window.
	 */
	public Object callJSFunction(Function fun, Object[] args) {
		if (fun == null) {
			return null;
		}
		Context cx = factory.enterContext();
		try {
			Scriptable scope = scopeOf(fun, glob_);
			return fun.call(cx, scope, scope, toScript(args, scope));
		} catch (RuntimeException e) {
			reportError(e, false);
			return null;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Calls a script function from Java with the arguments, with the function's own window as
	 * this. Script errors are thrown to the caller.
	 */
	public static Object call(Function fun, Object... args) {
		Context cx = factory.enterContext();
		try {
			Scriptable scope = scopeOf(fun, null);
			return fun.call(cx, scope, scope, toScript(args, scope));
		} finally {
			Context.exit();
		}
	}

	/**
	 * Stops the window's timers and lets go of the page.
	 */
	public void release() {
		if (glob_ != null) {
			glob_.onDestroyed();
			glob_.release();
		}
		parentGlob_ = null;
		page_ = null;
	}

	private static synchronized String scriptClassName(int index) {
		if (scriptClassNames[index] == null) {
			scriptClassNames[index] = JSBaseObject.create(SCRIPT_CLASSES[index], null, new Object[0]).getClassName();
		}
		return scriptClassNames[index];
	}

	private Object evaluate(String script, String sourceName) {
		Context cx = factory.enterContext();
		try {
			return cx.evaluateString(glob_, script, sourceName, 1, null);
		} finally {
			Context.exit();
		}
	}

	private static Scriptable scopeOf(Function fun, Scriptable fallback) {
		Scriptable scope = fun.getParentScope() != null ? ScriptableObject.getTopLevelScope(fun) : null;
		return scope != null ? scope : fallback;
	}

	private static Object[] toScript(Object[] args, Scriptable scope) {
		if (args == null) {
			return new Object[0];
		}
		Object[] result = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			result[i] = JSBaseObject.toScript(args[i], scope);
		}
		return result;
	}

	private void reportError(RuntimeException e, boolean silent) {
		String message = e instanceof RhinoException ? ((RhinoException) e).details() : String.valueOf(e.getMessage());
		int line = e instanceof RhinoException ? ((RhinoException) e).lineNumber() : 0;
		Log.e(tag, "script error: " + message + " (line " + line + ")");
		if (silent || page_ == null || glob_ == null) {
			return;
		}
		try {
			glob_.win_alert(GaeaManager.getAppContext(), message + "\r\n" + page_.getJsErrorInfo(line));
		} catch (RuntimeException alertError) {
			Log.e(tag, "reportError(): " + alertError.getMessage());
		}
	}
}
