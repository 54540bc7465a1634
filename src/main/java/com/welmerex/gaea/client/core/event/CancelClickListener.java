package com.welmerex.gaea.client.core.event;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;

/**
 * Cancel handler of a custom alert: closes the dialog and stops tracking it, then opens
 * pageInfo.url when one is given.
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
        // Removes the dialog so pageManager no longer holds it after cancel. A null or empty url
        // below just closes the dialog.
        pageManager.dialogs.remove(dialog);
        if (pageInfo.url != null && pageInfo.url.length() > 0) {
            OpenUrlRequest send = new OpenUrlRequest();
            send.url = pageInfo.url;
            send.styleName = pageInfo.styleName;
            pageManager.aSend(2, send,
                    GaeaManager.appContext);
        }
    }
}
