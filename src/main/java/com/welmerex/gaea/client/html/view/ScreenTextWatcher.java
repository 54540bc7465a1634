/*
 * Text watcher that copies the ScreenView's native input into the page element waiting for it. On
 * each change it stores the new text in view.text. Only if the text differs from the previous
 * value does it forward a TextEvent to the element in view.inputCallback and repaint it, choosing
 * by type 100 or 101.
 */
package com.welmerex.gaea.client.html.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmerex.gaea.client.core.dispatch.TextEvent;

final class ScreenTextWatcher implements TextWatcher {
    final ScreenView view;
    ScreenTextWatcher(ScreenView view) {
        this.view = view;
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextEvent textEvent = new TextEvent();
        textEvent.text = s.toString();
        boolean changeFlag = false;
        // The comparison happens before view.text is overwritten, so a change that leaves the
        // string equal to the old one forwards nothing.
        if (!view.text.equals(textEvent.text)) {
            changeFlag = true;
        }
        view.text = textEvent.text;
        if (view.inputCallback != null) {
            // Elements of any other type are not notified, although view.text is still updated.
            if (view.inputCallback.getType() == 100 && changeFlag) {
                TextFieldView eleCanvas = (TextFieldView) view.inputCallback;
                eleCanvas.onTextEvent(textEvent);
                eleCanvas.repaint();
            } else if (view.inputCallback.getType() == 101 && changeFlag) {
                DownloadView download = (DownloadView) view.inputCallback;
                download.onTextEvent(textEvent);
                download.repaint();
            }
        }
    }
}
