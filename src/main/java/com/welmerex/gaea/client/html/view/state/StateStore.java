package com.welmerex.gaea.client.html.view.state;

import java.util.HashMap;

/**
 * The states of the choices of a control, by key. A key asked for the first time gets an
 * unchecked state.
 */
public class StateStore {

	private final HashMap<String, StateItem> items = new HashMap<String, StateItem>();

	public StateItem get(String key) {
		StateItem item = items.get(key);
		if (item == null) {
			item = new StateItem(key);
			items.put(key, item);
		}
		return item;
	}

	public void put(StateItem item) {
		items.put(item.key, item);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}
}
