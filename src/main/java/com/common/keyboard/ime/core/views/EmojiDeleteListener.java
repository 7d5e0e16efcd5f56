/*
 * Sends taps on the emoji popup's delete button to the service's handleBackspace; EmojiTest shows
 * one press removes a whole emoji.
 */
package com.common.keyboard.ime.core.views;

import android.view.View;

import com.mireno.keyboard.app.free.activities.My_KeyBoard;

/**
 * The emoji popup's delete button: deletes as the keyboard's delete key does.
 */
public class EmojiDeleteListener implements View.OnClickListener {

    private final My_KeyBoard service;

    public EmojiDeleteListener(My_KeyBoard service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.handleBackspace();
    }
}
