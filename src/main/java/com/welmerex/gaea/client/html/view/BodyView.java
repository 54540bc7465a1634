package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * The body of a page: the scrolling pager that holds its content. It keeps the scripts run on
 * the volume keys and whether the page was stopped.
 */
public class BodyView extends PagerView {

	/** Scripts run when the volume keys are pressed; the page's script sets them. */
	public String onVolumeDownScript;
	public String onVolumeUpScript;
	/** Set while the page is stopped, cleared when it starts again. */
	public boolean isStopped;

	public BodyView(DomNode node) {
		super(node);
	}

	/** The page's background colour is the body's until its style gives one. */
	@Override
	public void onAttach(PageView parent, Context context) {
		super.onAttach(parent, context);
		backgroundColor = getPage().backgroundColor;
	}

	@Override
	public void onPause() {
		super.onPause();
		isStopped = true;
	}
}
