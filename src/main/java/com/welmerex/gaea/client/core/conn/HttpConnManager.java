package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.apps.HttpReqInfo;
import com.welmerex.gaea.client.net.http.HttpRequest;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the client's page and data requests one after another on a thread of its own. Each
 * request is built on its HttpReqInfo and sent through its HttpRequest, which reports the end
 * with a ResponseAck to the connection module. Once stopped, nothing more is sent.
 */
public class HttpConnManager {
	private static HttpConnManager instance;

	public boolean stopped = false;
	protected ExecutorService executor;
	protected final ArrayList running = new ArrayList();

	protected HttpConnManager() {
	}

	public static synchronized HttpConnManager getInstance() {
		if (instance == null) {
			instance = new HttpConnManager();
		}
		return instance;
	}

	/**
	 * Queues the request; returns false when the queue is stopped.
	 */
	public synchronized boolean send(final HttpReqInfo info, final Context context) {
		if (stopped) {
			return false;
		}
		if (info.connection == null) {
			info.setConnection(new HttpRequest());
		}
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		running.add(info);
		executor.execute(new Runnable() {
			public void run() {
				try {
					if (!stopped && !info.connection.aborted) {
						// A request with its own url goes there as it is; the others are
						// commands to the app server.
						if (info.cacheKey != null && info.cacheKey.length() > 0) {
							info.buildDirectRequest();
						} else {
							info.buildRequest();
						}
						info.startConnection(context);
					}
				} finally {
					remove(info);
				}
			}
		});
		return true;
	}

	synchronized void remove(HttpReqInfo info) {
		running.remove(info);
	}

	/**
	 * Aborts the request with this task id; returns whether one was running.
	 */
	public synchronized boolean cancel(int taskId) {
		for (int i = 0; i < running.size(); i++) {
			HttpReqInfo info = (HttpReqInfo) running.get(i);
			if (info.taskId == taskId) {
				info.connection.abort();
				return true;
			}
		}
		return false;
	}

	/**
	 * Aborts the requests of this app, or of all apps when appId is null.
	 */
	public synchronized void cancelApp(String appId) {
		for (int i = 0; i < running.size(); i++) {
			HttpReqInfo info = (HttpReqInfo) running.get(i);
			if (appId == null || appId.equalsIgnoreCase(info.appId)) {
				info.connection.abort();
			}
		}
	}

	/**
	 * Aborts every request and drops the queued ones; the queue takes new requests again.
	 */
	public synchronized void closeAll() {
		cancelApp(null);
		running.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
