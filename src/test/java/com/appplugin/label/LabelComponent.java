package com.appplugin.label;

import android.view.View;
import android.widget.TextView;

import com.appplugin.label.stub.ComponentContext;

import java.util.HashMap;
import java.util.Map;

/** The label component: shows its text property followed by the text of each child element. */
public class LabelComponent {

	private ComponentContext context;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final StringBuilder items = new StringBuilder();
	private TextView view;
	/** What the page last told the component: "start" or "stop". */
	public static String state;

	public void _sys_initComponent(Object context) {
		this.context = (ComponentContext) context;
	}

	public void setProjectName(String name) {
	}

	public void set(String name, String value) {
		properties.put(name, value);
	}

	public String get(String name) {
		return properties.get(name);
	}

	public void addChildElement(String tag, Object attributes) {
		items.append(", ").append(((Map) attributes).get("text"));
	}

	public void init() {
		view = new TextView(context.context);
		view.setText(properties.get("text") + items);
	}

	public View getView() {
		return view;
	}

	public void release() {
	}

	public void onStart() {
		state = "start";
	}

	public void onStop() {
		state = "stop";
	}

	public String call(String function, String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
		return null;
	}
}
