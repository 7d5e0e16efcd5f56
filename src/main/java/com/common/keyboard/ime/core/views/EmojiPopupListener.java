/*
 * Closes the emoji popup when its close button is tapped, by dismissing the service's emojiPopup
 * field.
 */
package com.common.keyboard.ime.core.views;

import android.view.View;

import com.mireno.keyboard.app.free.activities.My_KeyBoard;

/**
 * The emoji popup's close button: back to the keyboard.
 */
public class EmojiPopupListener implements View.OnClickListener {

    private final My_KeyBoard service;

    public EmojiPopupListener(My_KeyBoard service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // Only the window is dismissed; the emojiPopup field still refers to the same popup.
        service.emojiPopup.dismiss();
    }
}
