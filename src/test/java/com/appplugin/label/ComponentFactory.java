package com.appplugin.label;

/**
 * A small native plug-in such as a host app ships: the client loads com.appplugin.TYPE.ComponentFactory
 * for an object element of type TYPE. This one's component, "label", is a text view.
 */
public class ComponentFactory {

	public Object createComponent(String type) {
		return new LabelComponent();
	}
}
