/*
 * Embeds a native AMap map as an element of an HTML-like page and exposes it to script through
 * Rhino callbacks. The constructor reads the style attributes; attach turns child DOM nodes into
 * markers and geocodes the ones that have only an address on a background thread. draw either
 * shows the native map at the element's rectangle or paints a bitmap snapshot when another page
 * covers it. refreshMap rebuilds the overlay stack from the shared markers list. attach must run
 * before setMapView, which needs the marker drawable, and release and dispose tear everything
 * down.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.NavState;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Page view backed by a native map. As a LocationListener, each fix is stored in currentLocation
 * and can recenter the map.
 */
public class GaodeMapView extends PageView implements LocationListener 
{
	/**
	 * Each constructor call overwrites this, so it holds the most recently built view.
	 */
	private static GaodeMapView instance;
	String mapKey;
	Function locationCallback;
	Function markerCallback;
	Function overlayCallback;
	Function closeCallback;
	public MapView mapView;
	public MapController controller;
	/**
	 * 全部的标注
	 */
	public ArrayList<MapMarkerInfo> markers;
	/**
	 * 未定位的标注
	 */
	public ArrayList unplacedMarkers;
	/**
	 * The page hosting this view, set in attach. isOtherElementShown compares top pages against
	 * it.
	 */
	public HtmlPage hostElement;
	public int zoomLevel = 13;
	public boolean satellite = false;
	/**
	 * -1 means unset. centerMap uses these only when both are zero or more, so any negative value
	 * counts as unset.
	 */
	public double latitude=-1, longitude=-1;
	public ArrayList selectedItems = new ArrayList();
	public ArrayList pendingItems = new ArrayList();
	/**
	 * Rebuilt from markers by refreshMap and used by centerMap as its last fallback. showPopup
	 * reads it with the same index it uses for markers.
	 */
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private int mapType = ColorConst.DEFAULT;
	/**
	 * -1 means nothing is selected. showPopup sets it, and getSelectedMarker range-checks it
	 * before use.
	 */
	public int selectedIndex = -1;
	List tempItems = new ArrayList();
	
	/**
	 * Message code sent to handler when the location overlay gets its first fix.
	 */
	private final int requestCode = 1002;
	/**
	 * Default marker icon, loaded in attach and sized in setMapView. refreshMap uses it for items
	 * without a usable icon.
	 */
	Drawable markerDrawable;
	/**
	 * Latest fix from onLocationChanged. navigateToMarker refuses to run while this is null.
	 */
	public Location currentLocation;

	/**
	 * Offscreen snapshot of the map, painted in place of the native view while it is hidden. It is
	 * created once in draw at the first rect's size and recycled in release.
	 */
	private Bitmap mapBitmap;
	private Canvas mapCanvas;
	boolean mapReady = false;
	boolean mapLoaded = false;
	/**
	 * Popup views are created by initPopView, which must run before showPopup dereferences them.
	 */
	View popView;
	TextView popTitle;
	ImageButton navButton;
	TextView popDescription;
	MyLocationOverlay myLocationOverlay = null;
	/**
	 * Route overlay, created lazily by refreshMap. pauseOverlay, resumeOverlay and setOverlayTitle
	 * act on it only when it exists.
	 */
	private RouteOverlay cityOverlay;
	private MapItemOverlay markerOverlay;
	private boolean followLocation = true;
	/**
	 * Field initializers run before this body, including paused = false and handler. Because of
	 * that, a setPaused(true) from loadAttributes is kept. The size stays -1 by -1 until
	 * getMarginValue measures it.
	 */
	public  GaodeMapView(DomNode domNode) 
	{
		super(domNode);
		size = new Size(-1,-1);
		instance = this;
		mapBitmap = null;
		mapCanvas = null;
		loadAttributes();
	} 
	int selectedMarkerPos = -1;
	/**
	 * Defaults that attach replaces from the style, but only when the node has children.
	 */
	int defaultZoom = ColorConst.ZOOM_HIGHT;
	int maxZoom = 2;
	/**
	 * Reads settings from numbered style attributes. The type string turns satellite on only when
	 * it equals "satellite" ignoring case; any other value leaves the flag as it was.
	 * GaodeMapActivity.apiKey is static, so this sets it for every map, and a missing attribute
	 * keeps its current value.
	 */
	private void loadAttributes() 
	{
		StyleAttributes attr = getStyleAttributes();
		this.mapKey = attr.getString(317, "");
		String mapType = attr.getString(733, "normal");
		this.mapId = attr.getString(228, "");
		GaodeMapActivity.apiKey = attr.getString(739, GaodeMapActivity.apiKey);
		this.mapTitle = attr.getString(200, ""); 
		zoomLevel = attr.getInt(734, zoomLevel);
		if(mapType.equalsIgnoreCase("satellite")) {
			satellite = true;
		}
		
		// Expects exactly two comma-separated numbers, for example "39.9,116.4", which gives
		// latitude 39.9 and longitude 116.4. "1,2,3" is ignored. In "39.9,x" latitude is set, but
		// longitude stays -1 and the view is not paused.
		String coord = attr.getString(738, "");
		if(coord.length() > 0) {
			String[] coords = coord.split(",");
			if(coords.length == 2) {
				try {
					latitude = Double.parseDouble(coords[0]);
					longitude = Double.parseDouble(coords[1]);
					if(latitude != -1 && longitude != -1) {
						// Pausing stops onLocationChanged from recentering away from the
						// configured point.
						setPaused(true);
					}
				} catch (NumberFormatException e) {
					
				}
			}
		}
	}
	
	/**
	 * Places the native map at the rectangle that draw recorded through ScreenSize.set, and
	 * unhides it.
	 */
	private void showMapView() {
		MapView.LayoutParams params = new MapView.LayoutParams(
				ScreenSize.width,
				ScreenSize.height, 
				ScreenSize.x, 
				ScreenSize.y, 0);
		ScreenView.setGmapViewHide(false);
		GaeaManager.getInstance().setMapLayoutParams(params);
	}
	
	/**
	 * For an HtmlPage2 top page, this is true only when its left, right and main panes are all
	 * non-null and none of them is the host. For any other top page, it is true when that page
	 * exists and is not the host. It is false when the page manager or its stack is missing.
	 */
	private boolean isOtherElementShown(){
		PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
		if (pageManager != null) {
			WindowManager2 windowManager2 = pageManager.currentStack();
			if (windowManager2 != null){
				HtmlPage topPage = windowManager2.getTopPage();
				if (topPage instanceof HtmlPage2) {
					if (topPage.leftPage != null && topPage.leftPage != hostElement){
						if (topPage.rightPage != null && topPage.rightPage != hostElement){
							if (topPage.mainPage != null && topPage.mainPage != hostElement){
								return true;
							}
						}	
					}	
				} else {
					if (topPage != null && topPage != hostElement){
						return true;
					}
				}	
			}	
		}	
		return false;
	}
	
	/**
	 * Chooses a center in priority order: configured coordinates, then the current fix, then the
	 * first overlay item. Degrees become integer micro-degrees, so 39.9 becomes 39900000. A
	 * failure in animateTo is swallowed, but the map is still invalidated.
	 */
	final void centerMap() 
	{
		GeoPoint geoP = null;
		if(latitude >= 0 && longitude >= 0) 
		{
			geoP = new GeoPoint(
					(int)(latitude * 1E6),
		            (int)(longitude * 1E6));
		}
		else if(currentLocation != null) 
		{
			geoP = new GeoPoint(
			        (int)(currentLocation.getLatitude() * 1E6),
			        (int)(currentLocation.getLongitude() * 1E6));
		}
		else if(overlayItems.size() > 0) 
		{
			OverlayItem overlayItem = overlayItems.get(0);
			if(overlayItem != null) 
			{
				geoP = overlayItem.getPoint();
			}
		}
		if(geoP != null) 
		{
			if (mapView != null) 
			{
				try 
				{
					if (mapView.getController() != null) 
					{
						mapView.getController().animateTo(geoP);
					}
				} 
				catch (Exception e) 
				{

				}

				mapView.invalidate();
			}
		}
	}
	
	/**
	 * Posted to the main handler, so it is safe to call from draw or from worker threads.
	 */
	private void postInvalidateMap() {	
		StringUtil.mainHandler.post(new Runnable() {
		
			@Override
			public void run() {
				if (mapView != null) {
					mapView.postInvalidate();
				}
			}
		});
	}
	
	/**
	 * Reads the same index from both lists, and the overlay item's point anchors the popup through
	 * updateViewLayout. A custom nav icon that fails to load keeps the button's previous
	 * background. The default arrow is used only when no icon is named. It always returns true,
	 * and obj is not read.
	 */
	boolean showPopup(int index, Object obj, ArrayList markers, List overlayItems) {
		MapMarkerInfo markerInfo = (MapMarkerInfo)markers.get(index);
		OverlayItem osmarker = (OverlayItem)overlayItems.get(index);
		GeoPoint point = osmarker.getPoint();
		popView.setVisibility(View.VISIBLE);
		popTitle.setText(markerInfo.title);
		selectedIndex = index;
		popDescription.setText(markerInfo.description);
		navButton.setVisibility(View.VISIBLE);
		
		if (markerInfo.navIcon != null && markerInfo.navIcon.length()>0) {//custom icon
			try{
				Drawable buttonDrawable = FileUtil.loadDrawable(FileUtil.resolvePath(markerInfo.navIcon), GaeaManager.appContext);
				if(buttonDrawable != null) {
					navButton.setBackgroundDrawable(buttonDrawable);
				}
			} catch(Exception e) {}
		} else {
			navButton.setBackgroundResource(StringUtil.getResourceId(GaeaManager.appContext, "R.drawable.exmobi_map_arrow"));
		}
		navButton.setOnClickListener(new NavButtonClickListener(this, markerInfo));
		mapView.updateViewLayout(popView, 
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,
						point,
						0));
		return true;
	}
	
	/**
	 * True only when a snapshot exists and the page is either nested, or has a non-zero default
	 * zoom and a message text of exactly "main".
	 */
	private boolean isMainPage(HtmlPage2 page2) {
		if (mapBitmap != null && ((page2.getDefaultZoom() != 0 && page2.messageText.length()>0 && page2.messageText.equals("main")) || page2.isNested)) {
			return true;
		}
		return false;
	}

	// 打开链接，脚本链接除外
	private void openLink(String url) {
		if (url != null && url.length() > 0) {
			// Resolved first, so a relative url is judged and opened in its resolved form. The
			// target comes from the element's own attribute.
			String resolvedUrl = resolveUrl(url);
			if (!isScriptUrl(resolvedUrl)) {
				HtmlPage page = getHostPage();
				String target = getStyleAttributes().getString(234, "");
				page.handleUrl(new PageLink(resolvedUrl, target, page.appId), this, false, GaeaManager.appContext);
			}
		}
	}

	/**
	 * Clears the route overlay's items. resumeOverlay rebuilds them, and refreshMap calls
	 * resumeOverlay at its end.
	 */
	public void pauseOverlay() 
	{
		if(cityOverlay != null) 
		{
			cityOverlay.clearAll();
		}
	}
	
	public void resumeOverlay() 
	{
		if(cityOverlay != null) 
		{
			cityOverlay.rebuildItems();
		}
	}
	
	public void refreshMarkerOverlay()
	{
		if(markerOverlay != null)
		{
			markerOverlay.refreshItems();
		}
	}
	
	/**
	 * Type 0 measures width, type 1 measures height, and any other type returns 0. Without an
	 * explicit size, the screen width or measured height is reduced by the padding of an enclosing
	 * PagerView, looking through one BlockView. For example, with a screen 720 wide and padding of
	 * 10 on each side, the width is 700. The result is also stored in size.
	 */
	@Override
	public int getMarginValue(int type, Context mContext) {
		int lret = 0;
		switch(type)
		{
		case 0:
		{
			int mutiW = style.getWidth(AppConfig.getInstance().screenWidth, -1);
			if(mutiW > 0){
				size.width = mutiW;
			}else{
				size.width = AppConfig.getInstance().screenWidth;
				PageView parent = getParentView();
				if(parent instanceof BlockView){
					parent = parent.getParentView(); 
				}
				if (parent !=null && parent instanceof PagerView) {
					PagerView pagerView = (PagerView)parent;
					size.width -=(pagerView.padding.right+ pagerView.padding.left);
				}
			}
			lret = size.width;
			break;
		}
		case 1:
		{
			int mutiH = style.getHeight(0, -1);
			if (mutiH > 0) {
				size.height = mutiH;
			} else {
				size.height = measureHeight(false);
				PageView parent = getParentView();
				if(parent instanceof BlockView){
					parent = parent.getParentView(); 
				}
				if (parent !=null && parent instanceof PagerView) {
					PagerView pagerView = (PagerView)parent;
					size.height -=(pagerView.padding.top+ pagerView.padding.bottom);
				}
			}
			lret = size.height;
			break;
		}
		default:
			break;
		}
		
		return lret;
	}
	


	/**
	 * Because centerMap prefers configured coordinates, these also win over later location fixes.
	 */
	public void setLocation(double lat, double lng)
	{		
		this.longitude = lng;
		this.latitude = lat;
		centerMap();
	}
	/**
	 * 设置地图控件的位置
	 */
	@Override
	public void setBounds(int x, int y, int w, int h,Context context) 
	{
		super.setBounds(x,y,w,h,context);
	}
	
	/**
	 * The context must be an Activity because of the cast. Layout and ids are looked up by
	 * resource name at run time.
	 */
	public void initPopView(Context context) {
		popView = ((Activity)context).getLayoutInflater()
				.inflate(StringUtil.getResourceId(context, "R.layout.exmobi_gmap_popview"),null);
		popTitle = (TextView) popView.findViewById(
				StringUtil.getResourceId(context, "R.id.exmobi_map_pop_title"));
		navButton = (ImageButton)popView.findViewById(
				StringUtil.getResourceId(context, "R.id.exmobi_navigation_btn"));
		popDescription = (TextView)popView.findViewById(
				StringUtil.getResourceId(context, "R.id.exmobi_map_pop_description"));
	}
	
	
	/**
	 * 绑定地图控件并设置标注图标的边界
	 */
	public void setMapView(MapView mapView) 
	{
		// Must follow attach, since markerDrawable is loaded there and is dereferenced next.
		this.mapView = mapView;
		// A Drawable has empty bounds until they are set, so without this the default marker would
		// draw at zero size.
		markerDrawable.setBounds(0, 0,
				markerDrawable.getIntrinsicWidth(), markerDrawable.getIntrinsicHeight());
		// The my-location overlay follows the device's fixes; the first one reaches the location
		// handler as requestCode, which pans the map there.
		myLocationOverlay = new MyLocationOverlay(mapView.getContext(), mapView);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(requestCode);
			}
		});
	}
	
	/**
	 * Records the element rect, renders the map into the snapshot, then decides between the native
	 * map and the snapshot. The native map is used only while the host page is loaded, the
	 * keyboard is hidden, the view is not busy, no overlay view is shown, and the draw is on
	 * screen. In every other case, the native map is hidden and the snapshot is painted.
	 */
	@Override
	public void draw(Canvas2 canvas, Rect2 rect, Context context, DrawContext beanContext) 
	{
		ScreenSize.set(rect);
		if(mapView != null) {
			// The first draw posts an invalidate, turns on the drawing cache, and sizes the
			// snapshot to this rect; later draws reuse that size.
			if(!this.bitmapCreated)
			{
				postInvalidateMap();
				mapView.setDrawingCacheEnabled(true);
				mapBitmap = Bitmap.createBitmap(rect.width, rect.height,
                        Bitmap.Config.ARGB_8888);
				mapCanvas = new Canvas(mapBitmap);
				bitmapCreated = true;
			}
			mapView.draw(mapCanvas);
			
			HtmlPage e = getHostPage();
			PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
			if(pageManager.currentStack().getTopPage() instanceof HtmlPage2){
				HtmlPage2 htmlPage2 =(HtmlPage2)pageManager.currentStack().getTopPage(); 
				// A nested page, or a page in "main" mode, covers the element, so only the
				// snapshot is shown.
				if(isMainPage(htmlPage2)){
					onHide();
					canvas.drawBitmap(mapBitmap, rect);
					return;
				}
			}
			if ((e.isLoaded && !GaeaManager.keyboardShown && !isBusy() && e.overlayView == null && !beanContext.isOffscreen) || (mapBitmap == null)) {
				if(!needsRefresh) {
					StringUtil.mainHandler.post(new Runnable() 
					{
								@Override
								public void run() 
								{
									// Set again because onHide may clear the flag between posting
									// and running, and refreshMap does nothing while it is false.
									needsRefresh = true;
									refreshMap();
								}
					});
					// Set at once, so draws that happen before the post runs do not queue more
					// refreshes.
					needsRefresh = true;
				}
				// The native map is shown only when no other page sits on top; otherwise it stays
				// in its previous state.
				if(!isOtherElementShown()){
					mapType = style.getColor(mapType,false);
					showMapView();
				}
			} else {
				onHide();
				canvas.drawBitmap(mapBitmap, rect);
			}
		}
	}

	
	/**
	 * 添加一个地图标注
	 */
	public void addMarker(MapMarkerInfo marker) 
	{
		markers.add(marker); 
		refreshMap();
	}
	
	/**
	 * Registers the view as floating, marks the host page for the map activity and for login, and
	 * keeps an enclosing BlockView from animating. It then rebuilds the marker lists from the
	 * child nodes, so re-attaching starts from empty lists.
	 */
	@Override
	public void attach(PageView parent, Context ctx) 
	{
		super.attach(parent,ctx);	
		getHostPage().targetClass = GaodeMapActivity.class;
		HtmlPage.navState = NavState.GaoDeMap;
		((PageManager) EventDispatcher.getInstance().getManager(0)).addFloatView(this);
		hostElement = getHostPage();
		hostElement.getActiveViews().add(this);
		hostElement.requiresLogin = true;
		PageView parentView = this.getParentView();
		if (parentView instanceof BlockView) {
			((BlockView)parentView).mNoAnimation = true;
		}
		
		markerDrawable = ctx.getResources().getDrawable(StringUtil.getResourceId(ctx, "R.drawable.exmobi_map_marker"));
		
		if(markers == null) 
		{
			markers = new ArrayList();
		} 
		else 
		{
			markers.clear();
		}
		if(unplacedMarkers == null) 
		{
			unplacedMarkers = new ArrayList();
		}
		else 
		{
			unplacedMarkers.clear();
		}
		
		// Each child node becomes one marker. It is placed when both coordinates differ from -1,
		// queued for geocoding when it has both a title and an address, and dropped otherwise.
		int n = this.domTree.getChildCount();
		if(n>0) 
		{
			for(int i=0;i<n;i++) 
			{
				MapMarkerInfo info = new MapMarkerInfo();
				DomNode btnNode = domTree.getChild(i);
				info.id = btnNode.attrs.getString(228, ""); 
				info.address = btnNode.attrs.getString(763, "");
				try 
				{
					// A missing attribute parses as -1. A failed parse leaves that field, and any
					// field after it, at MapMarkerInfo's default.
					info.longitude = Double.parseDouble(btnNode.attrs.getString(735, "-1"));
					info.latitude = Double.parseDouble(btnNode.attrs.getString(736, "-1"));
				} 
				catch (NumberFormatException e) 
				{

				}
				info.title = btnNode.attrs.getString(200, "");
				info.description = btnNode.attrs.getString(737, "");
				if(info.latitude != -1 && info.longitude != -1) 
				{
					markers.add(info);
				} 
				else if(info.title.length() > 0 && info.address.length() > 0)
				{
					unplacedMarkers.add(info);
				}
				// These are set after the list add, which is fine because the list holds the same
				// object.
				info.icon = btnNode.attrs.getString(258, "");
				info.navIcon = btnNode.attrs.getString(773, "");
				info.navData = btnNode.attrs.getString(774, "");
			}
			
			// Only visible markers with non-negative coordinates get overlay items. An icon that
			// fails to load leaves the item with its own default marker.
			Iterator it = markers.iterator();
			while(it.hasNext()) 
			{
				MapMarkerInfo currentInfo = (MapMarkerInfo) it.next();
				if(!currentInfo.visible) 
				{
					continue;
				}
				if(currentInfo.latitude >= 0 && currentInfo.longitude >= 0) 
				{
					GeoPoint point = new GeoPoint(
							(int)(currentInfo.latitude * 1E6),
				            (int)(currentInfo.longitude * 1E6));
					OverlayItem markerItem = new OverlayItem(point, currentInfo.title, currentInfo.description);
					if(currentInfo.icon != null && currentInfo.icon.length() > 0) 
					{
						try {
							Drawable buttonDrawable = FileUtil.loadDrawable(FileUtil.resolvePath(currentInfo.icon), ctx);
							if(buttonDrawable != null) {
								markerItem.setMarker(buttonDrawable);
							}
						} catch(Exception e) {}
					}
					overlayItems.add(markerItem);
				}
			}
			
			defaultZoom = style.getDefaultZoom(ColorConst.ZOOM_HIGHT);
			maxZoom = style.getMaxZoom(2);
			if(unplacedMarkers.size() > 0)
			{
				placeMarkers();
			}
		}
	}
	
	/**
	 * Looks the marks given by name and address up on a thread of its own, as GeocodeTask does
	 * (address, then name). A mark found gets the place's coordinates and is shown; one not found
	 * stays unplaced. A mark no longer unplaced when the answer comes (the view attached again) is
	 * left alone.
	 */
	private void placeMarkers()
	{
		// A copy, so the worker loops over a fixed list while the main thread removes entries from
		// unplacedMarkers.
		final ArrayList pending = new ArrayList(unplacedMarkers);
		final Geocoder geocoder = new Geocoder(GaeaManager.appContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < pending.size(); i++) {
					final MapMarkerInfo info = (MapMarkerInfo) pending.get(i);
					try {
						// Requests one result, using the address and the title joined with no
						// separator.
						List addresses = geocoder.getFromLocationName(info.address + info.title, 1);
						if (addresses == null || addresses.size() == 0) {
							continue;
						}
						final Address address = (Address) addresses.get(0);
						StringUtil.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// dispose may set the lists to null before this runs, so both are
								// checked. Updates happen on the main thread, the same thread that
								// draws.
								if (unplacedMarkers != null && markers != null && unplacedMarkers.remove(info)) {
									info.latitude = address.getLatitude();
									info.longitude = address.getLongitude();
									addMarker(info);
								}
							}
						});
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
	
	/**
	 * Removes only the first marker whose id ends with the given text, so "m1" also matches
	 * "a_m1". With no match pos stays -1. The overlay is refreshed in place without refreshMap,
	 * and the popup is hidden only when the removed position equals selectedMarkerPos and mapReady
	 * is set.
	 */
	public void removeMarker(String id) 
	{
		int i = 0;
		int len = markers.size();
		int pos = -1;
		
		for(i = 0; i < len; i++) 
		{
			MapMarkerInfo markerInfo = markers.get(i);
			
			if(markerInfo.id.endsWith(id)) 
			{
				markers.remove(markerInfo);
				pos = i;
				break;
			}
		}
		if(markerOverlay != null) 
		{
			markerOverlay.refresh();
			if(selectedMarkerPos == pos && popView!=null && mapReady)
			{
				popView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Receives requestCode when the location overlay gets its first fix.
	 */
	Handler handler = new LocationHandler(this);
	/**
	 * Starts a SearchPoiListTask thread for str, in the city whose code getCityCode finds for
	 * type. It does nothing when no code is found.
	 */
	public void loadWeather(String str, String type) 
	{
		String city = getCityCode(type);
		if(city != null && city.length() > 0)
		{
			new Thread(new SearchPoiListTask(this, str, city, type)).start();
		}
	}
	
	public void setLocationCallback(Function callback) 
	{
		this.locationCallback = callback;
	}
	
	/**
	 * While paused, fixes are still stored but do not move the map.
	 */
	public void setPaused(boolean paused) 
	{
		this.paused = paused;
	}
	
	/**
	 * Same flow as loadWeather, but it starts a SearchPoiMarksTask.
	 */
	public void loadForecast(String str, String type) 
	{
		String city = getCityCode(type);
		if(city != null && city.length() > 0)
		{
			new Thread(new SearchPoiMarksTask(this, str, city, type)).start();
		}
	}
	
	public void setMarkerCallback(Function callback) 
	{
		this.markerCallback = callback;
	}
	
	// 启动百度地图导航到指定标注
	public void navigateToMarker(String markerId) 
	{
		if(currentLocation != null) 
		{	
			Iterator it = markers.iterator();
			while (it.hasNext()){
				MapMarkerInfo curInfo = (MapMarkerInfo) it.next();
				if(curInfo.id.equals(markerId)) 
				{
					if(!(curInfo.latitude >= 0) || !(curInfo.longitude >= 0)) 
					{
						continue;
					}
					try 
					{
			            // The fragment after #Intent names the scheme and the target package. If
			            // that app is missing, startActivity throws and the inner catch shows a
			            // toast. A malformed URI is ignored, and the destination item is still
			            // added.
			            Intent intent = Intent.getIntent("intent://map/direction?"
			            		+ "origin=name:"+"当前位置"+"|latlng:" + this.currentLocation.getLatitude() + ","
			            		+ this.currentLocation.getLongitude() 
			            		+ "&destination=name:" + Uri.encode(curInfo.title) +"|latlng:" +
			            		curInfo.latitude + "," + curInfo.longitude + 
			            		"&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"); 
			            try {
							GaeaManager.appContext.startActivity(intent);
						} catch (Exception e){
							Toast.makeText(GaeaManager.appContext,
									ResUtil.getString("exmobi_gaodemapview_installgaodemap",GaeaManager.appContext),
									Toast.LENGTH_SHORT).show();
						}
			        } catch (URISyntaxException e) {} 
					
			        GeoPoint point = new GeoPoint(
					            (int)(curInfo.latitude * 1E6),
					            (int)(curInfo.longitude * 1E6));
					
					OverlayItem item = new OverlayItem(point, curInfo.title, curInfo.description); 
					overlayItems.add(item);
					return;
				}
			}
			Toast.makeText(GaeaManager.appContext,
					ResUtil.getString("exmobi_gaodemapview_installgaodemap",GaeaManager.appContext),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(GaeaManager.appContext,
					ResUtil.getString("exmobi_baidumapview_location",GaeaManager.appContext),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same flow as loadWeather, but it starts a SearchPoiTask.
	 */
	public void loadTraffic(String str, String type) 
	{
		String city = getCityCode(type);
		if(city != null && city.length() > 0)
		{
			new Thread(new SearchPoiTask(this, str, city, type)).start();
		}
	}
	
	public void setOverlayCallback(Function callback) 
	{
		overlayCallback = callback;
	
	}
	/**
	 * The flag is also kept for refreshMap to reapply. mapView must already be bound.
	 */
	public void setSatellite(boolean satellite) 
	{
		this.satellite = satellite;
		this.mapView.setSatellite(satellite);
	}
	
	@Override
	public void onHide() {
		needsRefresh = false;
		if (popView!=null) {
			popView.setVisibility(View.GONE);
		}
		GaeaManager.getInstance().setScreenVisible(false);
	}
	
	private boolean paused = false;
	
	/**
	 * Drops the script callbacks and posts a redraw or refresh task, which runs later on the
	 * handler's thread. It then frees the snapshot and unbinds the map, so later draws do nothing.
	 * The location overlay is also stopped. overlayItems becomes null, and refreshMap then does
	 * nothing.
	 */
	@Override
	public void release() 
	{
		locationCallback = null;

		markerCallback = null;

		overlayCallback = null;

		closeCallback = null;
		PageView pv = getParentView();
		if (pv instanceof BlockView) {
			BlockView bv = (BlockView) pv;
			if(bv.isActive()) {
				StringUtil.getHandler().post(new OverlayRedrawTask(this));
			}
		} else {
			StringUtil.getHandler().post(new OverlayRefreshTask(this));
		}
		
		if (mapBitmap != null && !mapBitmap.isRecycled()) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
		mapCanvas = null;
		controller = null;
		if (overlayItems!=null) {
			overlayItems.clear();
			overlayItems = null;
		}
		if (mapView != null) {
			mapView.removeAllViews();
			mapView = null;
		}
		mapView = null;
		markerDrawable = null;
		currentLocation = null;

		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay = null;
		}
	}
	
	public MapMarkerInfo getSelectedMarker() 
	{
		// Returns null when there are no markers or the index is out of range, including the -1
		// meaning no selection.
		if(markers.size() <= 0 || selectedIndex < 0 || selectedIndex >= markers.size()) 
		{
			return null;
		} 
		else 
		{
			return markers.get(selectedIndex);
		}
	}

		/**
		 * Unregisters the floating view. Each list is nulled only when it was non-empty, so empty
		 * lists stay usable. The location overlay is disabled but kept.
		 */
		public void dispose(){
			((PageManager) EventDispatcher.getInstance().getManager(0)).removeFloatView(this);
			if (markers!=null && !markers.isEmpty()) {
				markers.clear();
				markers = null;
			}
			if (unplacedMarkers!=null &&!unplacedMarkers.isEmpty()) {
				unplacedMarkers.clear();
				unplacedMarkers = null;
			}
			if (overlayItems!=null &&!overlayItems.isEmpty()) {
				overlayItems.clear();
				overlayItems = null;
			}
			if (myLocationOverlay != null) {
				myLocationOverlay.disableMyLocation();
			}
			controller=null;
		}
		
	@Override
	public void onLocationChanged(Location location) {
		if(location != null && location!=null) 
		{
			currentLocation = location;
			if(!isPaused()){
				centerMap();
			}	
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	public boolean isPaused() {
		return this.paused;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The rebuilt, empty overlay shows only if a refresh is enabled; otherwise the markers
	 * disappear at the next scheduled refresh.
	 */
	public void clearMarkers() 
	{
		if(markers != null) 
		{
			markers.clear();
		}
		refreshMap();
	}
	
	/**
	 * Geocoding runs on a new thread. cb is handed to GeocodeTask to report the result.
	 */
	public void geocodeAddress(String addr, String cb) {
		Geocoder geocoder = new Geocoder(GaeaManager.appContext);  
	    new Thread(new GeocodeTask(this, geocoder, cb, addr)).start(); 
	}
	
	/**
	 * pos is handed unparsed to ReverseGeocodeTask, which runs on its own thread.
	 */
	public void reverseGeocode(String pos, String cb){
		Geocoder geocoder = new Geocoder(GaeaManager.appContext);
		new Thread(new ReverseGeocodeTask(this, geocoder, cb, pos)).start();
	}

	/**
	 * Removes the route overlay entry stored under this key, if the overlay exists.
	 */
	public void setOverlayTitle(String city) 
	{
        if(cityOverlay != null) 
        {
        	cityOverlay.removeByKey(city);
        }
	}
	
	@Override
	public void setVisible(boolean visible) 
	{
		this.visible = visible;
		if (!visible) {
			onHide();
		}
	}
	
	
	/**
	 * Runs only while a refresh is enabled and after overlayItems still exists. It closes the
	 * keyboard, hides the popup, reapplies satellite mode, and rebuilds the overlay stack:
	 * my-location first, then markers, then the route overlay. The overlay objects are reused
	 * across calls. Centering is posted last, and only when at least one item was built.
	 */
	public void refreshMap() 
	{
		if(needsRefresh&&overlayItems!=null)
		{
			// 收起软键盘并恢复画布高度
			Activity mCurrentActivity = (Activity)GaeaManager.appContext;
			// GaeaManager.appContext must be an Activity. peekDecorView returns null before the
			// window has a decor, and the token is null until it is attached, so the keyboard step
			// is skipped then.
			View view = mCurrentActivity.getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				AppConfig.getInstance().setScreenHeight(ScreenView.fullHeight);
				GaeaManager.getInstance().getCanvasFor((HtmlPage) null).setCanvasSize(ScreenView.fullHeight);
				if (GaeaManager.getSwitchCanvas() != null){
					GaeaManager.getSwitchCanvas().setCanvasSize(ScreenView.fullHeight);
				}
				InputMethodManager imm = (InputMethodManager) mCurrentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				GaeaManager.keyboardShown = false;
			}
			if (popView!=null) {
				popView.setVisibility(View.GONE);
			}
			mapView.setSatellite(satellite);
			
			
			overlayItems.clear();
			mapView.getOverlays().clear();
			mapView.getOverlays().add(myLocationOverlay);
			
			if(markers.size() <= 0) 
			{
				// Resets the selection when there is nothing left to select.
				selectedIndex = -1;
			}
			
			Iterator it = markers.iterator();
			while(it.hasNext()) 
			{
				MapMarkerInfo currentInfo = (MapMarkerInfo) it.next();
				if(!currentInfo.visible) 
				{
					continue;
				}
				if(currentInfo.latitude >= 0 && currentInfo.longitude >= 0) 
				{
					GeoPoint point = new GeoPoint(
							(int)(currentInfo.latitude * 1E6),
				            (int)(currentInfo.longitude * 1E6));
					OverlayItem markerItem = new OverlayItem(point, currentInfo.title, currentInfo.description);
					if(currentInfo.icon != null && currentInfo.icon.length() > 0) 
					{
						try {
							Drawable buttonDrawable = FileUtil.loadDrawable(FileUtil.resolvePath(currentInfo.icon), GaeaManager.appContext);
							if(buttonDrawable != null) {
								markerItem.setMarker(buttonDrawable);
							}
							else {
								markerItem.setMarker(markerDrawable);
							}
						} catch(Exception e) {}
					}
					else 
					{
						markerItem.setMarker(markerDrawable);
					}
					overlayItems.add(markerItem);
				}
			}
			if(markerOverlay == null) 
			{
				markerOverlay = new MapItemOverlay(this, markerDrawable, GaeaManager.appContext);
			}
			
			mapView.getOverlays().add(markerOverlay);
			
			if(cityOverlay == null) 
			{
				cityOverlay = new RouteOverlay(this, markerDrawable, GaeaManager.appContext);
			}
			mapView.getOverlays().add(cityOverlay);
			refreshMarkerOverlay();
			resumeOverlay();
			if(mapView != null && overlayItems.size() > 0) 
			{
				StringUtil.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						centerMap();
								
					}
				});
			}
		}
	}
	
	/**
	 * Looks up a zero-prefixed city code for a city name, or returns null. A localized word is
	 * stripped first; replaceAll treats it as a regular expression. The database is copied from
	 * assets on first use. The second column of the matching row is returned, with "10" becoming
	 * "010" and "021" left unchanged.
	 */
	public String getCityCode(String cityname) {
		if(cityname==null||cityname.length()==0) return null;
		cityname = cityname.replaceAll(ResUtil.getString("exmobi_gaodemapview_city",GaeaManager.getAppContext()), "");
		cityname = cityname.trim();
		String cityDBPath=AppConfig.getRootPath()+"data/db/city.db3";
		File cityDB = new File(cityDBPath);
		
		String cityCode=null;
		// 首次使用时从 assets 复制城市数据库
		if (!cityDB.exists()) {
			InputStream assetsDB = null;
			OutputStream dbOut = null;
			try {
				assetsDB = GaeaManager.appContext.getAssets().open(
						"data/city.s3db");

				dbOut = new FileOutputStream(cityDB);

				byte[] buffer = new byte[4096];
				int length;
				while ((length = assetsDB.read(buffer, 0, buffer.length)) > 0) {
					dbOut.write(buffer, 0, length);
				}
			} catch (IOException e) {
				cityDB.delete();
				return cityCode;
			} finally {
				if (assetsDB != null) {
					try {
						assetsDB.close();
					} catch (IOException e) {
					}
				}
				if (dbOut != null) {
					try {
						dbOut.close();
					} catch (IOException e) {
					}
				}
			}
		}

		String sql = "select * from city_number where city=?";
		SQLiteDatabase myDataBase = null;
		Cursor city=null;
		try {
			myDataBase=SQLiteDatabase.openDatabase(cityDBPath, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			// When no row matches, reading the column throws, and the catch below leaves the
			// result null.
			city = myDataBase.rawQuery(sql, new String[] { cityname });
		if (city != null){
			if (city.getCount() >= 0) {
				city.moveToFirst();
				cityCode = city.getString(1);
				if(!cityCode.startsWith("0")){
					cityCode = "0"+cityCode;
				}
			}
		}
		} catch (Exception e) {
		} finally {
			try {
				if (city != null)
					city.close();
				if (myDataBase != null)
					myDataBase.close();
			} catch (Exception e) {
			}
		}

		return cityCode;
	}

	/**
	 * Stored for other code to invoke; release clears it along with the other callbacks.
	 */
	public void setCloseCallback(Function callback) 
	{
		this.closeCallback = callback;
	}
	public Function getLocationCallback() {
		return locationCallback;
	}

	public Function getMarkerCallback() {
		return markerCallback;
	}
	
	public Function getOverlayCallback() {
		return overlayCallback;
	}
	public Function getCloseCallback() {
		return closeCallback;
	}
}
