/*
 * Hosts an AMap map inside the app's shared page views, as a subclass of the library's
 * MapActivity. onCreate always builds one MapView and hands it to every GaodeMapView among the
 * active views of the current page, and of the main, left and right sub-pages of an HtmlPage2. It
 * then binds the view to a new ActivityResultHandler, which later receives key events, activity
 * results and decode holders. Only after that is the layout set and filled with GaeaManager's
 * shared mainView and mapView; page events are then blocked and GaodeMapStartupTask is posted one
 * second later. Start, pause, stop and destroy are mirrored into GaeaManager's lifecycle state.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.app.LifecycleState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.Iterator;

public class GaodeMapActivity extends MapActivity implements GestureDetector.OnGestureListener {
    public static String apiKey = "YOUR_AMAP_API_KEY";
    /**
     * Page that was current when onCreate ran; its views and those of its sub-pages receive the
     * MapView.
     */
    HtmlPage htmlPage;
    /**
     * Built in onCreate and set to null in onDestroy; key handling, activity results and
     * evaluateJs all call it, so each needs it non-null.
     */
    private ActivityResultHandler mapController;
    private MapView mapView;
    /**
     * Marks that a key-down reached this activity, so that the next key-up is forwarded to the
     * controller.
     */
    private boolean keyPressed = false;

    public ActivityResultHandler getMapController() {
        return this.mapController;
    }

    /**
     * Only stores the holder on the controller; nothing runs here.
     */
    public void evaluateJs(JSDecodeHolder jsDecodeHolder) {
        this.mapController.setDecodeHolder(jsDecodeHolder);
    }

    @Override // com.amap.mapapi.map.MapActivity
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes reach neither super nor the controller.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK results arrive here, and only after super has handled them.
            this.mapController.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass handles the change; no view is redrawn here.
        super.onConfigurationChanged(newConfig);
    }

    @Override // com.amap.mapapi.map.MapActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupBase(this);
        ActivityHelper.setupWindow(this);
        this.htmlPage = StringUtil.getCurrentPage();
        // One MapView is created and shared by every map element and by the controller; it exists
        // before setContentView is called.
        this.mapView = new MapView(this);
        this.mapView.setBuiltInZoomControls(true);
        this.mapView.setBuiltInZoomControls(true);
        // For an HtmlPage2, each of the three sub-pages is wired when it is non-null and its bg
        // task list is non-null; the elements themselves come from its active views.
        if (this.htmlPage instanceof HtmlPage2) {
            if (this.htmlPage.mainPage != null && this.htmlPage.mainPage.getBgTasks() != null) {
                Iterator it = this.htmlPage.mainPage.getActiveViews().iterator();
                while (it.hasNext()) {
                    // Each active view must be a GaodeMapView or null: any other type throws
                    // ClassCastException, and null entries are skipped.
                    GaodeMapView gaodeMapView = (GaodeMapView) it.next();
                    if (gaodeMapView != null) {
                        gaodeMapView.setMapView(this.mapView);
                        gaodeMapView.initPopView(this);
                    }
                }
            }
            if (this.htmlPage.leftPage != null && this.htmlPage.leftPage.getBgTasks() != null) {
                Iterator it = this.htmlPage.leftPage.getActiveViews().iterator();
                while (it.hasNext()) {
                    GaodeMapView gaodeMapView = (GaodeMapView) it.next();
                    if (gaodeMapView != null) {
                        gaodeMapView.setMapView(this.mapView);
                        gaodeMapView.initPopView(this);
                    }
                }
            }
            if (this.htmlPage.rightPage != null && this.htmlPage.rightPage.getBgTasks() != null) {
                Iterator it = this.htmlPage.rightPage.getActiveViews().iterator();
                while (it.hasNext()) {
                    GaodeMapView gaodeMapView = (GaodeMapView) it.next();
                    if (gaodeMapView != null) {
                        gaodeMapView.setMapView(this.mapView);
                        gaodeMapView.initPopView(this);
                    }
                }
            }
        }
        // The page's own active views are wired for plain pages and HtmlPage2 alike, so with all
        // four lists present, every element shares this single MapView.
        if (this.htmlPage != null && this.htmlPage.getBgTasks() != null) {
            Iterator it = this.htmlPage.getActiveViews().iterator();
            while (it.hasNext()) {
                GaodeMapView gaodeMapView = (GaodeMapView) it.next();
                if (gaodeMapView != null) {
                    gaodeMapView.setMapView(this.mapView);
                    gaodeMapView.initPopView(this);
                }
            }
        }
        // The controller is created after every element has the view, then attached to the same
        // MapView through attachAmapView.
        this.mapController = new ActivityResultHandler(this);
        this.mapView.setDrawingCacheEnabled(true);
        this.mapController.attachAmapView(this.mapView);
        // Content is set only now, after the map wiring; the two AbsoluteLayouts then receive
        // GaeaManager's shared main view and map view.
        setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_main"));
        ((AbsoluteLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout01"))).addView(GaeaManager.getInstance().mainView);
        ((AbsoluteLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout02"))).addView(GaeaManager.getInstance().mapView);
        // Page events stay blocked from this point; this method never clears the flag.
        HtmlPage.eventsBlocked = true;
        // GaodeMapStartupTask is posted to the main handler with a 1000 ms delay and a reference
        // to this activity.
        StringUtil.mainHandler.postDelayed(new GaodeMapStartupTask(this), 1000L);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // super.onDestroy() runs before the OnDestroy state is published and the controller is
        // dropped.
        super.onDestroy();
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnDestroy);
        if (this.mapController != null) {
            this.mapController = null;
        }
    }

    /**
     * No gesture callback consumes its event: each one returns false or does nothing.
     */
    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        this.keyPressed = true;
        // The controller decides whether the key-down is consumed.
        return this.mapController.isSystemKey(keyCode, event);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!this.keyPressed) {
            // A key-up with no key-down seen since the last key-up is consumed here without
            // reaching the controller.
            return true;
        }
        this.keyPressed = false;
        return this.mapController.handleKeyEvent(keyCode, event);
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent arg0) {
    }

    @Override // com.amap.mapapi.map.MapActivity, android.app.Activity
    protected void onPause() {
        super.onPause();
        // The state is published after super, as in onStart, onStop and onDestroy; onResume
        // publishes none.
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnPause);
    }

    @Override // com.amap.mapapi.map.MapActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        // No configuration loaded: shut the process down
        if (AppConfig.get() == null) {
            // With no AppConfig loaded, the activity records are cleared and the process is killed
            // using its own pid.
            GaeaManager.clearActivities();
            Process.killProcess(Process.myPid());
            finish();
            System.exit(0);
            ((ActivityManager) getSystemService("activity")).restartPackage(getPackageName());
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent arg0) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStart);
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStop);
    }
}
