/*
 * Runnable that places the ScreenView's webView on the screen at the bounds given by a PageAttrs.
 * It does nothing when there is no webView, or when the ScreenViewState tag on it has visibleFlag
 * or readyFlag set. Otherwise it removes the webView from the given layout if that layout has
 * children, assigns id 90011, adds the webView to the screen at the bounds, and focuses it.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.engine.PageAttrs;

final class ViewLayoutTask implements Runnable {
    final ScreenView screen;
    final AbsoluteLayout layout;
    final PageAttrs layoutInfo;
    ViewLayoutTask(ScreenView screen, AbsoluteLayout layout, PageAttrs layoutInfo) {
        this.screen = screen;
        this.layout = layout;
        this.layoutInfo = layoutInfo;
    }
    @Override
    public void run() {
        if (screen.webView == null) return;
        // The webView's tag must already hold a ScreenViewState; with no tag, the flag check
        // throws NullPointerException.
        ScreenViewState state = (ScreenViewState) screen.webView.getTag();
        if (state.visibleFlag || state.readyFlag) return;
        
        // removeView is called only when the layout has at least one child.
        if (layout.getChildCount() > 0 && screen.webView != null) {
            layout.removeView(screen.webView);
        }
        screen.webView.setId(90011);
        int vviewWidth = layoutInfo.bounds.width;
        int vviewHeight = layoutInfo.bounds.height;
        int vViewLeft = layoutInfo.bounds.x;
        int vViewTop = layoutInfo.bounds.y;
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                vviewWidth, vviewHeight, vViewLeft, vViewTop);
        screen.addView(screen.webView, lp);
        screen.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        screen.webView.requestFocus();
    }
}
