package com.welmerex.gaea.client.common;

/**
 * A rectangle in screen pixels, kept as its top-left corner and its size. The right and bottom
 * edges are exclusive: a rect at x 10 with width 5 covers the columns 10 to 14.
 */
public class Rect2 {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2() {
	}

	public Rect2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect2(Rect2 r) {
		set(r);
	}

	/**
	 * Copies r; a null r leaves this rect as it is.
	 */
	public void set(Rect2 r) {
		if (r != null) {
			this.x = r.x;
			this.y = r.y;
			this.width = r.width;
			this.height = r.height;
		}
	}

	public void copyFrom(Rect2 r) {
		set(r);
	}

	public void setFrom(Rect2 r) {
		set(r);
	}

	public void set(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void clear() {
		setBounds(0, 0, 0, 0);
	}

	public int right() {
		return x + width;
	}

	public int getRight() {
		return right();
	}

	public int bottom() {
		return y + height;
	}

	public int getBottom() {
		return bottom();
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** Whether r lies wholly inside this rect. */
	public boolean contains(Rect2 r) {
		return r != null && r.x >= x && r.y >= y && r.x + r.width <= x + width
				&& r.y + r.height <= y + height;
	}

	public boolean isSame(Rect2 r) {
		return r != null && r.x == x && r.y == y && r.width == width
				&& r.height == height;
	}

	public boolean sameAs(Rect2 r) {
		return isSame(r);
	}

	/**
	 * Grows the rect by d on every side; a negative d shrinks it. For example, inflate(-5) on
	 * 0,0 100x50 gives 5,5 90x40.
	 */
	public void inflate(int d) {
		x -= d;
		y -= d;
		width += 2 * d;
		height += 2 * d;
	}

	public void inset(int d) {
		inflate(d);
	}

	/**
	 * The overlap of a and b as a new rect, 0 wide and high when they do not meet.
	 */
	public static Rect2 intersect(Rect2 a, Rect2 b) {
		Rect2 r = new Rect2();
		intersect(a, b, r);
		return r;
	}

	/**
	 * Writes the overlap of a and b into out, which may be a or b itself. When they do not meet,
	 * out keeps the clamped corner and gets width and height 0.
	 */
	public static void intersect(Rect2 a, Rect2 b, Rect2 out) {
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.x + a.width, b.x + b.width);
		int bottom = Math.min(a.y + a.height, b.y + b.height);
		out.x = left;
		out.y = top;
		out.width = right > left ? right - left : 0;
		out.height = bottom > top ? bottom - top : 0;
	}

	/**
	 * out is the part of r that lies in origin, both in the same coordinates: a select's list
	 * row within its sheet (the rows and the sheet are laid out on the screen alike).
	 */
	public static void offset(Rect2 r, Rect2 origin, Rect2 out) {
		intersect(r, origin, out);
	}

	@Override
	public String toString() {
		return "Rect2(" + x + "," + y + " " + width + "x" + height + ")";
	}
}
