package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.action.ScrollEvent;

/**
 * A swipe passed on to the children of a view.
 */
public class ChildEvent extends ScrollEvent {
}
