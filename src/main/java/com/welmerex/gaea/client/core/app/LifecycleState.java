package com.welmerex.gaea.client.core.app;

/**
 * The lifecycle step the hosting activity is in.
 */
public enum LifecycleState {
	onCreate, OnStart, OnResume, OnPause, OnStop, OnDestroy
}
