/*
 * Dialog button listener that, for any button, closes the owner's page through ActionHandler; it
 * does not dismiss the dialog itself.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

import com.welmerex.gaea.client.core.action.ActionHandler;

/**
 * 对话框按钮的点击监听
 */
final class ClosePageClickListener implements DialogInterface.OnClickListener {
    final DialogOwner owner;
  
    ClosePageClickListener(DialogOwner owner) {
    	this.owner = owner;
    }
    public void onClick(DialogInterface dialog, int which) {
		ActionHandler.closePage(owner.page);
    }
}
