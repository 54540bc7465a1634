package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A two-finger gesture (type 70): first and second are the fingers, as GaeaCanvas sets them,
 * point1 and point2 the same two points under the names the image preview reads; start and end
 * where it goes; phase 0 starts, 2 moves.
 */
public class FlingEvent extends AppPaths {
	public static final int TYPE = 70;
	public Point3 first = new Point3();
	public Point3 second = new Point3();
	public Point3 start = new Point3();
	public Point3 end = new Point3();
	public Point3 point1 = first;
	public Point3 point2 = second;
	public int phase;
	public boolean readonlyMode;

	public FlingEvent() {
		super(TYPE);
	}
}
