package com.welmerex.gaea.client.core.action;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.dom.HtmlParser;

/**
 * Base of the modules that EventDispatcher hands events to (pages, data, connections, plugins)
 * and of the pages themselves. A module answers handleEvent for the events sent to its id and
 * sends events on to other modules with aSend. A page also gets the input of the canvas through
 * the on... methods (each returns whether it was handled; the base handles none) and the
 * lifecycle of its activity through the on...2 methods.
 */
public abstract class BaseView {

	/**
	 * The id EventDispatcher registers this module under; -1 for objects that are not modules.
	 */
	public short getModuleId() {
		return -1;
	}

	/**
	 * Returns true when the event was handled. The base handles nothing and claims every event.
	 */
	public boolean handleEvent(AppPaths event, Context context) {
		return true;
	}

	/**
	 * Sends event to the module registered under moduleId.
	 */
	public boolean aSend(int moduleId, AppPaths event, Context context) {
		return EventDispatcher.getInstance().dispatch(moduleId, event, context);
	}

	public int getDefaultZoom() {
		return 0;
	}

	public boolean openDocument(HtmlParser document, boolean reload, Context context, int width, int height) {
		return false;
	}

	public String[] getValues(String name) {
		return null;
	}

	public void release() {
	}

	public boolean onTouchDown(TouchDownEvent event) {
		return false;
	}

	public boolean onTouchMove(TouchMoveEvent event) {
		return false;
	}

	public boolean onTouchUp(TouchUpEvent event) {
		return false;
	}

	public boolean onTap(AppPaths event) {
		return false;
	}

	public boolean onDoubleTap(DoubleTapEvent event) {
		return false;
	}

	public boolean onLongPress(LongPressEvent event) {
		return false;
	}

	public boolean onFling(FlingEvent event) {
		return false;
	}

	public boolean onMultiTouch(AppPaths event) {
		return false;
	}

	public boolean onFocus(FocusEvent event) {
		return false;
	}

	public boolean onKeyDown(KeyDownEvent event, Context context) {
		return false;
	}

	public boolean onKeyUp(KeyUpEvent event, Context context) {
		return false;
	}

	public boolean onSystemEvent(SystemEvent event) {
		return false;
	}

	public void onLoad2() {
	}

	public void onAttach2() {
	}

	public void onActivate2() {
	}

	public void onResume2() {
	}

	public void onPause2() {
	}

	public void onDeactivate2() {
	}

	public void onDetach2() {
	}

	public void onDestroy2() {
	}

	public void onConfigurationChanged2() {
	}

	public void onLowMemory2() {
	}
}
