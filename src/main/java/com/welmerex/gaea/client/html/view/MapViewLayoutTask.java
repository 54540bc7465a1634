/*
 * Runnable that places a Baidu MapView inside the ScreenView's absolute layout, using the position
 * and size from a MapView.LayoutParams. It adds the map view only while screen.inputActive is
 * false, then applies the bounds and shows it unless ScreenView.gmapViewHidden is set.
 */
package com.welmerex.gaea.client.html.view;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.map.MapView;

final class MapViewLayoutTask implements Runnable {
    final ScreenView screen;
    final MapView.LayoutParams lp;
    final MapView amapView;
    MapViewLayoutTask(ScreenView screen, MapView.LayoutParams lp, MapView amapView) {
        this.screen = screen;
        this.lp = lp;
        this.amapView = amapView;
    }
    @Override
    public void run() {
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y);
        if (screen.inputActive == false) {
            // inputActive is set before addView, so a later run only repositions the existing
            // child instead of adding it again.
            screen.inputActive = true;
            screen.addView(amapView, lp1);
        }
        if (!ScreenView.gmapViewHidden) {
            amapView.setLayoutParams(lp1);
            amapView.setVisibility(View.VISIBLE);
        }
    }
}
