package com.welmerex.gaea.client.base;

import android.view.View;

/**
 * The side menu the main screen may slide in beside the pages (AppConfig.sideMenu): open while
 * shown, holding the view it shows. Back closes no page while it is open without content.
 */
public class SideMenu {

	private boolean open;

	private View content;

	public boolean isOpen() {
		return open;
	}

	public View getContent() {
		return content;
	}
}
