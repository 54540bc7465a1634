/*
 * Hosts a Baidu map inside the app's shared page views. When HtmlPage.navState is BaiduMap,
 * onCreate makes sure the application-wide BMapManager exists and builds one MapView. It hands
 * that view to every BaiduMapView in the current page's background task lists, and in those of the
 * main, left and right sub-pages of an HtmlPage2. It then wraps the view in an
 * ActivityResultHandler, which later receives key events, activity results and decode holders.
 * After the layout is filled with GaeaManager's shared mainView and mapView, page events are
 * blocked and GMapStartupTask is posted one second later; start, pause, stop and destroy are
 * mirrored into GaeaManager's lifecycle state.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.BaiduGeneralListener;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.app.LifecycleState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.Iterator;

public class GMapActivity extends Activity implements GestureDetector.OnGestureListener {
    /**
     * Page that was current when onCreate ran, taken from StringUtil.getCurrentPage(); its task
     * lists, and those of its sub-pages, are scanned for map elements.
     */
    HtmlPage htmlPage;
    /**
     * Created only in the BaiduMap branch of onCreate and set to null in onDestroy; key events,
     * activity results and evaluateJs all go through it.
     */
    private ActivityResultHandler mapController;
    /**
     * Owned by this activity: built in onCreate, paused and resumed with it, and destroyed in
     * onDestroy before super.onDestroy().
     */
    private MapView mapView;
    /**
     * Set on key-down and cleared on key-up, so a key-up is forwarded only after a key-down
     * reached this activity.
     */
    private boolean keyPressed = false;

    /**
     * Returns null before the BaiduMap branch of onCreate has run, for any other navState, and
     * after onDestroy.
     */
    public ActivityResultHandler getMapController() {
        return this.mapController;
    }

    /**
     * Only stores the holder on the controller; nothing is evaluated here.
     */
    public void evaluateJs(JSDecodeHolder jsDecodeHolder) {
        this.mapController.setDecodeHolder(jsDecodeHolder);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is dropped entirely; neither super nor the controller sees it.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            // The controller sees the result only after the platform handling in super has run.
            this.mapController.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // postInvalidate queues a redraw of the shared main view for the new configuration and may
        // be called from any thread.
        GaeaManager.getInstance().mainView.postInvalidate();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupBase(this);
        ActivityHelper.setupWindow(this);
        setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_main"));
        this.htmlPage = StringUtil.getCurrentPage();
        // Registers this activity as GaeaManager's app context before any map objects are created.
        GaeaManager.setAppContext(this);
        // Only the BaiduMap state builds a map; for any other state mapView and mapController stay
        // null, while the layout is still filled with the shared views below.
        switch (HtmlPage.navState) {
            case BaiduMap:
                GmapApiMan application = (GmapApiMan) getApplication();
                // The manager lives on the GmapApiMan application object, so it is created only
                // while the application holds none, and never here when
                // StringUtil.isMapInitSkipped() is true.
                if (!StringUtil.isMapInitSkipped() && application.mapManager == null) {
                    application.mapManager = new BMapManager(getApplication());
                    application.mapManager.init(GmapApiMan.mapKey, new BaiduGeneralListener());
                }
                // One MapView serves every map element; each loop below hands this same instance
                // to its elements.
                this.mapView = new MapView(this);
                this.mapView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                this.mapView.setBuiltInZoomControls(true);
                this.mapView.setDrawingCacheEnabled(true);
                // An HtmlPage2 carries up to three sub-pages; each one that is non-null and has a
                // non-null task list is wired before the page's own list.
                if (this.htmlPage instanceof HtmlPage2) {
                    if (this.htmlPage.mainPage != null && this.htmlPage.mainPage.getBgTasks() != null) {
                        Iterator<?> it = this.htmlPage.mainPage.getBgTasks().iterator();
                        while (it.hasNext()) {
                            // Each task in these lists must be a BaiduMapView or null: any other
                            // type throws ClassCastException, and null entries are skipped.
                            BaiduMapView baiduMapView = (BaiduMapView) it.next();
                            if (baiduMapView != null) {
                                baiduMapView.setMapView(this.mapView);
                                baiduMapView.bindPopView(this);
                            }
                        }
                    }
                    if (this.htmlPage.leftPage != null && this.htmlPage.leftPage.getBgTasks() != null) {
                        Iterator<?> it = this.htmlPage.leftPage.getBgTasks().iterator();
                        while (it.hasNext()) {
                            BaiduMapView baiduMapView = (BaiduMapView) it.next();
                            if (baiduMapView != null) {
                                baiduMapView.setMapView(this.mapView);
                                baiduMapView.bindPopView(this);
                            }
                        }
                    }
                    if (this.htmlPage.rightPage != null && this.htmlPage.rightPage.getBgTasks() != null) {
                        Iterator<?> it = this.htmlPage.rightPage.getBgTasks().iterator();
                        while (it.hasNext()) {
                            BaiduMapView baiduMapView = (BaiduMapView) it.next();
                            if (baiduMapView != null) {
                                baiduMapView.setMapView(this.mapView);
                                baiduMapView.bindPopView(this);
                            }
                        }
                    }
                }
                // Runs for plain pages and HtmlPage2 alike, so with all four lists present, every
                // element in all of them shares the single MapView.
                if (this.htmlPage != null && this.htmlPage.getBgTasks() != null) {
                    Iterator<?> it = this.htmlPage.getBgTasks().iterator();
                    while (it.hasNext()) {
                        BaiduMapView baiduMapView = (BaiduMapView) it.next();
                        if (baiduMapView != null) {
                            baiduMapView.setMapView(this.mapView);
                            baiduMapView.bindPopView(this);
                        }
                    }
                }
                this.mapView.setDrawingCacheEnabled(true);
                // The controller is created only after every element has the view, then attached
                // to the same MapView.
                this.mapController = new ActivityResultHandler(this);
                this.mapController.attachBaiduMapView(this.mapView);
                break;
            default:
                break;
        }
        ((AbsoluteLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout01"))).addView(GaeaManager.getInstance().mainView);
        ((AbsoluteLayout) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout02"))).addView(GaeaManager.getInstance().mapView);
        // Page events stay blocked from here on; this method never clears the flag.
        HtmlPage.eventsBlocked = true;
        // GMapStartupTask runs on the main handler after 1000 ms with this activity passed in, so
        // it starts after the shared views have been attached.
        StringUtil.mainHandler.postDelayed(new GMapStartupTask(this), 1000L);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Null only when onCreate took a branch other than BaiduMap; the map is torn down before
        // super.onDestroy().
        if (this.mapView != null) {
            this.mapView.destroyDrawingCache();
            this.mapView.destroy();
        }
        super.onDestroy();
        // Removes this activity from GaeaManager's records before the OnDestroy state is
        // published.
        GaeaManager.popActivity(this);
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnDestroy);
        if (this.mapController != null) {
            this.mapController = null;
        }
    }

    /**
     * Every gesture callback returns false or does nothing, so no gesture is consumed here.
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
        // The return value tells the platform whether the key-down was consumed, and the
        // controller makes that decision.
        return this.mapController.isSystemKey(keyCode, event);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!this.keyPressed) {
            // A key-up with no key-down seen by this activity since the last key-up is consumed
            // here and never reaches the controller.
            return true;
        }
        this.keyPressed = false;
        return this.mapController.handleKeyEvent(keyCode, event);
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent arg0) {
    }

    @Override // android.app.Activity
    protected void onPause() {
        // The map pauses before super.onPause() and resumes before super.onResume(), keeping the
        // MapView in step with the activity.
        this.mapView.onPause();
        super.onPause();
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnPause);
    }

    @Override // android.app.Activity
    protected void onResume() {
        this.mapView.onResume();
        super.onResume();
        // No configuration loaded: shut the process down
        if (AppConfig.get() == null) {
            // GaeaManager's activity records are cleared first, then the process is killed using
            // its own pid.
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
        // Start, pause, stop and destroy each publish their state after the super call; create and
        // resume publish none.
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStart);
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStop);
    }
}
