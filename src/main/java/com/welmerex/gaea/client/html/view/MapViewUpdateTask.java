/*
 * Runnable that places the ScreenView's shared gmapView, an AMap MapView, into its absolute layout
 * at the bounds from a MapView.LayoutParams. The view is added only while screen.inputActive is
 * false; on every run, unless ScreenView.gmapViewHidden is set, the bounds are applied and the
 * view is shown and focused.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.amap.mapapi.map.MapView;

final class MapViewUpdateTask implements Runnable {
    final ScreenView screen;
    final MapView.LayoutParams lp;
    MapViewUpdateTask(ScreenView screen, MapView.LayoutParams lp) {
        this.screen = screen;
        this.lp = lp;
    }
    @Override
    public void run() {
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y);
        if (screen.inputActive == false) {
            screen.inputActive = true;
            screen.addView(screen.gmapView, lp1);
        }
        if (!ScreenView.gmapViewHidden) {
            screen.gmapView.setLayoutParams(lp1);
            screen.gmapView.setVisibility(View.VISIBLE);
            // Scrollbars overlay the map content instead of taking space at its edge.
            screen.gmapView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            screen.gmapView.requestFocus();
        }
    }
}
