/*
 * Two layout directions for a menu bar: horizontal and vertical.
 */
package com.welmerex.gaea.client.html.view;

enum MenuBarOrientation {
	MENUBARLAYOUT_H, //水平
	MENUBARLAYOUT_V //垂直
}
