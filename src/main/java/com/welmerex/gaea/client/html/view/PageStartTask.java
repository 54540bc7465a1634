/*
 * Runnable that calls the script function named by mPageTitle, but only when the owner's page has
 * a script engine and that name is non-empty. Any exception is logged rather than thrown.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.html.js.JScript;

final class PageStartTask implements Runnable {
	final BlockView owner;
	
	PageStartTask(BlockView owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			JScript jscript = owner.getPage().jsEngine;
			if ( jscript != null && owner.mPageTitle != null
					&& owner.mPageTitle.length() > 0 ) {
				jscript.callJSFunction(owner.mPageTitle);
			}
		} catch (Exception e) {
			Log.e("BlockView", "page onStart(): " + e.getMessage());
		}
	}
}
