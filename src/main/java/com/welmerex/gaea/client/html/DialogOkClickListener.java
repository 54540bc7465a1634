/*
 * Handles the OK click on a page dialog. It dismisses owner.dialog and runs afterDialogDismiss.
 * Then it calls the script's OK callback when dialogOptions has one, and otherwise the page's own
 * handleConfirm.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.view.View;

final class DialogOkClickListener implements View.OnClickListener {
	final ChildPage owner;
	final Context context;

	DialogOkClickListener(ChildPage paramChildPage, Context paramObject) {
		this.owner = paramChildPage;
		this.context = paramObject;
	}

    @Override
	public void onClick(View paramView) {
        if ((this.owner.dialogOptions != null)
                && (this.owner.dialogOptions.okCallBackFun_ != null)) {
            this.owner.dialog.dismiss();
            this.owner.afterDialogDismiss(this.context);
            // A script callback that throws is printed and swallowed, so the click handling still
            // ends normally.
            try {
                com.welmerex.gaea.client.html.js.JScript.call(this.owner.dialogOptions.okCallBackFun_);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        } else {
            this.owner.dialog.dismiss();
            this.owner.afterDialogDismiss(this.context);
            // handleConfirm receives the context kept at construction, not the clicked view's.
            this.owner.handleConfirm(this.context);
        }
	}
}
