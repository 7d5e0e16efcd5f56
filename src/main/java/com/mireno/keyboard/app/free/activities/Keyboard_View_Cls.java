/*
 * A KeyboardView that writes the current subtype's display name onto the space key. Only the
 * layout set on the view at call time is labelled; other layouts keep their own labels.
 */
package com.mireno.keyboard.app.free.activities;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodSubtype;

public class Keyboard_View_Cls extends KeyboardView {

    public Keyboard_View_Cls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Labels the space key of the layout on screen with the subtype's name.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        Context context = getContext();
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // Every key with code 32 gets the label, so a layout with two space keys shows the
            // name on both.
            if (key.codes[0] == 32) {
                key.label = subtype.getDisplayName(context, context.getPackageName(),
                        context.getApplicationInfo());
            }
        }
        // Redraws every key so the changed label shows.
        invalidateAllKeys();
    }
}
