package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The OK button of the dialog a browser view shows when a page fails to load: it closes the
 * dialog.
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {

	final PageWebViewClient client;
	final AlertDialog dialog;

	ErrorDialogListener(PageWebViewClient client, AlertDialog dialog) {
		this.client = client;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		dialog.dismiss();
	}
}
