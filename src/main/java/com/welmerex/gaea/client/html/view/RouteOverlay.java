/*
 * Amap itemized overlay that turns a GaodeMapView's marker list into overlay items and joins the
 * markers of each route group with a stroked line. rebuildItems, removeByKey and clearAll keep
 * owner.selectedItems (MapMarkerInfo) and owner.tempItems (OverlayItem) in step, then call
 * populate so the base overlay re-reads size and createItem. A marker gets an overlay item only
 * when it is visible and has non-negative coordinates, so tempItems holds that filtered subset in
 * selectedItems order. Marker taps focus the item and hand off to owner.showPopup; map taps hide
 * the popup.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

class RouteOverlay extends ItemizedOverlay {
    final GaodeMapView owner;
    Paint linePaint = new Paint();

    public RouteOverlay(GaodeMapView bv, Drawable driving, Context context) {
        // boundCenterBottom sets the default marker's bounds so that its bottom centre sits on the
        // geo point.
        super(boundCenterBottom(driving));
        this.owner = bv;
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(bv.defaultZoom);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setDither(true);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(StringUtil.scaleWidth(bv.maxZoom));
        // populate calls size and createItem, so owner.tempItems must already exist when the
        // overlay is built.
        populate();
    }

    public void rebuildItems() {
        GeoPoint loc;
        Drawable markerImg;
        OverlayItem overlayitem;
        // Every call rebuilds the items from scratch; earlier OverlayItems are discarded.
        this.owner.tempItems.clear();
        Iterator iterator = this.owner.selectedItems.iterator();
        while (iterator.hasNext()) {
            MapMarkerInfo ai = (MapMarkerInfo) iterator.next();
            if (ai.visible && ai.latitude >= 0.0d && ai.longitude >= 0.0d) {
                // GeoPoint takes integer micro-degrees: a latitude of 39.915 becomes 39915000, and
                // the cast truncates toward zero.
                loc = new GeoPoint((int) (ai.latitude * 1000000.0d), (int) (ai.longitude * 1000000.0d));
                overlayitem = new OverlayItem(loc, ai.title, ai.description);
                markerImg = null;
                // A null, empty or unloadable icon path leaves markerImg null; load errors are
                // swallowed.
                try {
                    if (ai.icon != null) {
                        if (ai.icon.length() > 0) {
                            markerImg = FileUtil.loadDrawable(FileUtil.resolvePath(ai.icon), GaeaManager.appContext);
                        }
                    }
                } catch (Exception e) {
                }
                // Such markers fall back to the owner's shared default marker drawable.
                if (markerImg == null) {
                    markerImg = this.owner.markerDrawable;
                }
                overlayitem.setMarker(boundCenterBottom(markerImg));
                this.owner.tempItems.add(overlayitem);
            }
        }
        // populate makes the base overlay pick up the new item count; postInvalidate schedules a
        // redraw and may be called off the UI thread.
        populate();
        this.owner.mapView.postInvalidate();
    }

    /**
     * Removes every marker whose group equals key from both lists. A null group never
     * matches. Returns true only when overlay items were removed.
     */
    public boolean removeByKey(String key) {
        boolean removeFlag = false;
        ArrayList<MapMarkerInfo> tempItems = new ArrayList();
        ArrayList<String> indexItems = new ArrayList();
        // Counts the overlay items seen so far, which turns a selectedItems position into its
        // tempItems index. Example with key g1: A (g1, shown), B (hidden), C (g1, shown) gives
        // tempItems indices 0 and 1, so indexItems is "0", "1".
        int overlayIndex = 0;
        for (int i = 0; i < this.owner.selectedItems.size(); i++) {
            MapMarkerInfo mapMarkerInfo = (MapMarkerInfo) this.owner.selectedItems.get(i);
            boolean hasItem = hasOverlayItem(mapMarkerInfo);
            if (mapMarkerInfo.group != null && mapMarkerInfo.group.equals(key)) {
                tempItems.add(mapMarkerInfo);
                // Only markers that received an overlay item are counted, so this is a tempItems
                // index.
                if (hasItem) {
                    indexItems.add("" + overlayIndex);
                }
            }
            if (hasItem) {
                overlayIndex++;
            }
        }
        // Matches are collected first and removed afterwards, so the index walk above sees
        // unchanged lists.
        if (tempItems.size() > 0) {
            for (int i = 0; i < tempItems.size(); i++) {
                MapMarkerInfo mapMarkerInfo = tempItems.get(i);
                if (mapMarkerInfo.group != null && mapMarkerInfo.group.equals(key)) {
                    this.owner.selectedItems.remove(mapMarkerInfo);
                }
            }
            // Overlay items are fetched by their recorded indices before any of them is removed,
            // because each removal shifts later indices.
            ArrayList<OverlayItem> overlayItems = new ArrayList();
            for (int i = 0; i < indexItems.size(); i++) {
                String indexStr = indexItems.get(i);
                if (indexStr != null && indexStr.length() > 0) {
                    // Indices were stored as strings and are parsed back here, with 0 as the
                    // fallback.
                    int index = StringUtil.parseInt(indexStr, 0);
                    overlayItems.add((OverlayItem) this.owner.tempItems.get(index));
                }
            }
            // When no matching marker had an overlay item, selectedItems has still shrunk, but
            // nothing is repopulated or redrawn and false is returned.
            if (overlayItems.size() > 0) {
                for (int i = 0; i < overlayItems.size(); i++) {
                    OverlayItem item = overlayItems.get(i);
                    if (item != null) {
                        this.owner.tempItems.remove(item);
                    }
                }
                populate();
                if (this.owner.popView != null && this.owner.mapLoaded) {
                    // The popup is hidden because its marker may have been removed.
                    this.owner.popView.setVisibility(View.GONE);
                }
                this.owner.mapView.postInvalidate();
                removeFlag = true;
            }
        }
        return removeFlag;
    }

    public void clearAll() {
        // Both lists are cleared together so that size and createItem stay consistent; populate
        // then drops every item from the base overlay.
        this.owner.selectedItems.clear();
        this.owner.tempItems.clear();
        populate();
        if (this.owner.popView != null && this.owner.mapLoaded) {
            this.owner.popView.setVisibility(View.GONE);
        }
        this.owner.mapView.postInvalidate();
    }

    @Override
    protected OverlayItem createItem(int index) {
        // populate calls this for indices 0 through size() - 1; the positions follow tempItems,
        // not selectedItems.
        return (OverlayItem) this.owner.tempItems.get(index);
    }

    @Override
    public void draw(Canvas canvas, MapView mapview, boolean flag) {
        // The tempItems offset where the current route's run starts; it grows by each route's item
        // count.
        int begin = 0;
        Projection pro = this.owner.mapView.getProjection();
        ArrayList<Point> linePoints = new ArrayList();
        ArrayList<MapMarkerInfo> lineItems = new ArrayList();
        // Each route key owns a consecutive run of overlay items; join them with a line.
        Iterator iterator = this.owner.pendingItems.iterator();
        while (iterator.hasNext()) {
            // Routes are drawn in pendingItems order, so the offsets also need tempItems to hold
            // the route groups in that order.
            String route = (String) iterator.next();
            lineItems.clear();
            Iterator itemIterator = this.owner.selectedItems.iterator();
            while (itemIterator.hasNext()) {
                MapMarkerInfo ai = (MapMarkerInfo) itemIterator.next();
                // Only grouped items that received an overlay item are counted, so offsets follow
                // tempItems.
                if (ai != null && ai.group != null && ai.group.equals(route) && hasOverlayItem(ai)) {
                    lineItems.add(ai);
                }
            }
            // Example: routes r1 with 3 qualifying markers and r2 with 2 draw tempItems 0-2 for r1
            // and then 3-4 for r2.
            if (lineItems.size() > 0) {
                linePoints.clear();
                int j = 0;
                // Stops early when tempItems runs out, so no read goes past its end.
                while (j < lineItems.size() && this.owner.tempItems.size() > j + begin) {
                    Point pt = new Point();
                    // toPixels converts the geo point to screen coordinates under the current
                    // projection.
                    pro.toPixels(((OverlayItem) this.owner.tempItems.get(j + begin)).getPoint(), pt);
                    linePoints.add(pt);
                    j++;
                }
                Path path = new Path();
                if (linePoints.size() > 0) {
                    path.moveTo(linePoints.get(0).x, linePoints.get(0).y);
                    j = 1;
                    while (j < linePoints.size()) {
                        path.lineTo(linePoints.get(j).x, linePoints.get(j).y);
                        j++;
                    }
                    canvas.drawPath(path, this.linePaint);
                }
                begin += lineItems.size();
                linePoints.clear();
                path.reset();
            }
        }
        // Calling the base draw last paints the markers over the route lines.
        super.draw(canvas, mapview, flag);
    }

    @Override
    protected boolean onTap(int i) {
        boolean handled = true;
        // When either list is empty, the tap is reported as handled and nothing else happens.
        if (this.owner.tempItems.size() > 0 && this.owner.selectedItems.size() > 0) {
            // removeByKey and clearAll hide the popup only while mapLoaded is true, so setting it
            // here makes later removals hide the popup opened by this tap.
            this.owner.mapLoaded = true;
            this.owner.mapReady = false;
            // i indexes tempItems, the positions handed out by createItem; because hidden markers
            // are skipped, it is in general not a selectedItems index.
            OverlayItem item = (OverlayItem) this.owner.tempItems.get(i);
            setFocus(item);
            handled = this.owner.showPopup(i, this, this.owner.selectedItems, this.owner.tempItems);
        }
        return handled;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // Any map tap clears mapLoaded and hides the popup before the base class handles the tap.
        this.owner.mapLoaded = false;
        this.owner.popView.setVisibility(View.GONE);
        return super.onTap(p, mapView);
    }

    @Override
    public int size() {
        // This count must match the positions createItem can serve, since populate asks for
        // exactly this many items.
        return this.owner.tempItems.size();
    }

    /**
     * Must stay identical to the filter in rebuildItems; the index arithmetic in removeByKey and
     * draw relies on both picking the same markers.
     */
    private boolean hasOverlayItem(MapMarkerInfo ai) {
        return ai.visible && ai.latitude >= 0.0d && ai.longitude >= 0.0d;
    }
}
