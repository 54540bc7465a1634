package com.welmerex.gaea.client.common;

/**
 * The view description a window is registered with: the view factory hands one out for system
 * windows and one for application windows, and the window passes it back when it registers its
 * application. Callers only hold and pass it on.
 */
public class ViewSpec {
}
