/*
 * Wraps one plugin component object and forwards calls to it by reflection. lookupMethods must run
 * first to resolve the methods by name; initComponent then hands the component a context built by
 * the loader, after which the host sets properties, starts, stops and calls it. Most forwarding
 * methods log and swallow failures, and they do nothing once release has cleared the component.
 * initComponent instead lets failures escape, so that ComponentLoader.createComponent can turn
 * them into null.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.view.NativeComponentView;

import java.lang.reflect.Method;
import java.util.Map;

public class  NativeComponent {
    
    static String logTag = "Client-Component";
    
    /**
     * The wrapped plugin object. It is null after release, and every forwarding method except
     * initComponent checks for that first.
     */
    Object component;
    
    NativeComponentView view;
    
    String projectName;
    
    Context context;
    
    ComponentLoader loader;
    
    /**
     * Reflective handles filled by lookupMethods; onActivityResult, onStart and onStop are
     * optional and stay null when the component lacks them.
     */
    Method initMethod;
    
    Method releaseMethod;
    
    Method getViewMethod;
    
    Method setProjectNameMethod;
    
    Method setPropertyMethod;
    
    Method addChildElementMethod;
    
    Method getPropertyMethod;
    
    Method sysInitComponentMethod;
    
    Method callMethod;
    
    Method onActivityResultMethod;
    
    Method onStartMethod;
    
    Method onStopMethod;
    
    /**
     * Released and set to null by release, after the component's own release.
     */
    JSCacheValue cacheValue;
    
    protected NativeComponent(ComponentLoader loader, Object component, String projectName, NativeComponentView view, Context context) {
        this.loader = loader;
        this.component = component;
        this.projectName = projectName;
        this.view = view;
        this.context = context;
    }
    
    public String callComponent(String[] argc) {
        if(component == null) {
            return null;
        }
        
        // argc[0] is the function name passed as call's first argument. An empty array returns an
        // empty string, while a released component returns null.
        if(argc.length == 0) {
            Log.e(logTag, "must give a function name in parameter");
            return "";
        }
        
        // call takes exactly eight Strings, so the arguments are copied into an array of eight.
        // For example, {"play", "a"} becomes play, a and six nulls, and anything past the eighth
        // element is dropped.
        Object[] realArgc = new Object[8];
        for(int idx = 0; idx < realArgc.length; ++idx) {
            if(idx >= argc.length) {
                break;
            }
            realArgc[idx] = argc[idx];
        }
        try {
            // The Object[] is passed as invoke's varargs array, so each slot becomes one
            // parameter. Any failure, including a non-String result, is logged and null is
            // returned.
            return (String) callMethod.invoke(component, realArgc);
        } catch(Throwable e) {
            Log.e(logTag, "component call fail", e);
            e.printStackTrace();
        }
        return null;
    }
    
    void lookupMethods() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included. A missing required method
        // throws NoSuchMethodException out of here, which ComponentLoader.createComponent turns
        // into null.
        Class<?> cls = component.getClass();
        sysInitComponentMethod = cls.getMethod("_sys_initComponent", Object.class);
        sysInitComponentMethod.setAccessible(true);
        initMethod = cls.getMethod("init");
        initMethod.setAccessible(true);
        releaseMethod = cls.getMethod("release");
        releaseMethod.setAccessible(true);
        getViewMethod = cls.getMethod("getView");
        setProjectNameMethod = cls.getMethod("setProjectName", String.class);
        getViewMethod.setAccessible(true);
        setProjectNameMethod.setAccessible(true);
        setPropertyMethod = cls.getMethod("set", String.class, String.class);
        setPropertyMethod.setAccessible(true);
        getPropertyMethod = cls.getMethod("get", String.class);
        getPropertyMethod.setAccessible(true);
        addChildElementMethod = cls.getMethod("addChildElement", String.class, Object.class);
        addChildElementMethod.setAccessible(true);
        callMethod = cls.getMethod("call", 
                                   String.class,    //function name
                                   String.class,    //param1
                                   String.class,    //param2
                                   String.class,    //param3
                                   String.class,    //param4
                                   String.class,    //param5
                                   String.class,    //param6
                                   String.class);   //param7
        callMethod.setAccessible(true);
        try {
            // onActivityResult must take (Integer, Object), and dispatchActivityResult boxes its
            // int request code to match. A missing optional method is only printed, leaving its
            // field null.
            onActivityResultMethod = cls.getMethod("onActivityResult", Integer.class, Object.class);
            onActivityResultMethod.setAccessible(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            onStartMethod = cls.getMethod("onStart");
            onStartMethod.setAccessible(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            onStopMethod = cls.getMethod("onStop");
            onStopMethod.setAccessible(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /** Tells the component about the client hosting it: each entry is set as a property. */
    public void setHostInfo(Map info) {
        // Keys and values are cast to String, so a non-String entry throws ClassCastException out
        // of this loop after earlier entries were already set. An empty map sets nothing.
        for (Object key : info.keySet()) {
            setProperty((String) key, (String) info.get(key));
        }
    }

    public void dispatchActivityResult(int requestCode, Intent data) {
        if(component == null) {
            return;
        }
        try {
            // If onActivityResult was not found, the null field makes this line throw
            // NullPointerException; the catch logs it, so the call has no effect.
            onActivityResultMethod.invoke(component, requestCode, data);
        } catch(Throwable e) {
            Log.e(logTag, "component onActivityResult fail", e);
            e.printStackTrace();
        }
    }

    public void setProjectName(String name) {
        if(component == null) {
            return;
        }
        Log.d(logTag, "call native component setProjectName ("+name+")");
        try {
            setProjectNameMethod.invoke(component, name);
        } catch(Throwable e) {
            Log.e(logTag, "component setProjectName fail", e);
            e.printStackTrace();
        }
    }
    
    public void setProperty(String name, String value) {
        if(component == null) {
            return;
        }
        Log.d(logTag, "call native component set "+name+"="+value);
        try {
            setPropertyMethod.invoke(component, name, value);
        } catch(Throwable e) {
            Log.e(logTag, "component set fail", e);
            e.printStackTrace();
        }
    }

    public void addChildElement(String path, Map props) {
        if(component == null)
            return;
        try {
            addChildElementMethod.invoke(component, path, props);
        } catch(Throwable e) {
            Log.e(logTag, "component addChildElement fail", e);
            e.printStackTrace();
        }
    }
    
    public String getProperty(String name) {
        if(component == null) {
            return null;
        }
        Log.d(logTag, "call native component get "+name);
        try {
            return (String) getPropertyMethod.invoke(component, name);
        } catch(Throwable e) {
            Log.e(logTag, "component get fail", e);
            e.printStackTrace();
        }
        return null;
    }
    
    public void initComponent() {
        Object compcontext;
        try {
            // A null context from the loader is turned into an exception, so that it reaches the
            // caller unchecked through sneakyThrow, like any invoke failure.
            compcontext = loader.createComponentContext(this);
            if(compcontext == null) {
                throw new Exception("Can not init component");
            }
            sysInitComponentMethod.invoke(component, compcontext);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    public void init() {
        if(component == null)
            return;
        Log.d(logTag, "call native component init");
        try {
            initMethod.invoke(component);
        } catch(Exception e) {
            Log.e(logTag, "component init fail", e);
            e.printStackTrace();
        }
    }
    
    public void release() {
        if(component == null) {
            return;
        }
        Log.d(logTag, "call native component release");
        // A failure in the component's release is only printed; cacheValue is still released and
        // component is still cleared, so later calls become no-ops.
        try {
            releaseMethod.invoke(component);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(cacheValue != null) {
            try {
                cacheValue.release();
                cacheValue = null;
            } catch(Exception e) {
                Log.e(logTag, "component release fail", e);
                e.printStackTrace();
            }
        }
        component = null;
    }
    
    public View getView() {
        if(component == null) {
            return null;
        }
        try {
            // A result that is not a View fails the cast inside the try and yields null.
            return (View) getViewMethod.invoke(component);
        } catch(Exception e) {
            Log.e(logTag, "component getView fail", e);
            e.printStackTrace();
        }
        return null;
    }
    
    public void onStart() {
        if(component == null)
            return;
        try {
            // A component without onStart leaves the field null; the resulting
            // NullPointerException is caught and logged like any other failure.
            onStartMethod.invoke(component);
        } catch(Throwable e) {
            Log.e(logTag, "component onStart fail", e);
            e.printStackTrace();
        }
    }
    
    public void onStop() {
        if(component == null)
            return;
        try {
            onStopMethod.invoke(component);
        } catch(Throwable e) {
            Log.e(logTag, "component onStop fail", e);
            e.printStackTrace();
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // original throwable, checked or not, is thrown unchanged. The return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
