/*
 * Embeds a native map inside a rendered HTML page. It reads its center, zoom, map type and markers
 * from the page element's attributes, places a native MapView over the page area it is laid out
 * in, and draws a cached bitmap snapshot in that area when the native view is not shown. Markers
 * live in the markers list: refreshOverlay rebuilds the overlay items from it, and markers sharing
 * a group can also be joined into a polyline kept per tag. Name-and-city lookups go into
 * searchQueue and are started one at a time by processPendingSearch, each through a fresh MKSearch
 * whose listener receives the result. attachTo creates the markers list and the search queue, so
 * it must run before any marker or search call; onDestroy and release tear the state down.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ColorConst;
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
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.activity.SearchType;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Function;

public class BaiduMapView extends PageView {
	MKSearch searcher;

	/**
	 * Index into markers of the selected marker; -1 means none, and getSelectedMarker returns null
	 * for any index outside the list.
	 */
	public int selectedIndex = -1;
	private Function clickCallback;
	private Function geoCallback;
	private Function routeCallback;
	Drawable markerDrawable;
	TextView titleView;
	TextView descriptionView;
	ImageButton navButton;
	View popView;
	private Function poiCallback;
	private boolean fixedCenter = false;
	public int zoomLevel = 13;
	public boolean satelliteMode = false;
	/**
	 * Longitude and latitude of a fixed center, in degrees; -1 marks an unset value, and
	 * loadConfig fixes the center only when neither parsed value equals -1.
	 */
	public double longitude = -1;
	public double latitude = -1;
	/**
	 * Marker data, created or cleared by attachTo; refreshOverlay rebuilds the overlay from it,
	 * and release sets it to null when it is not empty.
	 */
	public ArrayList markers;
	/**
	 * Markers of the group last passed to showMarkersByTag, in list order, used to build that
	 * group's polyline.
	 */
	public ArrayList selectedMarkers = new ArrayList();
	/**
	 * Holds the style background color, starting from the default and read again from the style,
	 * with the previous value as default, each time onDraw adds the native map.
	 */
	private int pendingFlag = ColorConst.DEFAULT_BACKGROUND_COLOR;
	/**
	 * Polyline color and width, read from the style in getSize and attachTo and applied in
	 * buildGraphic.
	 */
	private int markerColor = ColorConst.DEFAULT_LINE_COLOR;
	private int lineWidth = 2;
	/**
	 * Overlay items built from the visible markers; centerOnTarget uses the first one as the
	 * center when no fixed center is set.
	 */
	List overlayItems = new ArrayList();
	String mapTag;
	/**
	 * First-in, first-out queue of pending name-and-city searches; adds and polls go through the
	 * synchronized queueSearchResult and pollSearchResult.
	 */
	public ArrayList searchQueue;
	public MapController mapController;
	MarkerOverlay overlay;
	public MapView mapView;
	public LocationReceiver gestureListener = new LocationReceiver(this);
	public HtmlPage htmlView;
	public Location currentLocation;
	LocationData locationData = null;
	LocationClient locationClient;
	/**
	 * Set to the most recently constructed view.
	 */
	private static BaiduMapView instance;
	public byte[] syncLock = new byte[0];
	GraphicsOverlay graphicsOverlay = null;
	/**
	 * Maps a group tag to the polyline graphic that showMarkersByTag built for it, so
	 * removeMarkersByKey can remove just that graphic by its ID.
	 */
	private HashMap graphicsByTag = new HashMap();
	MKMapViewListener mapListener = new MapSnapshotListener(this);
	MyLocationOverlay locationOverlay = null;

	/**
	 * True once a RedrawRunnable has been posted; while it stays true, scheduleRedraw posts no
	 * other.
	 */
	boolean redrawPosted = false;
	/**
	 * Snapshot bitmap sized to the first draw rectangle; onDestroy recycles it.
	 */
	Bitmap cacheBitmap;
	/**
	 * Counts snapshot threads started by onShow, so that only one starts until the first-time
	 * setup in onDraw resets the count to zero.
	 */
	private int threadStarts = 0;

	/**
	 * The preferred size starts at -1 by -1 so that getSize computes it, and the configuration is
	 * read at once from the element's attributes.
	 */
	public BaiduMapView(DomNode node) {
		super(node);
		preferredSize = new Size(-1, -1);
		instance = this;
		this.cacheBitmap = null;
		this.threadStarts = 0;
		this.bounds = new Rect2();
		loadConfig();
	}

	/**
	 * Reads tag, map type, ID, key, name and zoom from numbered attributes. The key goes into a
	 * static field of GmapApiMan, so every map shares it. A center value of "121.5,31.5" gives
	 * longitude 121.5 and latitude 31.5 and fixes the center. If the latitude fails to parse, the
	 * longitude parsed before it is kept and the center stays unfixed.
	 */
	private void loadConfig() {
		StyleAttributes localStyleAttributes = getAttributes();
		this.mapTag = localStyleAttributes.getString(317, "");
		String str = localStyleAttributes
				.getString(733, "normal");
		mapId = localStyleAttributes.getString(228, "");
		GmapApiMan.mapKey = localStyleAttributes.getString(739,
				GmapApiMan.mapKey);
		viewName = localStyleAttributes.getString(200, "");
		this.zoomLevel = localStyleAttributes.getInt(734,
				this.zoomLevel);
		// Any letter case of satellite turns satellite mode on; every other value leaves the
		// default normal mode.
		if (str.equalsIgnoreCase("satellite")) {
			this.satelliteMode = true;
		}
		String centerPoint = localStyleAttributes.getString(738, "");
		if (centerPoint.length() > 0) {
			String[] arrayOfStr = centerPoint.split(",");
			if (arrayOfStr.length == 2)
				try {
					this.longitude = Double.parseDouble(arrayOfStr[0]);
					this.latitude = Double.parseDouble(arrayOfStr[1]);
					if ((this.longitude != -1.0D) && (this.latitude != -1.0D)) {
						setFixedCenter(true);
					}
				} catch (NumberFormatException localNumberFormatException) {
				}
		}
	}

	/**
	 * Places the native map at the view's current bounds, which onDraw sets just before calling
	 * this, and clears the hidden flag through ScreenView.
	 */
	private void addMapView() {
		MapView.LayoutParams params = new MapView.LayoutParams(
				this.bounds.width, this.bounds.height, this.bounds.x,
				this.bounds.y, 0);
		ScreenView.setGmapViewHide(false);
		GaeaManager.getInstance().addMapView(params, mapView);
	}

	/**
	 * Asks the page manager (module 0) whether another page covers the map. For a split HtmlPage2
	 * the answer is true only when the left, right and main pages all exist and none of them is
	 * this map's page. For any other top page it is true when that page exists and is not this
	 * map's page. A missing manager or stack gives false.
	 */
	private boolean hasOtherContentView() {
		PageManager localPageManager = (PageManager) EventDispatcher.getInstance()
				.getModule(0);
		boolean bool = false;
		if (localPageManager != null) {
			WindowManager2 localWindowManager2 = localPageManager.currentStack();
			if (localWindowManager2 != null) {
				HtmlPage topPage = localWindowManager2.getTopPage();
				if (topPage instanceof HtmlPage2) {
					if ((topPage.leftPage != null)
							&& (topPage.leftPage != this.htmlView)
							&& (topPage.rightPage != null)
							&& (topPage.rightPage != this.htmlView)
							&& (topPage.mainPage != null)
							&& (topPage.mainPage != this.htmlView))
						bool = true;
				} else if ((topPage != null) && (topPage != this.htmlView)) {
					bool = true;
				}

			}
		}
		return bool;
	}

	/**
	 * Picks the fixed center, else the point of the first overlay item, else 0,0, and posts the
	 * recentering on the UI handler one second later. Degrees become integer micro-degrees by
	 * truncation, so latitude 31.5 becomes 31500000.
	 */
	final void centerOnTarget() {
		GeoPoint localGeoPoint = new GeoPoint(0, 0);
		if (isFixedCenter()) {
			localGeoPoint.setLatitudeE6((int) (this.latitude * 1000000.0D));
			localGeoPoint.setLongitudeE6((int) (this.longitude * 1000000.0D));
		} else if ((this.overlayItems.size() > 0) && (this.overlayItems.get(0) != null)) {
			GeoPoint point = ((OverlayItem) this.overlayItems.get(0)).getPoint();
			localGeoPoint.setLatitudeE6(point.getLatitudeE6());
			localGeoPoint.setLongitudeE6(point.getLongitudeE6());
		}
		if ((localGeoPoint != null) && (this.mapView != null)) {
			StringUtil.uiHandler.postDelayed(new CenterMapRunnable(this, localGeoPoint), 1000L);
		}
	}

	/**
	 * A hidden map never queues a redraw.
	 */
	private void scheduleRedraw() {
		if ((this.mapView != null) && (this.mapView.getVisibility() == View.VISIBLE)
				&& (!this.redrawPosted)) {
			this.redrawPosted = true;
			StringUtil.uiHandler.post(new RedrawRunnable(this));
		}
	}

	// Starts the first queued search; the flag, set while a search runs, keeps this from running
	// two at once.
	final void processPendingSearch() {
		// The searcher field is created lazily here, but each search method below builds its own
		// MKSearch.
		if (this.searcher == null) {
			this.searcher = new MKSearch();
		}
		if (!this.searchStarted) {
			// An empty queue returns null and leaves searchStarted false.
			MapMarkerInfo result = pollSearchResult();
			if (result != null) {
				this.searchStarted = true;
				// Search_AddGeoMarkByName goes to reverseGeocode, which also runs a forward
				// geocode, only with a different listener.
				switch (result.searchType) {
				case Search_Mark:
					geocodeWithCallback(result.name,
							result.city, result);
					break;
				case Search_GetAddrResult:
					searchPoiInCity(result.name,
							result.city);
					break;
				case Search_AddMarksByName:
					searchPoiAddMarks(result.name,
							result.city);
					break;
				case Search_GetGeoResult:
					geocodeAndMark(result.name,
							result.city);
					break;
				case Search_AddGeoMarkByName:
					reverseGeocode(result.name,
							result.city);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Removes and returns the head of the queue, or null when it is empty; it shares the object
	 * lock with queueSearchResult, so an add and a poll never run at the same time.
	 */
	private synchronized MapMarkerInfo pollSearchResult() {
		MapMarkerInfo result;
		if (this.searchQueue.size() > 0) {
			result = (MapMarkerInfo) this.searchQueue.get(0);
			this.searchQueue.remove(result);
		} else {
			result = null;
		}
		return result;

	}

	/**
	 * Set when processPendingSearch starts a search; while it is true, no other queued search
	 * starts.
	 */
	boolean searchStarted = false;

	/**
	 * True only when a snapshot exists and the top page either has a nonzero default zoom with
	 * message text equal to main, or is nested; onDraw then draws the snapshot instead of showing
	 * the native map.
	 */
	private boolean isMapVisibleFor(HtmlPage2 page) {
		boolean b = false;
		if (cacheBitmap != null) {
			if ((page.getDefaultZoom() != 0)
					&& (page.messageText.length() > 0)
					&& (page.messageText.equals("main")))
				b = true;
			else if (page.isNested)
				b = true;
		}

		return b;
	}

	private synchronized void queueSearchResult(MapMarkerInfo marker) {
		this.searchQueue.add(marker);
	}

	/**
	 * Resolves the URL against the page and, when the result is not cached, asks the page to load
	 * it into the target named by attribute 234; null or empty URLs are ignored.
	 */
	final void requestResource(String url) {
		if ((url != null) && (url.length() > 0)) {
			String resolved = resolveUrl(url);
			if (!isCached(resolved)) {
				HtmlPage page = getPage();
				String target = getAttributes().getString(234, "");
				page
						.handleUrl(new PageLink(resolved, target,
								page.appId), this,
								false, GaeaManager.appContext);
			}
		}
	}

	@Override
	public int getSize(int axis, Context context) {
		int i = 0;
		switch (axis) {
		case 0:
			i = style.getWidth(AppConfig.getInstance().screenWidth, -1);
			if (i > 0) {
				this.preferredSize.width = i;
			} else {
				this.preferredSize.width = AppConfig.getInstance().screenWidth;
				PageView parentView = getParentView();
				if ((parentView instanceof BlockView)) {
					parentView = parentView.getParentView();
				}
				if ((parentView != null) && ((parentView instanceof PagerView))) {
					this.preferredSize.width -= ((PagerView) parentView).padding.left
							+ ((PagerView) parentView).padding.right;
				}

			}
			// Each width measurement also reloads the polyline color and width from the style.
			this.markerColor = style.getLineColor(ColorConst.DEFAULT_LINE_COLOR);
			this.lineWidth = style.getLineWidth(2);
			i = this.preferredSize.width;
			break;
		case 1:
			i = style.getHeight(0, -1);
			if (i > 0)
				this.preferredSize.height = i;
			else {
				this.preferredSize.height = getDefaultHeight(false);
				PageView parentView = getParentView();
				if ((parentView instanceof BlockView)) {
					parentView = parentView.getParentView();
				}
				if ((parentView != null) && ((parentView instanceof PagerView))) {
					this.preferredSize.height -= ((PagerView) parentView).padding.top
							+ ((PagerView) parentView).padding.bottom;
				}

			}
			i = this.preferredSize.height;
			break;
		default:
			break;
		}

		return i;
	}

	/**
	 * Joins the given markers, in list order, into one polyline drawn in the style's line color at
	 * full opacity and with the style's line width. An empty list gives null, and each point is
	 * the degrees times one million, truncated to an int.
	 */
	public Graphic buildGraphic(ArrayList markers) {
		GeoPoint[] arrayOfGeoPoint = new GeoPoint[markers.size()];
		for (int i = 0; i < markers.size(); i++) {
			MapMarkerInfo localMarker = (MapMarkerInfo) markers.get(i);
			arrayOfGeoPoint[i] = new GeoPoint((int) (localMarker.latitude * 1000000.0D),
					(int) (localMarker.longitude * 1000000.0D));
		}
		if (arrayOfGeoPoint.length < 1)
			return null;
		Geometry localGeometry = new Geometry();
		localGeometry.setPolyLine(arrayOfGeoPoint);
		Symbol symbol = new Symbol();
		// Symbol.Color is an inner class, so it has to be created through a Symbol instance.
		Symbol.Color localColor = symbol.new Color();
		localColor.red = android.graphics.Color.red(markerColor);
		localColor.green = android.graphics.Color.green(markerColor);
		localColor.blue = android.graphics.Color.blue(markerColor);
		localColor.alpha = 255;
		symbol.setLineSymbol(localColor, lineWidth);
		return new Graphic(localGeometry, symbol);
	}

	/**
	 * Takes longitude first, like the center attribute; the map recenters after the one-second
	 * delay in centerOnTarget.
	 */
	public void setLocation(double longitude, double latitude) {
		setFixedCenter(true);
		this.latitude = latitude;
		this.longitude = longitude;
		centerOnTarget();
	}

	@Override
	public void onLayout(int availWidth, int availHeight, int width,
			int height, Context context) {
		super.onLayout(availWidth, availHeight, width, height, context);
	}

	/**
	 * Inflates the popup layout and finds its title, navigation button and description by resource
	 * name; the context must be an Activity. A style display value of 1 hides the native map,
	 * which therefore must already be set. Otherwise a redraw is scheduled unless the parent is an
	 * inactive BlockView.
	 */
	public void bindPopView(Context context) {
		this.popView = ((Activity) context).getLayoutInflater().inflate(
				StringUtil.getResourceId(context, "R.layout.exmobi_gmap_popview"), null);
		this.titleView = ((TextView) this.popView.findViewById(StringUtil.getResourceId(
				context, "R.id.exmobi_map_pop_title")));
		this.navButton = ((ImageButton) this.popView.findViewById(StringUtil
				.getResourceId(context, "R.id.exmobi_navigation_btn")));
		this.descriptionView = ((TextView) this.popView
				.findViewById(StringUtil.getResourceId(context,
						"R.id.exmobi_map_pop_description")));
		PageView localPageView = getParentView();
		if (style.getDisplay(0) == 1)
			this.mapView.setVisibility(View.GONE);
		else if (!(localPageView instanceof BlockView)
				|| ((BlockView) localPageView).isActive())
			scheduleRedraw();
	}

	/**
	 * markerDrawable is loaded in attachTo, so this must run after attachTo; the bounds give the
	 * default marker its natural size.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		this.markerDrawable.setBounds(0, 0,
				this.markerDrawable.getIntrinsicWidth(),
				this.markerDrawable.getIntrinsicHeight());
	}

	// Draws the cached map snapshot, or shows the native map view when the snapshot can't be used.
	@Override
	public void onDraw(Canvas2 dc, Rect2 rect, Context context,
			DrawContext drawContext) {
		// The bounds are stored before the null check, so addMapView always uses the latest drawn
		// rectangle.
		this.bounds.set(rect);
		if (this.mapView == null)
			return;
		scheduleRedraw();
		// On the first draw, a snapshot bitmap of the rectangle's size is created and the view's
		// drawing cache is enabled; later changes of size do not resize the bitmap.
		if (!this.initialized) {
			if (this.cacheBitmap == null) {
				this.cacheBitmap = Bitmap.createBitmap(rect.width,
						rect.height, Bitmap.Config.ARGB_8888);
			}
			this.mapView.setDrawingCacheEnabled(true);
			this.initialized = true;
			this.threadStarts = 0;
		}
		HtmlPage mainPage = getPage();
		PageManager pageManager = (PageManager) EventDispatcher.getInstance()
				.getModule(0);
		// When the top page calls for the snapshot, as decided by isMapVisibleFor, the state is
		// refreshed with the drag flag and the snapshot is drawn.
		if ((pageManager.currentStack().getTopPage() instanceof HtmlPage2)
				&& (isMapVisibleFor((HtmlPage2) pageManager.currentStack()
						.getTopPage()))) {
			refreshState(drawContext.dragging);
			dc.drawBitmap(this.cacheBitmap, rect);
		} else if (((mainPage.isLoaded) && (!GaeaManager.keyboardShown)
				&& (!isBusy()) && (!drawContext.dragging))
				|| (this.cacheBitmap == null)) {
			// The native map is shown when the page is loaded, the keyboard is down, the view is
			// not busy and no drag is in progress, or when there is no snapshot to fall back on.
			// ShowMapRunnable is posted only once until hidePopView clears nativeShown.
			if (!this.nativeShown) {
				StringUtil.uiHandler.post(new ShowMapRunnable(this));
				this.nativeShown = true;
			}
			// The native map is placed only when no other page covers this one.
			if (!hasOtherContentView()) {
				this.pendingFlag = style.getBackgroundColor(this.pendingFlag,
						false);
				addMapView();
			}
		} else {
			// In every other case the popup is hidden and the snapshot stands in for the map.
			hidePopView();
			dc.drawBitmap(this.cacheBitmap, rect);
		}
	}

	/**
	 * Appends the marker and rebuilds the whole overlay; markers stays null until attachTo has
	 * run.
	 */
	public void addMarker(MapMarkerInfo marker) {
		this.markers.add(marker);
		refreshOverlay();
	}

	@Override
	public void attachTo(PageView parent, Context context) {
		super.attachTo(parent, context);
		HtmlPage localHtmlPage = getPage();
		localHtmlPage.targetClass = GMapActivity.class;
		HtmlPage.navState = NavState.BaiduMap;
		PageManager localPageManager = (PageManager) EventDispatcher
				.getInstance().getModule(0);
		localPageManager.addFloatView(this);
		this.htmlView = getPage();
		this.htmlView.getBgTasks().add(this);
		this.htmlView.requiresLogin = true;
		PageView parentView = getParentView();
		if ((parentView instanceof BlockView)) {
			((BlockView) parentView).mNoAnimation = true;
		}
		this.markerDrawable = context.getResources().getDrawable(
				StringUtil.getResourceId(context, "R.drawable.exmobi_map_marker"));
		if (this.markers == null)
			this.markers = new ArrayList();
		else
			this.markers.clear();
		if (this.searchQueue == null)
			this.searchQueue = new ArrayList();
		else
			this.searchQueue.clear();
		int i = element.getChildCount();
		if (i > 0) {
			for (int j = 0; j < i; j++) {
				MapMarkerInfo localMapMarkerInfo = new MapMarkerInfo();
				DomNode localHTMLElement = element.getChild(j);
				localMapMarkerInfo.id = localHTMLElement.attributes
						.getString(228, "");
				try {
					// A missing coordinate parses as -1, which the check below treats as unset; on
					// a parse error, the value the marker already holds is kept.
					localMapMarkerInfo.longitude = Double.parseDouble(localHTMLElement.attributes
							.getString(735, "-1"));
					localMapMarkerInfo.latitude = Double.parseDouble(localHTMLElement.attributes
							.getString(736, "-1"));
				} catch (NumberFormatException localNumberFormatException) {
				}
				localMapMarkerInfo.city = localHTMLElement.attributes.getString(
						763, "");
				localMapMarkerInfo.name = localHTMLElement.attributes
						.getString(200, "");
				localMapMarkerInfo.description = localHTMLElement.attributes
						.getString(737, "");
				localMapMarkerInfo.iconPath = localHTMLElement.attributes
						.getString(258, "");
				localMapMarkerInfo.detail = localHTMLElement.attributes
						.getString(773, "");
				localMapMarkerInfo.remark = localHTMLElement.attributes
						.getString(774, "");
				if ((localMapMarkerInfo.latitude != -1.0D)
						&& (localMapMarkerInfo.longitude != -1.0D)) {
					this.markers.add(localMapMarkerInfo);
				} else if ((localMapMarkerInfo.name.length() > 0)
						&& (localMapMarkerInfo.city.length() > 0)) {
					queueSearchResult(localMapMarkerInfo);
				}
			}
			// Overlay items are added only for visible markers whose latitude and longitude are
			// both zero or more.
			Iterator localIterator = this.markers.iterator();
			while (localIterator.hasNext()) {
				MapMarkerInfo localMapMarkerInfo = (MapMarkerInfo) localIterator.next();
				if ((localMapMarkerInfo.visible) && (localMapMarkerInfo.latitude >= 0.0D)
						&& (localMapMarkerInfo.longitude >= 0.0D)) {
					GeoPoint localGeoPoint = new GeoPoint(
							(int) (localMapMarkerInfo.latitude * 1000000.0D),
							(int) (localMapMarkerInfo.longitude * 1000000.0D));
					OverlayItem localOverlayItem = new OverlayItem(
							localGeoPoint, localMapMarkerInfo.name,
							localMapMarkerInfo.description);
					if ((localMapMarkerInfo.iconPath != null)
							&& (localMapMarkerInfo.iconPath.length() > 0)) {
						// An icon that fails to load or throws leaves the item without a custom
						// marker.
						try {
							Drawable localDrawable = FileUtil
									.loadDrawable(FileUtil.getLocalPath(localMapMarkerInfo.iconPath), context);

							if (localDrawable != null)
								localOverlayItem.setMarker(localDrawable);
						} catch (Exception localException) {
						}
					}
					this.overlayItems.add(localOverlayItem);
				}
			}
			this.markerColor = style.getLineColor(ColorConst.DEFAULT_LINE_COLOR);
			this.lineWidth = style.getLineWidth(2);
		}
	}

	/**
	 * Removes every marker whose id ends with the tag, walking backward so that removals do not
	 * shift entries not yet visited, then rebuilds the overlay; an empty tag matches every id.
	 */
	public void removeMarkersByTag(String tag) {
		for (int i = this.markers.size() - 1; i >= 0; i--) {
			MapMarkerInfo localMapMarkerInfo = (MapMarkerInfo) this.markers.get(i);
			if (localMapMarkerInfo.id.endsWith(tag)) {
				this.markers.remove(localMapMarkerInfo);
			}
		}
		refreshOverlay();
	}

	/**
	 * Queues a POI search of the name within the city and starts it at once unless another search
	 * is running.
	 */
	public void searchAddress(String name, String city) {
		MapMarkerInfo marker = new MapMarkerInfo();
		marker.name = name;
		marker.city = city;
		marker.searchType = SearchType.Search_GetAddrResult;
		queueSearchResult(marker);
		processPendingSearch();
	}

	/**
	 * Runs a geocode through the map manager of the application that owns the map view's activity.
	 * The map view must be set, its context must be an Activity, and its application must be a
	 * GmapApiMan. The result goes to GeocodeSearchListener together with the queued marker.
	 */
	public void geocodeWithCallback(String name, String city,
			MapMarkerInfo marker) {
		MKSearch localMKSearch = new MKSearch();
		localMKSearch.init(
				((GmapApiMan) ((Activity) this.mapView.getContext())
						.getApplication()).mapManager, new GeocodeSearchListener(this,
						name, city, marker));
		localMKSearch.geocode(name, city);
	}

	public void setPoiCallback(Function callback) {
		this.poiCallback = callback;
	}

	public void setFixedCenter(boolean fixed) {
		this.fixedCenter = fixed;
	}

	/**
	 * Needs a known current location. The first marker with the given id and non-negative
	 * coordinates opens a driving route from the current position to it in the Baidu map app
	 * through an intent URI, with the marker name URI-encoded. Its point is then added to
	 * overlayItems, even when the URI fails to parse. No match shows a not-found toast, and no
	 * location shows a location toast.
	 */
	public void navigateToMarker(String markerId) {
		if (this.currentLocation != null) {
			Iterator localIterator = this.markers.iterator();
			while (localIterator.hasNext()) {
				MapMarkerInfo marker = (MapMarkerInfo) localIterator.next();
				if (marker.id.equals(markerId)
						&& (marker.latitude >= 0.0D)
						&& (marker.longitude >= 0.0D)) {
					try {
						Intent intent = Intent
								.getIntent("intent://map/direction?origin=name:当前位置|latlng:"
										+ this.currentLocation.getLatitude()
										+ ","
										+ this.currentLocation.getLongitude()
										+ "&destination=name:"
										+ Uri.encode(marker.name)
										+ "|latlng:"
										+ marker.latitude
										+ ","
										+ marker.longitude
										+ "&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						GaeaManager.appContext
								.startActivity(intent);
					} catch (URISyntaxException localURISyntaxException) {
					}

					GeoPoint point = new GeoPoint(
							(int) (marker.latitude * 1000000.0D),
							(int) (marker.longitude * 1000000.0D));
					this.overlayItems
							.add(new OverlayItem(point,
									marker.name,
									marker.description));
					return;
				}
			}
			Toast.makeText(
					GaeaManager.appContext,
					ResUtil.getString(
							"exmobi_baidumapview_nofand",
							GaeaManager.appContext), 0).show();
		} else {
			Toast.makeText(
					GaeaManager.appContext,
					ResUtil.getString(
							"exmobi_baidumapview_location",
							GaeaManager.appContext), 0).show();
		}
	}

	/**
	 * Set up like geocodeWithCallback; poiSearchInCity takes the city before the name, and results
	 * go to PoiAddressSearchListener.
	 */
	public void searchPoiInCity(String name, String city) {
		MKSearch localMKSearch = new MKSearch();
		localMKSearch.init(
				((GmapApiMan) ((Activity) this.mapView.getContext())
						.getApplication()).mapManager, new PoiAddressSearchListener(this,
						city));
		localMKSearch.poiSearchInCity(city, name);
	}

	public void setGeoCallback(Function callback) {
		this.geoCallback = callback;
	}

	/**
	 * Collects markers whose group equals the tag. None found removes every graphic. Otherwise
	 * their polyline is stored under the tag and set on the graphics overlay, and the marker
	 * overlay is rebuilt. graphicsOverlay must be set before this is called.
	 */
	public void showMarkersByTag(String tag) {
		this.selectedMarkers.clear();
		Iterator localIterator = this.markers.iterator();
		while (localIterator.hasNext()) {
			MapMarkerInfo marker = (MapMarkerInfo) localIterator.next();
			if ((marker.group == null)
					|| (!marker.group.equals(tag)))
				continue;
			this.selectedMarkers.add(marker);
		}
		if (this.selectedMarkers.size() <= 0)
			this.graphicsOverlay.removeAll();
		else {
			Graphic graphic = buildGraphic(this.selectedMarkers);
			if (graphic != null) {
				this.graphicsByTag.put(tag, graphic);
				this.graphicsOverlay.setData(graphic);
			}
			refreshOverlay();
		}
	}

	/**
	 * Queues a POI search whose results add markers, and starts it at once unless another search
	 * is running.
	 */
	public void searchMarksByName(String name, String city) {
		MapMarkerInfo marker = new MapMarkerInfo();
		marker.name = name;
		marker.city = city;
		marker.searchType = SearchType.Search_AddMarksByName;
		queueSearchResult(marker);
		processPendingSearch();
	}

	public void setRouteCallback(Function callback) {
		this.routeCallback = callback;
	}

	/**
	 * Needs the map view to be set, because the map type is applied to it at once.
	 */
	public void setSatelliteMode(boolean satellite) {
		this.satelliteMode = satellite;
		this.mapView.setSatellite(satellite);
	}

	@Override
	public void hidePopView() {
		this.nativeShown = false;
		if (this.popView != null)
			this.popView.setVisibility(View.GONE);
		GaeaManager.getInstance().setScreenVisible(false);
	}

	/**
	 * Like searchPoiInCity, but the results go to PoiMarksSearchListener.
	 */
	public void searchPoiAddMarks(String name, String city) {
		MKSearch localMKSearch = new MKSearch();
		localMKSearch.init(
				((GmapApiMan) ((Activity) this.mapView.getContext())
						.getApplication()).mapManager, new PoiMarksSearchListener(this,
						city));
		localMKSearch.poiSearchInCity(city, name);
	}

	public void setClickCallback(Function callback) {
		this.clickCallback = callback;
	}

	/**
	 * Removes the markers whose group equals the tag, clears the selection, drops that tag's
	 * polyline and rebuilds the overlay; returns whether any marker matched. Matches are collected
	 * first, so the markers list is not changed while it is being scanned.
	 */
	public boolean removeMarkersByKey(String tag) {
		boolean bool = false;
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; i < this.markers.size(); i++) {
			MapMarkerInfo localMarker = (MapMarkerInfo) this.markers.get(i);
			if ((localMarker.group != null) && (localMarker.group.equals(tag)))
				localArrayList.add(localMarker);
		}
		if (localArrayList.size() > 0) {
			for (int j = 0; j < localArrayList.size(); j++) {
				MapMarkerInfo marker = (MapMarkerInfo) localArrayList.get(j);
				if ((marker.group != null)
						&& (marker.group.equals(tag)))
					this.markers.remove(marker);
			}
			if (this.selectedMarkers != null) {
				this.selectedMarkers.clear();
			}
			Graphic graphic = (Graphic) this.graphicsByTag.get(tag);
			if (graphic != null)
				this.graphicsOverlay.removeGraphic(graphic.getID());
			this.graphicsByTag.remove(tag);
			refreshOverlay();
			bool = true;
		}
		return bool;
	}

	/**
	 * Queues a geocode whose result is marked on the map, and starts it at once unless another
	 * search is running.
	 */
	public void searchGeoMark(String name, String city) {
		MapMarkerInfo marker = new MapMarkerInfo();
		marker.name = name;
		marker.city = city;
		marker.searchType = SearchType.Search_GetGeoResult;
		queueSearchResult(marker);
		processPendingSearch();
	}

	/**
	 * Set up like geocodeWithCallback, but without a marker; results go to
	 * GeoResultSearchListener.
	 */
	public void geocodeAndMark(String name, String city) {
		MKSearch localMKSearch = new MKSearch();
		localMKSearch.init(
				((GmapApiMan) ((Activity) this.mapView.getContext())
						.getApplication()).mapManager, new GeoResultSearchListener(this,
						name, city));
		localMKSearch.geocode(name, city);
	}

	/**
	 * Going inactive also hides the popup and the native screen.
	 */
	@Override
	public void setActive(boolean active) {
		this.active = active;
		if (!this.active)
			hidePopView();
	}

	/**
	 * Queues a Search_AddGeoMarkByName request, and starts it at once unless another search is
	 * running.
	 */
	public void addGeoMarkByName(String name, String city) {
		MapMarkerInfo marker = new MapMarkerInfo();
		marker.name = name;
		marker.city = city;
		marker.searchType = SearchType.Search_AddGeoMarkByName;
		queueSearchResult(marker);
		processPendingSearch();
	}

	/**
	 * Despite the name, it calls geocode with the name and city; results go to
	 * GeoMarkSearchListener.
	 */
	public void reverseGeocode(String name, String city) {
		MKSearch localMKSearch = new MKSearch();
		localMKSearch.init(
				((GmapApiMan) ((Activity) this.mapView.getContext())
						.getApplication()).mapManager, new GeoMarkSearchListener(this,
						name, city));
		localMKSearch.geocode(name, city);
	}

	/**
	 * Does nothing until the native map has been shown. When the window is attached, it resets
	 * every canvas to full height and hides the soft keyboard. It then hides the popup, clears the
	 * existing overlay items and rebuilds them from visible markers whose coordinates are not
	 * negative. An empty marker list instead clears the selection and all graphics and refreshes
	 * the map at once. GaeaManager.appContext must be an Activity.
	 */
	public void refreshOverlay() {
		if ((!nativeShown) || (this.overlayItems == null)) {
			return;
		}

		Activity localActivity = (Activity) GaeaManager.appContext;
		View localView = localActivity.getWindow().peekDecorView();
		if ((localView != null) && (localView.getWindowToken() != null)) {
			AppConfig.getInstance().setCanvasHeight(ScreenView.fullHeight);
			GaeaManager.getInstance().getCanvasFor((HtmlPage) null)
					.setCanvasSize(ScreenView.fullHeight);
			if (GaeaManager.getSwitchCanvas() != null)
				GaeaManager.getSwitchCanvas().setCanvasSize(
						ScreenView.fullHeight);
			((InputMethodManager) localActivity
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(localView.getWindowToken(), 0);
			GaeaManager.keyboardShown = false;
		}
		if (this.popView != null) {
			this.popView.setVisibility(View.GONE);
		}

		if ((this.mapView != null) && (this.overlayItems.size() > 0)) {
			this.overlayItems.clear();
			this.overlay.removeAll();
		}
		if (this.markers.size() <= 0) {
			this.selectedIndex = -1;
			this.graphicsOverlay.removeAll();
			this.mapView.refresh();
			return;
		}
		Iterator localIterator = this.markers.iterator();
		while (localIterator.hasNext()) {
			MapMarkerInfo marker = (MapMarkerInfo) localIterator.next();
			if ((marker.visible)
					&& (marker.latitude >= 0.0D)
					&& (marker.longitude >= 0.0D)) {
				GeoPoint point = new GeoPoint(
						(int) (marker.latitude * 1000000.0D),
						(int) (marker.longitude * 1000000.0D));
				OverlayItem localOverlayItem = new OverlayItem(
						point, marker.name,
						marker.description);
				// A missing icon, or one that loads as null, falls back to the default marker
				// drawable; an icon that throws leaves no marker set, but the item is still added.
				if ((marker.iconPath == null)
						|| (marker.iconPath.length() <= 0))
					localOverlayItem.setMarker(this.markerDrawable);
				else
					try {
						Drawable localDrawable = FileUtil.loadDrawable(
								FileUtil.getLocalPath(marker.iconPath),
								GaeaManager.appContext);

						if (localDrawable != null)
							localOverlayItem.setMarker(localDrawable);
						else
							localOverlayItem.setMarker(this.markerDrawable);
					} catch (Exception localException) {
					}
				this.overlayItems.add(localOverlayItem);
				this.overlay.addItem(localOverlayItem);
			}
		}
		// The final refresh is posted to the UI thread only when at least one item was added.
		if ((this.mapView != null) && (this.overlayItems.size() > 0)) {
			StringUtil.uiHandler.post(new OverlayRefreshRunnable(this));
		}
	}

	public boolean isFixedCenter() {
		return this.fixedCenter;
	}

	public void clearMarkers() {
		if (this.markers != null) {
			this.markers.clear();
		}
		refreshOverlay();
	}

	@Override
	public void onDestroy() {
		PageView localViewGroup = getParentView();
		if ((localViewGroup instanceof BlockView)) {
			if (((BlockView) localViewGroup).isActive()) {
				StringUtil.getHandler().post(new DetachMapRunnable(this));
			}
		} else {
			StringUtil.getHandler().post(new RemoveMapRunnable(this));
		}
		if ((this.cacheBitmap != null) && (!this.cacheBitmap.isRecycled())) {
			this.cacheBitmap.recycle();
			this.cacheBitmap = null;
		}
		this.mapController = null;
		this.mapController = null;
		if (this.overlayItems != null) {
			this.overlayItems.clear();
			this.overlayItems = null;
		}
		this.markerDrawable = null;
		this.currentLocation = null;
		this.locationOverlay = null;
		this.graphicsOverlay = null;
	}

	/**
	 * Returns null when the list is empty or the index is outside it, including the -1 that means
	 * no selection.
	 */
	public MapMarkerInfo getSelectedMarker() {
		MapMarkerInfo selected = null;
		if ((this.markers.size() > 0) && (this.selectedIndex >= 0)
				&& (this.selectedIndex < this.markers.size()))
			selected = (MapMarkerInfo) this.markers.get(this.selectedIndex);
		return selected;
	}

	/**
	 * Stops and drops the location client, unregisters the floating view and hides the native
	 * screen. Each list is cleared and set to null only when it is not empty, so an empty list
	 * stays in place.
	 */
	public void release() {
		if (this.locationClient != null) {
			this.locationClient.stop();
			this.locationClient = null;
		}
		PageManager localPageManager = (PageManager) EventDispatcher
				.getInstance().getModule(0);
		localPageManager.removeFloatView(this);
		if (this.mapView != null)
			GaeaManager.getInstance().setScreenVisible(false);
		if ((this.markers != null) && (!this.markers.isEmpty())) {
			this.markers.clear();
			this.markers = null;
		}
		if ((this.searchQueue != null) && (!this.searchQueue.isEmpty())) {
			this.searchQueue.clear();
			this.searchQueue = null;
		}
		if ((this.overlayItems != null) && (!this.overlayItems.isEmpty())) {
			this.overlayItems.clear();
			this.overlayItems = null;
		}
		this.mapController = null;
	}

	@Override
	public void onShow() {
		if ((this.mapView != null) && (this.threadStarts == 0)) {
			new Thread(new MapSnapshotRunnable(this))
					.start();
			this.threadStarts += 1;
		}
	}

	public Function getPoiCallback() {
		return this.poiCallback;
	}

	public Function getClickCallback() {
		return this.clickCallback;
	}

	public Function getGeoCallback() {
		return this.geoCallback;
	}

	public Function getRouteCallback() {
		return this.routeCallback;
	}

	/**
	 * Removes every marker with a non-empty group, clears the selection, every stored polyline and
	 * every graphic, then rebuilds the overlay; returns whether any marker was removed.
	 */
	public boolean removeTaggedMarkers() {
		boolean bool = false;
		ArrayList localArrayList = new ArrayList();

		for (int i = 0; i < this.markers.size(); i++) {
			MapMarkerInfo localMarker = (MapMarkerInfo) this.markers.get(i);
			if ((localMarker.group != null) && (localMarker.group.length() > 0))
				localArrayList.add(localMarker);
		}
		if (localArrayList.size() > 0) {
			for (int j = 0; j < localArrayList.size(); j++) {
				MapMarkerInfo marker = (MapMarkerInfo) localArrayList.get(j);
				if ((marker.group != null)
						&& (marker.group.length() > 0))
					this.markers.remove(marker);
			}
			if (this.selectedMarkers != null) {
				this.selectedMarkers.clear();
			}
			if (this.graphicsByTag != null) {
				this.graphicsByTag.clear();
			}
			this.graphicsOverlay.removeAll();
			refreshOverlay();
			bool = true;
		}
		return bool;
	}

}
