/*
 * Mutable display flags for a view; every flag starts false and the name area starts hidden.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.engine.NameAreaType;

public class ViewStyle {
	public String name = "";
	public NameAreaType nameAreaType = NameAreaType.RT_NAMEAREA_HIDDEN;
	public boolean visible = false;
	public boolean enabled = false;
	public boolean selected = false;
	public boolean focused = false;
}
