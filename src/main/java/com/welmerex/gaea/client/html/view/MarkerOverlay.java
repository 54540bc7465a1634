package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * The Baidu view's markers. A tap selects the marker, shows the pop view above it with the
 * marker's name and description and a button that navigates to it, and hands the marker to the
 * click callback.
 */
final class MarkerOverlay extends ItemizedOverlay {
	final BaiduMapView owner;

	MarkerOverlay(BaiduMapView baiduMapView, Drawable marker, MapView mapView) {
		super(marker, mapView);
		this.owner = baiduMapView;
	}

	/**
	 * Items are made, in order, only for the visible markers with both coordinates >= 0 (see
	 * refreshOverlay), so the index counts those markers alone.
	 */
	private int markerIndex(int itemIndex) {
		int n = -1;
		for (int i = 0; i < this.owner.markers.size(); i++) {
			MapMarkerInfo info = (MapMarkerInfo) this.owner.markers.get(i);
			if (info.visible && (info.latitude >= 0.0D) && (info.longitude >= 0.0D) && (++n == itemIndex)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected boolean onTap(int index) {
		int i = markerIndex(index);
		if (i < 0) {
			return false;
		}
		this.owner.selectedIndex = i;
		final MapMarkerInfo info = (MapMarkerInfo) this.owner.markers.get(i);
		if (this.owner.popView != null) {
			this.owner.titleView.setText(info.name);
			this.owner.descriptionView.setText(info.description);
			this.owner.navButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MarkerOverlay.this.owner.navigateToMarker(info.id);
				}
			});
			MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, getItem(index).getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
			if (this.owner.popView.getParent() == this.mapView) {
				this.mapView.updateViewLayout(this.owner.popView, params);
			} else {
				this.mapView.addView(this.owner.popView, params);
			}
			this.owner.popView.setVisibility(View.VISIBLE);
		}
		if ((this.owner.getClickCallback() != null) && (this.owner.htmlView != null)) {
			JSMapMark mark = new JSMapMark();
			mark.setMarkInfo(info);
			this.owner.htmlView.jsEngine.callJSFunction(this.owner.getClickCallback(), new Object[] { mark });
		}
		return true;
	}
}
