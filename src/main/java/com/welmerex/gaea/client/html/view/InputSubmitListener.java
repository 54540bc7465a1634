/*
 * Editor-action listener for the ScreenView's native text input: on the Done action it hides the
 * soft keyboard, and for any action it calls submit on the element held in screen.inputCallback
 * when that element has type 101.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.util.StringUtil;

final class InputSubmitListener implements TextView.OnEditorActionListener {
    final ScreenView screen;
    InputSubmitListener(ScreenView screen) {
        this.screen = screen;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        PageNode eleTmp = screen.inputCallback;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            StringUtil.hideSoftInput();
        }
        if (eleTmp != null && eleTmp.getType() == 101) {
            ((DownloadView) eleTmp).submit();
        }
        // Returning false leaves the action unconsumed, so the TextView's default handling still
        // runs.
        return false;
    }
}
