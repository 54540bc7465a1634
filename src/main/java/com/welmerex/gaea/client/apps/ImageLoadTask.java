/*
 * Dispatches an image element's queued image requests on an AsyncTask background thread. run()
 * starts the task with its request list, and doInBackground hands that list to loadImages.
 * loadImages sends each request to EventDispatcher as type 1 with the application context; the
 * other callbacks only defer to AsyncTask. As an AsyncTask, an instance can be executed only once,
 * and execute is meant to be called on the main thread.
 */
package com.welmerex.gaea.client.apps;

import android.os.AsyncTask;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.html.view.ImageElement;

import java.util.ArrayList;

public class ImageLoadTask extends AsyncTask implements Runnable {

	private final Object mLock = new Object();
    private ArrayList mControllers;
    private ImageElement owner;
    private ArrayList requests = new ArrayList();

	/**
	 * An instance built this way has an empty requests list and a null owner, so running it
	 * dispatches nothing.
	 */
	public ImageLoadTask() {
	}

	/**
	 * One image request of an image element; posted to the main thread, which starts the task.
	 */
	public ImageLoadTask(ImageElement owner, ActionRequest request) {
		this.owner = owner;
		this.requests.add(request);
	}

	public void run() {
		// The request list itself is passed, so loadImages clears this same list after
		// dispatching.
		execute(new ArrayList[] { requests });
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadImages((ArrayList[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		handlePostExecute((Void)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		handleProgressUpdate((Void[])values);
	}
	
	/**
	 * Loads images
	 */
	protected Void loadImages(ArrayList... controllers) {
		try {
			synchronized (mLock) {
	            mControllers = controllers[0];
	        }
	        ActionRequest imgactionrequest;
	        for (int i = 0; i < mControllers.size(); i++) {
                imgactionrequest = (ActionRequest) mControllers.get(i);
                EventDispatcher.getInstance().dispatch(1, imgactionrequest, GaeaManager.appContext);
            }
	        mControllers.clear();
		} catch (Exception e) {
			Log.e("ImageInnerLoadTask", "doInBackground() " + e.getMessage());
		}
		return null;
	}

	/**
	 * handles post-execute
	 */
	protected void handlePostExecute(Void result) {
		super.onPostExecute(result);
	}

	/**
	 * handles progress update 
	 */
	protected void handleProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
