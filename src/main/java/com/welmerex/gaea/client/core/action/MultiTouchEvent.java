package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.Point3;

/**
 * A pinch on the page: the fingers first and second, their center and the focus point.
 */
public class MultiTouchEvent extends UiEvent {
	public static final int TYPE = 41;
	public Point3 first = new Point3();
	public Point3 second = new Point3();
	public Point3 center = new Point3();
	public Point3 focus = new Point3();

	public MultiTouchEvent() {
		super(TYPE);
	}
}
