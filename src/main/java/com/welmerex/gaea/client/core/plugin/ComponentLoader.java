/*
 * Holds the reflective handles for one plugin, filled in by PluginManager.loadPlugin, and builds
 * wrapped components from them. createComponent asks the factory for a raw component by name,
 * wraps it, resolves its methods and initialises it, and initialisation in turn calls back
 * createComponentContext. An exception anywhere along that path yields null.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.html.view.NativeComponentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ComponentLoader {
    String logTag = "ComponentFactory";
    Object componentFactory;
    Class<?> contextClass;
    Constructor<?> contextConstructor;
    Class<?> factoryClass;
    Method createComponentMethod;
    
    NativeComponent createComponent(String name, String projectName, NativeComponentView view, Context context) {
        NativeComponent result;
        try {
            Object component = createComponentMethod.invoke(componentFactory, name);
            result = new NativeComponent(this, component, projectName, view, context); 
            result.lookupMethods();
            result.initComponent();
        } catch(Exception e) {
            Log.e(logTag, "component createComponentByType fail", e);
            e.printStackTrace();
            return null;
        }
        return result;
    }
    
    Object createComponentContext(NativeComponent comp) {
        Object result;
        try {
            // Arguments follow the (Object, String, Context) constructor looked up by
            // PluginManager: the wrapper itself, its project name and its Android context.
            result = contextConstructor.newInstance(comp, comp.projectName, comp.context);
        } catch (Exception e) {
            Log.e(logTag, "component createComponentContext fail", e);
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
