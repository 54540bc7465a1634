/*
 * Shows a component's native Android view inside the app's main view. The view is detached, given
 * AbsoluteLayout params built from the component's bounds, made visible, added back and focused.
 * Nothing happens while a page is given but not yet loaded, or when the component has no native
 * view; failures are logged.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage;

final class NativeShowRunnable implements Runnable {
    final NativeComponentView nativeView;
    final HtmlPage page;

    NativeShowRunnable(NativeComponentView nativeComponentView, HtmlPage htmlPage) {
        this.nativeView = nativeComponentView;
        this.page = htmlPage;
    }

    @Override
    public void run() {
        // A null page counts as ready, so the view is shown at once.
        if (this.page == null || this.page.isLoaded) {
            try {
                if (this.nativeView.nativeView != null) {
                    // Removing first keeps addView from throwing for a child that mainView already
                    // holds, and re-adding puts the view last among the children.
                    GaeaManager.getInstance().mainView.removeView(this.nativeView.nativeView);
                    // The AbsoluteLayout.LayoutParams constructor takes width, height, x and y in
                    // that order.
                    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(this.nativeView.bounds.width,
                            this.nativeView.bounds.height, this.nativeView.bounds.x, this.nativeView.bounds.y);
                    this.nativeView.nativeView.setLayoutParams(lp);
                    this.nativeView.nativeView.setVisibility(View.VISIBLE);
                    GaeaManager.getInstance().mainView.addView(this.nativeView.nativeView);
                    this.nativeView.nativeView.requestFocus();
                }
            } catch (Exception e) {
                Log.e(NativeComponentView.TAG, "show native fail", e);
                e.printStackTrace();
            }
        }
    }
}
