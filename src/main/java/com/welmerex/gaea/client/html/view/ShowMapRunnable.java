package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.welmerex.gaea.client.base.GmapApiMan;

/**
 * Shows the owner's native map. The first time, it sets the map up: the controller at the view's
 * zoom, satellite mode, the snapshot listener, the line, marker and location overlays, and a
 * location client for one fix; then it centres the map and starts the queued searches. Every time,
 * it makes the map visible and rebuilds the markers.
 */
final class ShowMapRunnable implements Runnable {
	final BaiduMapView owner;

	ShowMapRunnable(BaiduMapView baiduMapView) {
		this.owner = baiduMapView;
	}

	@Override
	public void run() {
		BaiduMapView view = this.owner;
		if (view.mapView == null) {
			return;
		}
		if (view.mapController == null) {
			Activity activity = (Activity) view.mapView.getContext();
			view.mapController = view.mapView.getController();
			view.mapController.setZoom(view.zoomLevel);
			view.mapView.setSatellite(view.satelliteMode);
			view.mapView.regMapViewListener(((GmapApiMan) activity.getApplication()).mapManager, view.mapListener);
			view.graphicsOverlay = new GraphicsOverlay(view.mapView);
			view.overlay = new MarkerOverlay(view, view.markerDrawable, view.mapView);
			view.locationOverlay = new MyLocationOverlay(view.mapView);
			view.locationData = new LocationData();
			view.mapView.getOverlays().add(view.graphicsOverlay);
			view.mapView.getOverlays().add(view.overlay);
			view.mapView.getOverlays().add(view.locationOverlay);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setPriority(LocationClientOption.NetWorkFirst);
			view.locationClient = new LocationClient(activity);
			view.locationClient.setLocOption(option);
			view.locationClient.registerLocationListener(view.gestureListener);
			view.locationClient.start();
			view.locationClient.requestLocation();

			view.centerOnTarget();
			view.processPendingSearch();
		}
		view.mapView.setVisibility(View.VISIBLE);
		view.refreshOverlay();
	}
}
