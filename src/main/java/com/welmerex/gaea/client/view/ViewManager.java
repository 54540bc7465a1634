package com.welmerex.gaea.client.view;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Knows which pages and views are alive, so that an answer that comes back late goes only to a
 * view that still exists. A view counts as alive from when it is added until it is removed (or
 * dropped by the garbage collector).
 */
public class ViewManager {

	private static ViewManager instance;

	private final Set<Object> views = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

	private ViewManager() {
	}

	public static synchronized ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	public void addView(Object view) {
		if (view != null) {
			views.add(view);
		}
	}

	/** A view that loads its content in the background. */
	public void addLoadingView(Object view) {
		addView(view);
	}

	/** A page about to send a request whose answer comes back to it. */
	public void prepareForPage(Object page) {
		addView(page);
	}

	public void register(Object view) {
		addView(view);
	}

	public void removeView(Object view) {
		views.remove(view);
	}

	public boolean contains(Object view) {
		return view != null && views.contains(view);
	}

	public boolean isViewAlive(Object view) {
		return contains(view);
	}
}
