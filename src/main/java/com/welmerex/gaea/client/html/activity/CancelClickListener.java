/*
 * Dialog button listener that cancels the dialog it belongs to, whichever button was clicked;
 * cancelling also fires that dialog's cancel listener, if any.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

/**
 * 取消对话框的按钮监听
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogOwner owner;
  
    CancelClickListener(DialogOwner owner) {
    	this.owner = owner;
    }
    public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    }
}
