package com.welmerex.gaea.client.core.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.action.ActionHandler;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.module.DataManagerModule;
import com.welmerex.gaea.client.core.plugin.PluginManager;

/**
 * The process-wide front of the engine. It keeps one module per id (0 pages, 1 data, 2 actions,
 * 3 connections, 4 plugins) and hands each event to the module it is sent to. Modules other than
 * the connection module touch views, so their events are handled on the main thread: an event
 * dispatched from another thread is posted there. The connection module queues its work on its
 * own threads and takes events from any thread.
 */
public class EventDispatcher {
	public static final int MODULE_COUNT = 5;
	private static EventDispatcher instance;

	private BaseView[] modules = new BaseView[MODULE_COUNT];
	private Handler handler;
	private boolean paused = false;

	private EventDispatcher() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	/**
	 * Creates the modules and sends each the init event (type 1). Runs once; a later call after
	 * pause only resumes dispatching.
	 */
	public void init(Context context) {
		paused = false;
		if (modules[0] != null) {
			return;
		}
		AppPaths.imageCachePath = AppConfig.getRootPath() + "data/imagecache/";
		register(new PageManager());
		register(new DataManagerModule());
		register(new ActionHandler());
		register(ConnManager.getInstance());
		register(new PluginManager());
		for (int i = 0; i < MODULE_COUNT; i++) {
			modules[i].handleEvent(new AppPaths(1), context);
		}
	}

	public void register(BaseView module) {
		modules[module.getModuleId()] = module;
	}

	public BaseView getModule(int id) {
		if (id < 0 || id >= MODULE_COUNT) {
			return null;
		}
		return modules[id];
	}

	public BaseView getManager(int id) {
		return getModule(id);
	}

	public BaseView getStack(int id) {
		return getModule(id);
	}

	public BaseView getPageManager(int id) {
		return getModule(id);
	}

	public BaseView getHandler(int id) {
		return getModule(id);
	}

	public BaseView getService(int id) {
		return getModule(id);
	}

	/**
	 * Hands event to module id. On the main thread, and always for the connection module, the
	 * module's result is returned; from another thread the event is posted to the main thread
	 * and true is returned. Nothing is handled while paused or when no module has that id.
	 */
	public boolean dispatch(int id, AppPaths event, Context context) {
		BaseView module = getModule(id);
		if (module == null || event == null || paused) {
			return false;
		}
		if (id == 3 || Looper.myLooper() == Looper.getMainLooper()) {
			return module.handleEvent(event, context);
		}
		post(id, event, context);
		return true;
	}

	public boolean dispatchEvent(int id, AppPaths event, Context context) {
		return dispatch(id, event, context);
	}

	public boolean sendEvent(int id, AppPaths event, Context context) {
		return dispatch(id, event, context);
	}

	public boolean processEvent(int id, AppPaths event, Context context) {
		return dispatch(id, event, context);
	}

	/**
	 * Queues the event on the main thread, so it is handled after the current call returns.
	 */
	public void post(final int id, final AppPaths event, final Context context) {
		handler.post(new Runnable() {
			public void run() {
				BaseView module = getModule(id);
				if (module != null && !paused) {
					module.handleEvent(event, context);
				}
			}
		});
	}

	public void postEvent(int id, AppPaths event, Context context) {
		post(id, event, context);
	}

	public void dispatchDelayed(int id, AppPaths event, Context context) {
		post(id, event, context);
	}

	/**
	 * Stops dispatching and drops the events still queued; init resumes.
	 */
	public void pause(Context context) {
		paused = true;
		handler.removeCallbacksAndMessages(null);
		ConnManager.getInstance().closeAll();
	}

	public void exitApp(Context context) {
		GaeaManager.exitApp(context);
	}
}
