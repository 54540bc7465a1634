/*
 * Holds the display parameters of one item (position, width, texts, link and style) for an
 * ItemHost. tag starts at -1, and the owner is also passed to BaseItem.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.CellMetrics;

class ViewParams extends BaseItem {
    public String action;
    public int left;
    public String label;
    public int tag;
    public String target;
    public String text;
    public int top;
    public String url;
    public int width;
    final ItemHost owner;
    public String src;
    public CellMetrics style;

    public ViewParams(ItemHost owner) {
        super(owner);
        this.owner = owner;
        this.tag = -1;
    }
}
