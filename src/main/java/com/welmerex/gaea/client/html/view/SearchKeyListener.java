/*
 * Editor-action listener that hides the soft keyboard when the Done action arrives and does
 * nothing for other actions; it returns false so the TextView still runs its default handling.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welmerex.gaea.client.util.StringUtil;

final class SearchKeyListener implements TextView.OnEditorActionListener {
    final ScreenView screen;
    SearchKeyListener(ScreenView screen) {
        this.screen = screen;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && actionId == EditorInfo.IME_ACTION_DONE) {
            StringUtil.hideSoftInput();
        }
        return false;
    }
}
