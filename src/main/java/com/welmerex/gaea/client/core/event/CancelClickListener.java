package com.welmerex.gaea.client.core.event;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;

/**
 * Click handler of a custom alert: closes the dialog and stops tracking it, then opens the
 * alert's command (as SendClickListener does) when one is given.
 */
final class CancelClickListener implements View.OnClickListener {
    final PageManager pageManager;

    final AlertCustomDialog dialog;

    final AlertInfo pageInfo;

    CancelClickListener(PageManager pageManager,
            AlertCustomDialog dialog, AlertInfo pageInfo) {
        this.pageManager = pageManager;
        this.dialog = dialog;
        this.pageInfo = pageInfo;
    }

    public void onClick(View v) {
        dialog.cancel();
        // Removes the dialog so pageManager no longer holds it after cancel. A null or empty
        // command below just closes the dialog.
        pageManager.dialogs.remove(dialog);
        if (pageInfo.commandText != null && pageInfo.commandText.length() > 0) {
            OpenUrlRequest send = new OpenUrlRequest();
            send.url = pageInfo.commandText;
            send.styleName = pageInfo.styleName;
            pageManager.aSend(2, send,
                    GaeaManager.appContext);
        }
    }
}
