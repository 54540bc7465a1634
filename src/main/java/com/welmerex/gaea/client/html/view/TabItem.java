package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

import java.util.List;

/**
 * A tab (the tab tag): tabs of the same name form a group of which one is selected; clicking a
 * tab selects it and opens its link. A fixed tab (mode "fixed") keeps its selection whatever the
 * group.
 */
public class TabItem extends ContainerElement {

	public boolean isFixed;

	public TabItem(DomNode node) {
		super(node);
		flags |= 1;
		if (attributes != null) {
			setSelected(getBoolAttr(attributes, 232, true, false));
			isFixed = attributes.getString(663, "").equalsIgnoreCase("fixed");
		}
	}

	/** Selects this tab and clears the others of its group on the page. */
	public void select() {
		if (getPage() != null && getPage().elementsByName != null && name != null) {
			Object group = getPage().elementsByName.get(name);
			if (group instanceof List) {
				for (Object o : (List) group) {
					if (o instanceof TabItem && o != this && !((TabItem) o).isFixed) {
						((TabItem) o).setSelected(false);
					}
				}
			}
		}
		setSelected(true);
		repaint();
	}

	@Override
	public boolean handleClickEvent() {
		select();
		String url = getHref();
		return url.length() == 0 || openUrl(url);
	}
}
