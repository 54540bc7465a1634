/*
 * Click handler of a custom alert. It cancels dialog, then, if messageDialog's subtext is
 * non-empty, sends that subtext as the URL of an OpenUrlRequest with messageDialog's style through
 * pageManager.aSend with code 2. A null or empty subtext just closes the dialog; unlike
 * CancelClickListener, the dialog stays in pageManager's dialog list.
 */
package com.welmerex.gaea.client.core.event;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;

final class SendClickListener implements View.OnClickListener {
    final PageManager pageManager;

    final AlertCustomDialog dialog;

    final AlertCustomDialog messageDialog;

    SendClickListener(PageManager pageManager,
            AlertCustomDialog dialog, AlertCustomDialog messageDialog) {
        this.pageManager = pageManager;
        this.dialog = dialog;
        this.messageDialog = messageDialog;
    }

    public void onClick(View v) {
        dialog.cancel();
        if (messageDialog.subtext != null
                && messageDialog.subtext.length() > 0) {
            final OpenUrlRequest send = new OpenUrlRequest();
            send.url = messageDialog.subtext;
            send.styleName = messageDialog.styleName;
            pageManager.aSend(2, send,
                    GaeaManager.appContext);
        }
    }
}
