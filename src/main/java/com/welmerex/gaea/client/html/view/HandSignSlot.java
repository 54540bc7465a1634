/*
 * Mutable record for one slot, holding its key, texts, hint, normal and pressed icons, bounds and
 * selection flag, bound to the AnimationMenuView that owns it.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;

public class HandSignSlot {

	public String key;
	public String text;
	public String subText;
	public String hint;
	public Drawable normalIcon;
	public Drawable pressedIcon;
	final AnimationMenuView owner;
	public Rect2 bounds;
	public boolean selected;
	
	public HandSignSlot(AnimationMenuView view) {
		this.owner = view;
		this.bounds = new Rect2();
		this.selected = false;
	}
}
