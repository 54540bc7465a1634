package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;

/**
 * A button of a control bar (page switch bar, preview and signature toolbars): where it is, its
 * icons and background, and its state (4 normal, 5 pressed, 6 released, as the bars use them).
 */
public class ControlItem {

	public Rect2 bounds = new Rect2();
	public Drawable icon;
	public Drawable selectedIcon;
	public Drawable background;
	public int state;
	/** The middle button, which shows the page number. */
	public boolean isCenter;
	public boolean isMiddle;
	/** Whether the button shows a count beside its icon. */
	public boolean showCount;

	/** The icon for the current state: the selected one while pressed, when there is one. */
	public Drawable currentIcon() {
		return state == 5 && selectedIcon != null ? selectedIcon : icon;
	}

	public void release() {
		icon = null;
		selectedIcon = null;
		background = null;
	}
}
