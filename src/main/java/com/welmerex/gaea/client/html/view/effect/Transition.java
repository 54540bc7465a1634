package com.welmerex.gaea.client.html.view.effect;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.view.PageView;

/**
 * The pull transition of a page: pulling the content down past its top (or up past its bottom)
 * shows a bar, and releasing on the bar opens the page's top (or bottom) link. topView and
 * bottomView show while pulling, topBar and bottomBar once the pull is far enough.
 */
public class Transition extends PageView {

	public PageView content;
	public PageView topView;
	public PageView topBar;
	public PageView bottomView;
	public PageView bottomBar;
	/** The bar that stays shown while the bottom link loads. */
	public PageView bottomHandle;
	public String topUrl;
	public String bottomUrl;
	/** Set each frame a release bar is drawn; a release fires only then. */
	public boolean shown;
	public boolean topActive;
	public boolean bottomActive;
	public boolean transitioning;

	public Transition(DomNode node) {
		super(node);
		if (attributes != null) {
			String top = attributes.getString(650, "");
			String bottom = attributes.getString(655, "");
			topUrl = top.length() > 0 ? top : null;
			bottomUrl = bottom.length() > 0 ? bottom : null;
		}
	}

	/** Height the content is pulled down before the top bar replaces the top view. */
	public int topHeight() {
		return topView != null ? topView.getFrameSize(1, GaeaManager.getAppContext()) : 0;
	}

	public int bottomHeight() {
		return bottomView != null ? bottomView.getFrameSize(1, GaeaManager.getAppContext()) : 0;
	}

	/** Starts the transition to view (the current content when null). */
	public void activate(PageView view, boolean animate, boolean repaintNow) {
		if (view != null) {
			content = view;
		}
		transitioning = animate;
		if (repaintNow && content != null) {
			content.repaint();
		}
	}

	/** Ends the transition: nothing is pulled or shown any more. */
	public void reset() {
		shown = false;
		topActive = false;
		bottomActive = false;
		transitioning = false;
	}
}
