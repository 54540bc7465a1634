package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.ClientUpdateMessage;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.core.message.KillEvent;
import com.welmerex.gaea.client.core.message.UpdateEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.launch.startup.task.StartupTask;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The client's timed services: the delayed (or repeated) client update check that the start
 * asks for when it could not reach the server, and the stopping of the pages' script timers.
 */
public class ServiceManager {

	private static ServiceManager instance;

	private Timer timer;

	private ServiceManager() {
	}

	public static synchronized ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	/**
	 * Runs the start check again after the message's delay, and then every delay ms when it
	 * repeats, until a kill stops it. showDialog says whether the check shows its progress.
	 */
	public synchronized boolean handleClientUpdate(final ClientUpdateMessage message) {
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask() {
			public void run() {
				StringUtil.mainHandler.post(new Runnable() {
					public void run() {
						StartupTask.execute(GaeaManager.getAppContext(), message.showDialog);
					}
				});
			}
		};
		long delay = Math.max(0, message.delay);
		if (message.repeat && delay > 0) {
			timer.schedule(task, delay, delay);
		} else {
			timer.schedule(task, delay);
		}
		return true;
	}

	/**
	 * An update of the apps runs the start check at once.
	 */
	public boolean handleUpdate(UpdateEvent event) {
		StringUtil.mainHandler.post(new Runnable() {
			public void run() {
				StartupTask.execute(GaeaManager.getAppContext(), false);
			}
		});
		return true;
	}

	/**
	 * Stops the pending update checks and the script timers (setTimeout, setInterval) of every
	 * page of every window.
	 */
	public boolean handleKill(KillEvent event) {
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
		if (pageManager == null) {
			return true;
		}
		List windows = pageManager.getStacks();
		for (int i = 0; windows != null && i < windows.size(); i++) {
			ArrayList pages = ((WindowManager2) windows.get(i)).getPageStack();
			for (int j = 0; pages != null && j < pages.size(); j++) {
				HtmlPage page = (HtmlPage) pages.get(j);
				if (page != null && page.getScript() != null) {
					cancelTimers(page.getScript().getWindowValue());
				}
			}
		}
		return true;
	}

	private static void cancelTimers(JSWindowValue window) {
		HashMap timers = window.getTimerMap();
		if (timers == null) {
			return;
		}
		for (Iterator it = timers.values().iterator(); it.hasNext();) {
			((Timer) it.next()).cancel();
		}
		timers.clear();
	}
}
