package com.welmerex.gaea.client.html.view;

/**
 * Stage of a pull-to-refresh view: idle, pulled a little, pulled far enough to refresh on
 * release, and refreshing.
 */
public enum RefreshState {
	State_None,
	State_Drag,
	State_Release,
	State_Refresh
}
