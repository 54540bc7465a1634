/*
 * Pairs a ScreenView with two flags, visibleFlag and readyFlag, both false until changed.
 */
package com.welmerex.gaea.client.html.view;

class ScreenViewState {

	final ScreenView screenView;

	boolean visibleFlag;

	boolean readyFlag;

	ScreenViewState(ScreenView view) {

		this.screenView = view;

		this.visibleFlag = false;

		this.readyFlag = false;

	}

}
