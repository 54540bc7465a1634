/*
 * Registers plugins by name and creates their components. registerPlugin loads a plugin once
 * through loadPlugin, which resolves a factory class and a context class by naming convention and
 * stores a ComponentLoader under the plugin name. createComponent later finds that loader by the
 * same name. As a BaseView, the class reports module id 4 and answers true to every event.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.html.view.NativeComponentView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager extends BaseView {
    static String logTag = "PluginManager======";
    /**
     * Project name of the last successful registration; createComponent passes this one value to
     * every component, whichever plugin it comes from.
     */
    private String pluginName = "";
    public HashMap<String, ComponentLoader> components = new HashMap<String, ComponentLoader>();

    /**
     * @Title: loadPlugin
     * @Description: 加载插件
     * @param @param pluginNm
     * @param @return
     * @return boolean
     * @throws
     */
    @SuppressWarnings({  "unchecked" })
    private boolean loadPlugin(String pluginNm) {
        String cname;
        boolean result = true;
        try {
            // Example: pluginNm "video" gives com.appplugin.video.ComponentFactory and
            // com.appplugin.video.stub.ComponentContext.
            cname = "com.appplugin." + pluginNm;
            Class<?> factoryClass = Class.forName(cname + ".ComponentFactory");
            Object componentFactory = factoryClass.getConstructor().newInstance();
            // getDeclaredMethod finds createComponent only when it is declared on the factory
            // class itself, not inherited; setAccessible lets a non-public one be invoked.
            Method cascadeComponentMethod = factoryClass.getDeclaredMethod("createComponent", String.class);
            cascadeComponentMethod.setAccessible(true);
            Class<?> contextClz = Class.forName(cname + ".stub.ComponentContext");
            Constructor<?> contextConstructor = contextClz
                    .getConstructor(Object.class, String.class, Context.class);
            ComponentLoader loader = new ComponentLoader();
            loader.componentFactory = componentFactory;
            loader.factoryClass = factoryClass;
            loader.createComponentMethod = cascadeComponentMethod;
            loader.contextClass = contextClz;
            loader.contextConstructor = contextConstructor;
            // Only reached when every lookup succeeded, so a failure stores nothing and returns
            // false.
            components.put(pluginNm, loader);
        } catch (Throwable e) {
            Log.e(logTag, "Load JAR fail ", e);
            result = false;
        }
        return result;
    }

    /**
     * @Title: createComponent
     * @Description: 创建 插件组件的对象
     * @param @param name
     * @param @param view
     * @param @param context
     * @param @return
     * @return NativeComponent
     * @throws
     */
    public NativeComponent createComponent(String name, NativeComponentView view, Context context) {
        if (components.size() <= 0) {
            Log.d(logTag, "Native component not loaded");
            return null;
        }
        // The component name is both the map key and the name given to the factory, so it must
        // match a registered plugin name.
        ComponentLoader loader = components.get(name);
        if (loader != null) {
            return loader.createComponent(name, pluginName, view, context);
        }
        return null;
    }

    /**
     * @Title: registerPlugin
     * @Description: 判断容器 是否 保存该插件 ，没有则加载
     * @param @param projectName
     * @param @param cname
     * @return void
     * @throws
     */
    public void registerPlugin(String projectName, String cname) {
        // Since an empty map contains no key, this reduces to a name not yet loaded. Registering
        // an already loaded name again changes nothing, pluginName included.
        if (components == null || (components != null && components.size() <= 0) || !components.containsKey(cname)) {
            if (loadPlugin(cname)) {
                pluginName = projectName;
            }
        }
    }

    @Override
    public short getModuleId() {
        return 4;
    }

    /**
     * @Title: handleEvent
     * @Description: 接收消息 处理
     */
    @Override
    public boolean handleEvent(AppPaths data, Context context) {
        switch (data.getEventType()) {
        case 1:

            break;
        }
        return true;
    }

}
