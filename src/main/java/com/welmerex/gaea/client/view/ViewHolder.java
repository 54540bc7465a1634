package com.welmerex.gaea.client.view;

/**
 * One entry of the page manager's popup, dialog and float view lists: the view it holds, cleared
 * when the view is taken off.
 */
public class ViewHolder {

	public Object view;

	public ViewHolder() {
	}
}
