package com.welmerex.gaea.client.html.js;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Base of the script objects. Rhino's own class binding (defineClass) takes neither jsFunction_
 * methods with an Object[] argument list nor objects made in Java without a prototype, so each
 * object looks its jsGet_, jsSet_ and jsFunction_ members up itself. glob_ is the window of the
 * page the object belongs to.
 */
public abstract class JSBaseObject extends ScriptableObject {

	private static final long serialVersionUID = 5120394317440961802L;

	private static final ConcurrentHashMap<Class<?>, Members> MEMBERS = new ConcurrentHashMap<Class<?>, Members>();

	public JSWindowValue glob_;

	/** The function objects handed out so far, so that obj.f == obj.f holds. */
	private HashMap<String, MethodFunction> functions_;

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public Object get(String name, Scriptable start) {
		Members members = members(getClass());
		Method getter = members.getters.get(name);
		if (getter != null) {
			return toScript(invoke(getter, this, ScriptRuntime.emptyArgs), scope());
		}
		if (super.has(name, start)) {
			return super.get(name, start);
		}
		Method method = members.functions.get(name);
		if (method != null) {
			return function(name, method);
		}
		return super.get(name, start);
	}

	@Override
	public boolean has(String name, Scriptable start) {
		Members members = members(getClass());
		return members.getters.containsKey(name) || members.functions.containsKey(name)
				|| super.has(name, start);
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		Members members = members(getClass());
		Method setter = members.setters.get(name);
		if (setter != null) {
			invoke(setter, this, new Object[] { convert(value, setter.getParameterTypes()[0]) });
		} else if (!members.getters.containsKey(name)) {
			// A property with a getter and no setter is read only.
			super.put(name, start, value);
		}
	}

	@Override
	public Object getDefaultValue(Class<?> typeHint) {
		// Objects made in Java may reach script before they get Object.prototype.
		if (getPrototype() == null) {
			return typeHint == ScriptRuntime.NumberClass ? ScriptRuntime.NaNobj : toString();
		}
		return super.getDefaultValue(typeHint);
	}

	/**
	 * The top scope of this object: the page's window once the object is in script.
	 */
	Scriptable scope() {
		if (getParentScope() != null || glob_ == null) {
			return ScriptableObject.getTopLevelScope(this);
		}
		return glob_;
	}

	private MethodFunction function(String name, Method method) {
		if (functions_ == null) {
			functions_ = new HashMap<String, MethodFunction>();
		}
		MethodFunction f = functions_.get(name);
		if (f == null) {
			f = new MethodFunction(this, method);
			Scriptable scope = scope();
			if (ScriptableObject.getFunctionPrototype(scope) != null) {
				ScriptRuntime.setFunctionProtoAndParent(f, scope);
			}
			functions_.put(name, f);
		}
		return f;
	}

	/**
	 * Gives a value from Java to script: strings, numbers and booleans pass as they are, script
	 * objects made in Java get the scope's prototype, other Java objects are wrapped.
	 */
	static Object toScript(Object value, Scriptable scope) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value == Undefined.instance) {
			return value;
		}
		if (value instanceof Character) {
			return String.valueOf(value);
		}
		if (value instanceof Scriptable) {
			Scriptable obj = (Scriptable) value;
			if (obj.getPrototype() == null && scope != null && obj != scope) {
				Scriptable proto = obj instanceof NativeArray ? ScriptableObject.getArrayPrototype(scope)
						: obj instanceof Function ? ScriptableObject.getFunctionPrototype(scope)
						: ScriptableObject.getObjectPrototype(scope);
				if (proto != null) {
					obj.setPrototype(proto);
				}
				if (obj instanceof NativeArray) {
					NativeArray array = (NativeArray) obj;
					for (int i = 0; i < array.getLength(); i++) {
						toScript(array.get(i), scope);
					}
				}
			}
			if (obj.getParentScope() == null && scope != null && obj != scope
					&& !(obj instanceof JSWindowValue && ((JSWindowValue) obj).glob_ == obj)) {
				obj.setParentScope(scope);
			}
			return obj;
		}
		if (scope == null) {
			return value;
		}
		return Context.javaToJS(value, scope);
	}

	/**
	 * Converts a script value to the type a Java member takes.
	 */
	static Object convert(Object value, Class<?> type) {
		if (value instanceof CharSequence && !(value instanceof String)) {
			value = value.toString();
		}
		if (value == Undefined.instance) {
			value = null;
		}
		if (type == String.class) {
			return value == null ? null : Context.toString(value);
		}
		if (type == Integer.TYPE || type == Integer.class) {
			return value == null ? Integer.valueOf(0) : Integer.valueOf(ScriptRuntime.toInt32(value));
		}
		if (type == Boolean.TYPE || type == Boolean.class) {
			return Boolean.valueOf(value != null && Context.toBoolean(value));
		}
		if (type == Double.TYPE || type == Double.class) {
			return Double.valueOf(value == null ? 0 : Context.toNumber(value));
		}
		if (type == Long.TYPE || type == Long.class) {
			return Long.valueOf(value == null ? 0 : (long) Context.toNumber(value));
		}
		if (type == Float.TYPE || type == Float.class) {
			return Float.valueOf(value == null ? 0 : (float) Context.toNumber(value));
		}
		if (value == null || type == Object.class || type.isInstance(value)) {
			return value;
		}
		if (value instanceof Wrapper) {
			Object unwrapped = ((Wrapper) value).unwrap();
			if (type.isInstance(unwrapped)) {
				return unwrapped;
			}
		}
		try {
			return Context.jsToJava(value, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Object invoke(Method method, Object target, Object[] args) {
		try {
			return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RhinoException) {
				throw (RhinoException) cause;
			}
			throw Context.throwAsScriptRuntimeEx(cause);
		} catch (IllegalAccessException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	private static Members members(Class<?> c) {
		Members m = MEMBERS.get(c);
		if (m == null) {
			m = new Members(c);
			MEMBERS.put(c, m);
		}
		return m;
	}

	/**
	 * The jsGet_, jsSet_ and jsFunction_ methods of one class, by script name. Where a name has
	 * several methods, the one taking the argument list wins.
	 */
	private static final class Members {
		final HashMap<String, Method> getters = new HashMap<String, Method>();
		final HashMap<String, Method> setters = new HashMap<String, Method>();
		final HashMap<String, Method> functions = new HashMap<String, Method>();

		Members(Class<?> c) {
			for (Method m : c.getMethods()) {
				String name = m.getName();
				int params = m.getParameterTypes().length;
				if (name.startsWith("jsGet_") && params == 0) {
					getters.put(name.substring(6), m);
				} else if (name.startsWith("jsSet_") && params == 1) {
					setters.put(name.substring(6), m);
				} else if (name.startsWith("jsFunction_")) {
					String key = name.substring(11);
					Method old = functions.get(key);
					if (old == null || takesArgList(m) || (!takesArgList(old) && params > old.getParameterTypes().length)) {
						functions.put(key, m);
					}
				}
			}
		}
	}

	/**
	 * Makes an object of the class for script (new TreeItem()), with the window and the
	 * arguments when the class takes them.
	 */
	static JSBaseObject create(Class<? extends JSBaseObject> type, JSWindowValue window, Object[] args) {
		try {
			JSBaseObject obj;
			try {
				obj = type.getConstructor(JSWindowValue.class, Object[].class).newInstance(window, args);
			} catch (NoSuchMethodException e) {
				try {
					obj = type.getConstructor(JSWindowValue.class).newInstance(window);
				} catch (NoSuchMethodException e2) {
					obj = type.getConstructor().newInstance();
				}
			}
			if (obj.glob_ == null) {
				obj.glob_ = window;
			}
			return obj;
		} catch (InvocationTargetException e) {
			throw Context.throwAsScriptRuntimeEx(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	static boolean takesArgList(Method m) {
		Class<?>[] types = m.getParameterTypes();
		return types.length == 1 && types[0] == Object[].class;
	}

	/**
	 * A jsFunction_ method of one object as a script function.
	 */
	static final class MethodFunction extends BaseFunction {

		private static final long serialVersionUID = -2931865087713651264L;

		private final Object target;
		private final Method method;

		MethodFunction(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public String getFunctionName() {
			return method.getName().substring(11);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Class<?>[] types = method.getParameterTypes();
			Object[] javaArgs;
			if (takesArgList(method)) {
				Object[] list = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					list[i] = args[i] instanceof CharSequence ? args[i].toString() : args[i];
				}
				javaArgs = new Object[] { list };
			} else {
				javaArgs = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					javaArgs[i] = convert(i < args.length ? args[i] : null, types[i]);
				}
			}
			Object result = invoke(method, target, javaArgs);
			if (method.getReturnType() == Void.TYPE) {
				return Undefined.instance;
			}
			return toScript(result, ScriptableObject.getTopLevelScope(scope));
		}
	}

	/**
	 * The script constructor of a class (TreeItem, Vcard, ...): new Name(...) makes an object of
	 * the page's window.
	 */
	static final class ClassConstructor extends BaseFunction {

		private static final long serialVersionUID = 8017786532017720546L;

		private final Class<? extends JSBaseObject> type;
		private final String name;
		private final JSWindowValue window;

		ClassConstructor(Class<? extends JSBaseObject> type, String name, JSWindowValue window) {
			this.type = type;
			this.name = name;
			this.window = window;
		}

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			Object[] list = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				list[i] = args[i] instanceof CharSequence ? args[i].toString() : args[i];
			}
			return (Scriptable) toScript(create(type, window, list), ScriptableObject.getTopLevelScope(scope));
		}
	}
}
