package com.welmerex.gaea.client.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.RepaintEvent;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DrawableLoader;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The engine as views that scroll by themselves use it: the context pages run in, the images of
 * the apps, the window that shows a page and repaints asked for from any thread.
 */
public class Engine {
	private static final Engine instance = new Engine();
	/** Set, a scrolled view may stay past its end instead of being pulled back. */
	public static boolean keepOverscroll = false;
	public static final ImageCache imageCache = new ImageCache();

	public static Engine getInstance() {
		return instance;
	}

	public static Context getContext() {
		return GaeaManager.getAppContext();
	}

	/**
	 * The window of page, or the current one for null; null while no page is open.
	 */
	public WindowManager2 findWindow(HtmlPage page) {
		if (page != null) {
			return page.window;
		}
		PageManager manager = (PageManager) EventDispatcher.getInstance().getManager(0);
		return manager != null ? manager.currentStack() : null;
	}

	/**
	 * Has the main canvas draw the region again, or everything when full is set, on the main
	 * thread.
	 */
	public void postRepaint(final RepaintEvent req) {
		StringUtil.mainHandler.post(new Runnable() {
			public void run() {
				GaeaManager.getInstance().renderPage(req.full ? null : (Rect2) req.region, false);
			}
		});
	}

	/**
	 * Images of an app by their address in its pages.
	 */
	public static class ImageCache {
		/**
		 * url as a page gives it: absolute, or relative to appPath, the app's folder.
		 */
		public Drawable getDrawable(String url, String appPath) {
			if (url == null || url.length() == 0) {
				return null;
			}
			String path = url.startsWith("/") || url.indexOf(':') > 0 || appPath == null ? url
					: appPath + url;
			return DrawableLoader.getInstance().load(path, -1L);
		}
	}
}
