/*
 * Draws frames for one GaeaCanvas: each pass of run clears running, locks the surface canvas,
 * hands it to the canvas's drawCanvas, then posts it and flushes the current window stack's view
 * cache. Callers set running to ask for another pass, and errors other than running out of memory
 * stop the loop.
 */
package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;

class RenderThread extends Thread {
    final GaeaCanvas owner;
    boolean running;
    Context appContext;
    
    NavigationEvent pendingRequest = new NavigationEvent();

    public RenderThread(GaeaCanvas canvas, SurfaceHolder holder, Context context) {
        super();
        
        this.owner = canvas;
        // Shares the holder with the canvas, so both synchronize on the same object.
        owner.surfaceHolder = holder;
        appContext = context;

        running = false;
    }

    public boolean isTerminated(){
        return Thread.State.TERMINATED == getState();
    }

    @Override
    public void run() {
        while(running) {
            // Cleared first, so the loop ends after this frame unless running is set again
            // meanwhile.
            owner.renderThread.running = false;

            synchronized(owner.surfaceHolder) {
                try {
                    // canvasLocked keeps the surface from being locked twice.
                    if(!owner.canvasLocked){
                        owner.canvasLocked = true;
                        owner.lockedCanvas = owner.surfaceHolder.lockCanvas();
                        owner.drawCanvas(owner.lockedCanvas);
                    }
                }
                catch (OutOfMemoryError e) {
                    // After an out-of-memory error the frame is dropped and a collection
                    // requested; the loop continues only if running was set again.
                    Log.e("GaeaCanvas", "LoopThread.run(): "+e.getMessage());
                    System.gc();
                }
                catch (Exception e) {
                    Log.e("GaeaCanvas", "LoopThread.run(): "+e.getMessage());
                    owner.renderThread.running = false;
                }
                finally {
                    try {
                        // Only a canvas this pass locked is unlocked and posted; a posting failure
                        // stops the loop.
                        if(owner.canvasLocked){
                            owner.canvasLocked = false;
                            owner.surfaceHolder.unlockCanvasAndPost(owner.lockedCanvas);
                            PageManager pm = (PageManager)EventDispatcher.getInstance().getManager(0);
                            if(pm != null){
                                WindowManager2 wm = pm.currentStack();
                                if(wm != null)
                                    wm.viewCache.flush();
                            }
                        }
                    } catch(IllegalArgumentException e) {
                        Log.e("GaeaCanvas", "LoopThread.run(): "+e.getMessage());
                        owner.renderThread.running = false;
                    }

                }
            }
        }
    }
}
