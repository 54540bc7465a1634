/*
 * Names each corner and each side of a box, plus a NULL value.
 */
package com.welmerex.gaea.client.html.view;

public enum ResizeHandle {
	NULL,
	LEFT_TOP,
	RIGHT_TOP,
	LEFT_BOTTOM,
	RIGHT_BOTTOM,
	LEFT,
	BOTTOM,
	RIGHT,
	TOP
}
