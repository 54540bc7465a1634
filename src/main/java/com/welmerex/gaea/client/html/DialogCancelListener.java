/*
 * Handles a cancelled page dialog. It dismisses the dialog and runs the page's afterDialogDismiss.
 * Then it calls the script's cancel callback when the page's dialogOptions has one, and falls back
 * to the page's own handleCancel otherwise.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.content.DialogInterface;

final class DialogCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	final ChildPage owner;
	final Context context;

	DialogCancelListener(ChildPage paramChildPage, Context paramObject) {
		this.owner = paramChildPage;
		this.context = paramObject;
	}

	@Override
	public void onCancel(DialogInterface paramDialogInterface) {
		if ((owner.dialogOptions != null)
				&& (this.owner.dialogOptions.cancelCallBackFun_ != null)) {
			paramDialogInterface.dismiss();
			owner.afterDialogDismiss(this.context);
			// A script callback that throws is printed and swallowed, so the cancel handling still
			// ends normally.
			try {
				com.welmerex.gaea.client.html.js.JScript.call(owner.dialogOptions.cancelCallBackFun_);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		} else {
			paramDialogInterface.dismiss();
			owner.afterDialogDismiss(this.context);
			owner.handleCancel();
		}
	}
}
