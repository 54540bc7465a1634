package com.welmerex.gaea.client.html.view;

/**
 * The base of the per-item records a view keeps for the items it shows; each knows the view
 * that hosts it.
 */
class BaseItem {

	final ItemHost host;

	BaseItem(ItemHost host) {
		this.host = host;
	}
}
