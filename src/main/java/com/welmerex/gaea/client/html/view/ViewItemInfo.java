/*
 * Plain data holder for one item of an ItemHost, with public fields set and read by other code;
 * state starts at -1 rather than 0.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.CellMetrics;

class ViewItemInfo extends BaseItem {
	final ItemHost owner;
	public String text;
	public int type;
	public String url;
	public int index;
	public String format;
	public int level;
	public String hint;
	public String label;
	public String summary;
	public int state = -1;
	public String name;
	public CellMetrics imageRef;
	public ViewItemInfo(ItemHost owner) {
		super(owner);
		this.owner = owner;
		
	}

}
