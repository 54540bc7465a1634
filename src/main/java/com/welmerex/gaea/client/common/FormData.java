package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/**
 * Name/value pairs in the order they were added (form fields, request and answer headers). put
 * replaces the value of a name that is there already; add always appends.
 */
public class FormData {

	private final ArrayList<String> keys = new ArrayList<String>();

	private final ArrayList<String> values = new ArrayList<String>();

	public int size() {
		return keys.size();
	}

	public String keyAt(int index) {
		return keys.get(index);
	}

	public String valueAt(int index) {
		return values.get(index);
	}

	/** The value of the first pair with that name, or null. */
	public String get(String key) {
		int i = keys.indexOf(key);
		return i >= 0 ? values.get(i) : null;
	}

	public String getValue(String key) {
		return get(key);
	}

	public String getHeader(String key) {
		return get(key);
	}

	public String getKeyAt(int index) {
		return keyAt(index);
	}

	public String getValueAt(int index) {
		return valueAt(index);
	}

	public boolean containsKey(String key) {
		return keys.contains(key);
	}

	public void put(String key, String value) {
		int i = keys.indexOf(key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			add(key, value);
		}
	}

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public void addField(String key, String value) {
		add(key, value);
	}

	public void remove(String key) {
		int i = keys.indexOf(key);
		if (i >= 0) {
			keys.remove(i);
			values.remove(i);
		}
	}

	public void clear() {
		keys.clear();
		values.clear();
	}
}
