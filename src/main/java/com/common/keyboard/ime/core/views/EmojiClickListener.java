/*
 * Receives the grid taps that EmojiPopupWindow forwards and writes into the service's current
 * input connection.
 */
package com.common.keyboard.ime.core.views;

import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;

import com.mireno.keyboard.app.free.activities.My_KeyBoard;

/**
 * Types the tapped emoji, after the composing word.
 */
public class EmojiClickListener implements AdapterView.OnItemClickListener {

    private final My_KeyBoard service;

    public EmojiClickListener(My_KeyBoard service) {
        this.service = service;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputConnection ic = service.getCurrentInputConnection();
        // Committing first ends the composing region, so the emoji lands after the word instead of
        // replacing it.
        service.commitComposing(ic);
        // The adapter item is the emoji string; newCursorPosition 1 leaves the cursor after it.
        ic.commitText(String.valueOf(parent.getItemAtPosition(position)), 1);
    }
}
