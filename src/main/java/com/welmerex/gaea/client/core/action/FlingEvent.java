package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A two-finger gesture (type 70): first and second are the fingers where it starts, start and
 * end where it goes, point1 and point2 the fingers now; phase 0 starts, 2 moves; action 0 down,
 * 2 up.
 */
public class FlingEvent extends AppPaths {
	public static final int TYPE = 70;
	public Point3 first = new Point3();
	public Point3 second = new Point3();
	public Point3 start = new Point3();
	public Point3 end = new Point3();
	public Point3 point1 = new Point3();
	public Point3 point2 = new Point3();
	public int phase;
	public int action;
	public boolean readonlyMode;

	public FlingEvent() {
		super(TYPE);
	}
}
