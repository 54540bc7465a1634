package com.appplugin.label.stub;

import android.content.Context;

/** What the client hands a component of the plug-in: the client's side of it, the app and the context. */
public class ComponentContext {

	public final Object host;
	public final String projectName;
	public final Context context;

	public ComponentContext(Object host, String projectName, Context context) {
		this.host = host;
		this.projectName = projectName;
		this.context = context;
	}
}
