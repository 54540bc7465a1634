package com.welmerex.xpush.service.store;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the push service's check for new pushes now and then every given number of seconds, on a
 * thread of its own, until cancelled.
 */
public class PushScheduler {

	private static ScheduledExecutorService timer;

	public static synchronized void schedule(Runnable check, long seconds) {
		cancel();
		timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "PushScheduler");
				t.setDaemon(true);
				return t;
			}
		});
		timer.scheduleWithFixedDelay(check, 0, Math.max(1L, seconds), TimeUnit.SECONDS);
	}

	public static synchronized void cancel() {
		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
	}
}
