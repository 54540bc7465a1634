/*
 * When run, moves and resizes the owner's native Android view to the stored bounds by rewriting
 * its AbsoluteLayout parameters. A null native view is skipped, and any failure is logged rather
 * than thrown.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rect2;

final class NativeMoveRunnable implements Runnable {
    final NativeComponentView owner;
    final Rect2 bounds;

    NativeMoveRunnable(NativeComponentView nativeComponentView, Rect2 baseImage) {
        this.owner = nativeComponentView;
        this.bounds = baseImage;
    }

    @Override
    public void run() {
        try {
            if (this.owner.nativeView != null) {
                // The cast requires the view's parent to be an AbsoluteLayout; any other params
                // type throws ClassCastException, which the catch below logs.
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.owner.nativeView.getLayoutParams();
                lp.x = this.bounds.x;
                lp.y = this.bounds.y;
                lp.width = this.bounds.width;
                lp.height = this.bounds.height;
                // Setting the params again, rather than only changing the object, makes the view
                // request a new layout.
                this.owner.nativeView.setLayoutParams(lp);
            }
        } catch (Exception e) {
            Log.e(NativeComponentView.TAG, "move native fail", e);
            e.printStackTrace();
        }
    }
}
